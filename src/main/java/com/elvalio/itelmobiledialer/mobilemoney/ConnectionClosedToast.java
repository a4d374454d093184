package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class ConnectionClosedToast implements Runnable{

	final ServiceListTask income;

	ConnectionClosedToast(ServiceListTask task)
	{
		income=task;
	}

	public final void run() {
		Toast.makeText(income.income.getActivity(),R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
}
