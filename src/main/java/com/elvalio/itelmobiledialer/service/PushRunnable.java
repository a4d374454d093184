package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class PushRunnable implements Runnable {
	final DialerService service;

	PushRunnable(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// A push while registered does nothing; otherwise the push flag is set before refreshing.
		if (!SIPProvider.registered) {
			GCMMessageReceiver.serviceStartedByPush = true;
			service.startRegistrationRefresh();
		}
	}
}
