/*
 * Click handler that asks the activity to send the typed text message, whichever view was clicked.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    SendClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.sendTextMessage();
    }
}
