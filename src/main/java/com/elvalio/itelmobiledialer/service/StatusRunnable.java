package com.elvalio.itelmobiledialer.service;

import android.widget.Toast;

final class StatusRunnable implements Runnable {
	final DialerService service;
	final String status;

	StatusRunnable(DialerService service, String status) {
		this.service = service;
		this.status = status;
	}

	@Override
	public final void run() {
		// A toast needs a thread with a looper, so this runs on one.
		Toast.makeText(service, status, Toast.LENGTH_LONG).show();
	}
}
