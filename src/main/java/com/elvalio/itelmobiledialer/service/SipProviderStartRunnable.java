/*
 * Creates the service's SIPProvider on the first run and reuses it afterwards. initialize is
 * called on every run, so running this again reinitializes the existing provider.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

public final class SipProviderStartRunnable implements Runnable {
	final DialerService service;

	public SipProviderStartRunnable(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// initializing sipProvider if not yet initialized
		if (this.service.sipProvider == null) {
			this.service.sipProvider = new SIPProvider(this.service);
		}

		// Initializing SIP
		this.service.sipProvider.initialize();
	}
}
