/*
 * Runs the activity's createGroup with its participants and group name, read when run rather than
 * when constructed.
 */
package com.elvalio.itelmobiledialer.ims;

final class CreateGroupRunnable implements Runnable {

	final SendMessageActivity activity;

	CreateGroupRunnable(SendMessageActivity sendMessageActivity) {
		activity = sendMessageActivity;
	}

	@Override
	public final void run() {
		activity.createGroup(activity.participants, activity.groupName);
	}

}
