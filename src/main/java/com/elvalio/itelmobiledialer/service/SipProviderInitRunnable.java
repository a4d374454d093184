package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.DeviceUtils;

/**
 * Holds only the service; each run reads the device id again.
 */
final class SipProviderInitRunnable implements Runnable {
	final DialerService service;

	SipProviderInitRunnable(DialerService service) {
		this.service = service;
	}

	// reads the device id that SIPProvider sends, off the main thread
	@Override
	public final void run() {
		DeviceUtils.getDeviceIdOrMac(service);
	}
}
