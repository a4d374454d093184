package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.ByteArray;

final class OutgoingCallThread extends Thread {
	final DialerService service;
	final String number;

	OutgoingCallThread(DialerService service, String number) {
		this.service = service;
		this.number = number;
	}

	@Override
	public final void run() {
		// Runs on this thread; sipProvider must be set before the thread starts.
		service.sipProvider.placeCall(new ByteArray(number));
	}
}
