package com.elvalio.itelmobiledialer.service;

final class StopRegistrationThread extends Thread {
	final DialerService service;

	StopRegistrationThread(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		if (service.sipProvider != null) {
			service.sipProvider.stopSession(false);
		}
		// Cleanup runs on this thread even when no provider exists.
		new DialerCleanupRunnable(service).run();
	}
}
