/*
 * Runnable that moves the message list to the activity's visibleIndex. The index is read when the
 * runnable runs, not when it is built.
 */
package com.elvalio.itelmobiledialer.ims;

import android.util.Log;

final class ScrollToPositionRunnable implements Runnable {
    final SendMessageActivity activity;

    ScrollToPositionRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Log.d("Going to position", activity.visibleIndex + "");
        activity.messageList.setSelection(activity.visibleIndex);
    }

}
