/*
 * Sends SIP signup packet 100 with no payload through the service's SIPProvider.
 */
package com.elvalio.itelmobiledialer.service;

final class SipSignupRunnable implements Runnable {
	final DialerService service;

	SipSignupRunnable(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.sipProvider.sendSignupPacket(100, null);
	}
}
