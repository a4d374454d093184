package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

/**
 * Starts the prepared intent from the service context.
 */
final class CallThroughRunnable implements Runnable {
	final DialerService service;
	final Intent intent;

	CallThroughRunnable(DialerService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	@Override
	public final void run() {
		service.startActivity(intent);
	}
}
