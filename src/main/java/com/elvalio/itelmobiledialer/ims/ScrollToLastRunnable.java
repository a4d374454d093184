package com.elvalio.itelmobiledialer.ims;

import android.util.Log;

final class ScrollToLastRunnable implements Runnable {
    final SendMessageActivity activity;

    ScrollToLastRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Log.d("Going to position", "0");
        activity.messageList.setSelection(0);
    }
}
