package com.elvalio.itelmobiledialer.service;

final class RegistrationRefreshThread extends Thread {
	final DialerService service;

	RegistrationRefreshThread(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// Without a provider a full registration starts; otherwise only the socket is rebound.
		if (service.sipProvider == null) {
			service.startRegistration();
		} else {
			service.sipProvider.rebindSocket();
		}
	}
}
