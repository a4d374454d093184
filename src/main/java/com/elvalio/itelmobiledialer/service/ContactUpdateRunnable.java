package com.elvalio.itelmobiledialer.service;

/**
 * Stores one number through DialerService.storeContact.
 */
final class ContactUpdateRunnable implements Runnable {
	final DialerService service;
	final String number;

	ContactUpdateRunnable(DialerService service, String number) {
		this.service = service;
		this.number = number;
	}

	@Override
	public final void run() {
		service.storeContact(number);
	}
}
