/*
 * A Runnable that LoginTask posts through the activity handler, so the connection-closed toast is
 * shown on the handler's thread and not on the background thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class RequestTaskClosedToast implements Runnable {
    final LoginTask task;


    RequestTaskClosedToast(LoginTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        Toast.makeText(task.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
