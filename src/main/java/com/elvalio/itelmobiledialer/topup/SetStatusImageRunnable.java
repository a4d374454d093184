/*
 * Sets the background of ConfirmTopUpActivity's registration status ImageView to a drawable
 * resource, wrapped as a Runnable for posting to the view thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class SetStatusImageRunnable implements Runnable {
    final ConfirmTopUpActivity activity;
    final int imageResource;

    SetStatusImageRunnable(ConfirmTopUpActivity activity, int imageResource) {
        this.activity = activity;
        this.imageResource = imageResource;
    }

    public final void run() {
        ((ImageView) this.activity.findViewById(R.id.registration_status)).setBackgroundResource(this.imageResource);
    }
}
