/*
 * Flushes the pending entries of the service's message store and then closes the store.
 */
package com.elvalio.itelmobiledialer.service;

final class DialerCleanupRunnable implements Runnable {
	final DialerService service;

	DialerCleanupRunnable(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.messageStore.flushPending();
		service.messageStore.close();
	}
}
