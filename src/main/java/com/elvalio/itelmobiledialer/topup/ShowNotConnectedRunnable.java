/*
 * Shows a long not-connected toast on the activity behind LoadOperatorListTask. It is posted
 * through the handler so it runs off the worker thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class ShowNotConnectedRunnable implements Runnable {
    final LoadOperatorListTask task;

    ShowNotConnectedRunnable(LoadOperatorListTask task) {
        this.task = task;
    }

    public final void run() {
        Toast.makeText(this.task.clickListener.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
    }
}
