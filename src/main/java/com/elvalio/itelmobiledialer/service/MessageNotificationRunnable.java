package com.elvalio.itelmobiledialer.service;

final class MessageNotificationRunnable implements Runnable {
	final DialerService service;
	String number;
	String message;
	String groupId;

	MessageNotificationRunnable(DialerService service) {
		this.service = service;
	}

	/**
	 * The fields are reused, so a later setMessage before run replaces the earlier message.
	 */
	final void setMessage(String number, String message, String groupId) {
		this.number = number;
		this.message = message;
		this.groupId = groupId;
	}

	@Override
	public final void run() {
		service.notifyNewMessage(number, message, groupId);
	}
}
