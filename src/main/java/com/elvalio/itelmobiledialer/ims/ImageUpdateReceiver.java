/*
 * Handles local broadcasts that carry an image_updated number. It reloads that contact's profile
 * picture at 96 by 96, stores it in the fragment's imageCache and redraws the history list.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

final class ImageUpdateReceiver extends BroadcastReceiver {
    final HistoryFragment historyFragment;

    ImageUpdateReceiver(HistoryFragment fragment) {
        historyFragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Broadcasts without extras or without this key are ignored.
        if ((extras != null) && (extras.containsKey("image_updated"))) {
            String number = extras.getString("image_updated");
            Bitmap photo = ProfilePicManager.loadProfilePic(context, number, 96, 96);
            historyFragment.imageCache.put(number, photo);
            historyFragment.historyAdapter.notifyDataSetChanged();
        }
    }
}
