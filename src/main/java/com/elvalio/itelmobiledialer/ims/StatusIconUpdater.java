/*
 * Runnable that sets the background of the registration status image to the given drawable
 * resource. Because it changes a view, it has to run on the UI thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class StatusIconUpdater implements Runnable {
    final SendMessageActivity activity;
    final int resourceId;

    StatusIconUpdater(SendMessageActivity activity, int resourceId) {
        this.activity = activity;
        this.resourceId = resourceId;
    }

    @Override
    public final void run() {
        ((ImageView) activity.findViewById(R.id.registration_status)).setBackgroundResource(resourceId);
    }
}
