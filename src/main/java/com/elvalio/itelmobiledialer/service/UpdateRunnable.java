package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

// tells a screen that has just opened what the service already knows
final class UpdateRunnable implements Runnable {
	final DialerService service;

	UpdateRunnable(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.updateRegistrationImage(SIPProvider.registered);
		// The ready state is resent only after the service has broadcast it; before that the
		// screen waits for the regular broadcast.
		if (service.statusBroadcasted) {
			service.onRegistrationReady();
		}
	}
}
