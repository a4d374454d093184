/*
 * Sends SIP signup packet 101 carrying the PIN saved under TEMP_PIN, or an empty string if none is
 * saved.
 */
package com.elvalio.itelmobiledialer.service;

final class SipPinRunnable implements Runnable {
	final DialerService service;

	SipPinRunnable(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.sipProvider.sendSignupPacket(101,
				service.prefs.getString("TEMP_PIN", ""));
	}
}
