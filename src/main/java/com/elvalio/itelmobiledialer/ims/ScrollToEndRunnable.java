/*
 * Runnable that selects the row-count position in the message list, using the count stored when
 * messages were last loaded.
 */
package com.elvalio.itelmobiledialer.ims;

import android.util.Log;

final class ScrollToEndRunnable implements Runnable {
    final SendMessageActivity activity;

    ScrollToEndRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Log.d("Going to position", activity.rowCount + "");
        activity.messageList.setSelection(activity.rowCount);
    }
}
