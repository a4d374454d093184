/*
 * Editor action handler that sends the typed message for any action id or key event.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.widget.TextView;

final class SendOnEnterListener implements TextView.OnEditorActionListener {

    final SendMessageActivity activity;

    SendOnEnterListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        activity.sendTextMessage();
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }
}
