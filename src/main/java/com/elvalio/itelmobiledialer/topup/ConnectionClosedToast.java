/*
 * Runnable that shows a short connection-closed toast on the task's activity. TopUpOpenTask posts
 * it to the handler when connecting fails.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class ConnectionClosedToast implements Runnable {
	final TopUpOpenTask task;

	ConnectionClosedToast(final TopUpOpenTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		Toast.makeText(this.task.activity, R.string.connection_closed_alert,
				Toast.LENGTH_SHORT).show();
	}
}
