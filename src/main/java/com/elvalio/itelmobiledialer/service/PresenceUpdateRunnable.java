package com.elvalio.itelmobiledialer.service;

final class PresenceUpdateRunnable implements Runnable {
	final DialerService service;
	final String status;

	PresenceUpdateRunnable(DialerService service, String status) {
		this.service = service;
		this.status = status;
	}

	@Override
	public final void run() {
		// The note is read from preferences when this runs, defaulting to an empty string.
		service.sipProvider.sendImStatus(status, service.prefs.getString("presence_note", ""));
	}
}
