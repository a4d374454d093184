/*
 * Shows a short connection-closed toast over the confirmation fragment's activity;
 * ConfirmTransferTask posts it through the fragment's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class ConnectionClosedRunnable implements Runnable {

	final ConfirmTransferTask	task;

	ConnectionClosedRunnable(final ConfirmTransferTask task) {

		this.task = task;

	}

	@Override
	public final void run() {

		Toast.makeText(task.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();

	}

}
