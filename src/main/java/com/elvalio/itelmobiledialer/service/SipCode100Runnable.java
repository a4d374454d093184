package com.elvalio.itelmobiledialer.service;

final class SipCode100Runnable implements Runnable {
	final DialerService service;

	SipCode100Runnable(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.sipProvider.sendSignupPacket(100, null);
	}
}
