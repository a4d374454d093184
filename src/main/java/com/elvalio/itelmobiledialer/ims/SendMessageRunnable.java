package com.elvalio.itelmobiledialer.ims;

final class SendMessageRunnable implements Runnable {

	final SendMessageActivity activity;

	SendMessageRunnable(SendMessageActivity sendMessageActivity) {
		activity = sendMessageActivity;
	}

	@Override
	public final void run() {
		activity.createGroup(activity.participants, activity.groupName);
	}

}
