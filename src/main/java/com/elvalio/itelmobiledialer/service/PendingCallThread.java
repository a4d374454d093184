package com.elvalio.itelmobiledialer.service;

// a call was asked for while an incoming call is pending: the pending call is turned down
final class PendingCallThread extends Thread {
	final DialerService service;

	PendingCallThread(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// The same hangUp that "reject" uses turns down the pending incoming call.
		service.sipProvider.hangUp();
	}
}
