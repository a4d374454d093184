package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

final class ImageUpdateReceiver extends BroadcastReceiver {
    final HistoryFragment historyFragment;

    ImageUpdateReceiver(HistoryFragment paramHistoryFragment) {
        historyFragment = paramHistoryFragment;
    }

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent) {
        Bundle localBundle = paramIntent.getExtras();
        if ((localBundle != null) && (localBundle.containsKey("image_updated"))) {
            String str = localBundle.getString("image_updated");
            Bitmap localBitmap = ProfilePicManager.loadProfilePic(paramContext, str, 96, 96);
            historyFragment.imageCache.put(str, localBitmap);
            historyFragment.historyAdapter.notifyDataSetChanged();
        }
    }
}
