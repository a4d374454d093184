/*
 * Sends the saved presence status and note over SIP. When no note is saved, the note becomes the
 * capitalized status, so "busy" gives "Busy", while an unknown status leaves the note empty.
 */
package com.elvalio.itelmobiledialer.service;

final class PresenceRunnable implements Runnable {
	final DialerService service;

	PresenceRunnable(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		String status = service.prefs.getString("presence_status", "available");
		String note = service.prefs.getString("presence_note", "");
		if (note.length() == 0) {
			switch (status) {
				case "available":
					note = "Available";
					break;
				case "busy":
					note = "Busy";
					break;
				case "away":
					note = "Away";
					break;
			}
		}

		service.sipProvider.sendImStatus(status, note);
	}
}
