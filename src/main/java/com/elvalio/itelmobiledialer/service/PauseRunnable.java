package com.elvalio.itelmobiledialer.service;

final class PauseRunnable implements Runnable {
	final DialerService service;

	PauseRunnable(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// Pauses the registration via DialerService.pauseRegistration.
		service.pauseRegistration();
	}
}
