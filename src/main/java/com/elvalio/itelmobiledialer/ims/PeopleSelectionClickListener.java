/*
 * On click, toggles the options layout and opens IMSPeopleSelectionActivity under request code
 * 1001, seeded with the numbers already in the conversation.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

final class PeopleSelectionClickListener implements View.OnClickListener {

	final SendMessageActivity activity;

	PeopleSelectionClickListener(SendMessageActivity sendMessageActivity) {
		activity = sendMessageActivity;
	}

	@Override
	public final void onClick(View view) {
		activity.toggleOptionsLayout();
		Intent intent1 = new Intent(activity, IMSPeopleSelectionActivity.class);
		// A one-to-one chat passes only the static peer number and asks the picker to show a
		// group-name field; a group chat passes every participant.
		if(!SendMessageActivity.isGroupChat) {
			intent1.putExtra("showgroupname",true);
			intent1.putExtra("existingnumbers",new String[]{SendMessageActivity.peerNumber});
		} else {
			intent1.putExtra("existingnumbers",activity.participants);
		}
		activity.startActivityForResult(intent1, 1001);
	}

}
