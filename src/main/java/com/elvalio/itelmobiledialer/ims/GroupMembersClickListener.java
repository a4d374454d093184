/*
 * On click, toggles the activity's options layout, then opens IMSPeopleSelectionActivity showing
 * only group members, seeded with the current participants, and awaits its result under request
 * code 1002.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

final class GroupMembersClickListener implements View.OnClickListener {

	final SendMessageActivity activity;

	GroupMembersClickListener(SendMessageActivity sendMessageActivity) {
		activity = sendMessageActivity;
	}

	@Override
	public final void onClick(View view) {
		activity.toggleOptionsLayout();
		Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
		intent.putExtra("showonlygroupmembers", true);
		intent.putExtra("existingnumbers", activity.participants);
		activity.startActivityForResult(intent, 1002);
	}

}
