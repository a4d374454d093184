package com.elvalio.itelmobiledialer.service;

final class DeferredCallRunnable implements Runnable {
	final DialerService service;
	String number;
	String type;
	String name;

	DeferredCallRunnable(DialerService service) {
		this.service = service;
	}

	final void setMessage(String number, String type, String name) {
		this.number = number;
		this.type = type;
		this.name = name;
	}

	@Override
	public final void run() {
		service.notifyNewMessage(number, type, name);
	}
}
