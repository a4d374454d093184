/*
 * A Runnable that StatusCheckTask posts through the activity handler when it cannot connect; it
 * shows the update-failed toast for the long duration.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class UpdateFailedNotifier implements Runnable {
    final StatusCheckTask task;

    UpdateFailedNotifier(StatusCheckTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        Toast.makeText(task.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();

	}
}
