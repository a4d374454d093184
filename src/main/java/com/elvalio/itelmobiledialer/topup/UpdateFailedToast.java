/*
 * Runnable that shows a long update-failed toast on the task's activity. CheckTopUpStatusTask
 * posts it to the handler when it cannot connect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class UpdateFailedToast implements Runnable {
	final CheckTopUpStatusTask task;

	UpdateFailedToast(final CheckTopUpStatusTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		Toast.makeText(this.task.activity, R.string.update_failed_alert,
				Toast.LENGTH_LONG).show();
	}
}
