/*
 * Binder for the dialer service; getService returns the static DialerService.instance rather than
 * the service passed to the constructor.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.Binder;

public final class DialerServiceBinder extends Binder {

	final DialerService service;

	public DialerServiceBinder(DialerService service) {
		this.service = service;
	}

	static DialerService getService() {
		return DialerService.instance;
	}

}
