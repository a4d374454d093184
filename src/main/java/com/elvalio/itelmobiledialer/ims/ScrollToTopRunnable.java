/*
 * Runnable that logs and then moves the message list selection to the first position, index 0.
 */
package com.elvalio.itelmobiledialer.ims;

import android.util.Log;

final class ScrollToTopRunnable implements Runnable {
    final SendMessageActivity activity;

    ScrollToTopRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Log.d("Going to position", "0");
        activity.messageList.setSelection(0);
    }
}
