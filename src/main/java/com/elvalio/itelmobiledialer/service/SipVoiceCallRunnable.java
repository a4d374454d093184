package com.elvalio.itelmobiledialer.service;

final class SipVoiceCallRunnable implements Runnable {
	final DialerService service;

	SipVoiceCallRunnable(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// Sends signup packet 102 with no extra data; sipProvider must exist.
		service.sipProvider.sendSignupPacket(102, null);
	}
}
