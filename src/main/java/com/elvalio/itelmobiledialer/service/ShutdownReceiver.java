package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ShutdownReceiver extends BroadcastReceiver {
	final DialerService service;

	ShutdownReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Stops every task the service runs.
		service.stopAllTasks();
	}
}
