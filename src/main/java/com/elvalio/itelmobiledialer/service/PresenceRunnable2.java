package com.elvalio.itelmobiledialer.service;

final class PresenceRunnable2 implements Runnable {
	final DialerService service;
	final String status;

	PresenceRunnable2(DialerService service, String status) {
		this.service = service;
		this.status = status;
	}

	@Override
	public final void run() {
		service.sipProvider.sendImStatus(status, service.prefs.getString("presence_note", ""));
	}
}
