package com.elvalio.itelmobiledialer.service;

final class SipCode102Runnable implements Runnable {
	final DialerService service;

	SipCode102Runnable(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.sipProvider.sendSignupPacket(102, null);
	}
}
