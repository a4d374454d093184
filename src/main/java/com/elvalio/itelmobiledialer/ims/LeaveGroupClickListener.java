/*
 * On click, sends a leavegroup request with the shared static group id through the activity, then
 * finishes the activity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class LeaveGroupClickListener implements View.OnClickListener {

	final SendMessageActivity activity;

	LeaveGroupClickListener(SendMessageActivity sendMessageActivity) {
		activity = sendMessageActivity;
	}

	@Override
	public final void onClick(View view) {
		activity.sendDialerExtra("leavegroup", SendMessageActivity.groupId);
		activity.finish();
	}

}
