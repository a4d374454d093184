/*
 * Runnable that TransferTask posts through the input fragment's handler when it cannot connect;
 * running it shows the short connection-closed toast on the fragment's activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class TransferConnectionToast implements Runnable {

	final TransferTask task;

	TransferConnectionToast(TransferTask task) {
		this.task = task;
	}

	public final void run() {
		Toast.makeText(task.fragment.getActivity(),R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
}
