/*
 * Opens the chat screen for one history row and clears its unread count. onClick starts
 * SendMessageActivity with the latest message id, plus either the group id and member numbers or
 * the single number. It then marks that chat's messages read and asks IMSFragmentActivity to
 * refresh, so the badges update.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

final class GroupHistoryItemClickListener implements View.OnClickListener {

	final GroupHistoryAdapter	adapter;
	final long			messageId;
	final String		groupId;
	final String		number;

	
	GroupHistoryItemClickListener (final GroupHistoryAdapter adapter, final long messageId, final String groupId, final String number) {
		this.adapter = adapter;
		this.messageId = messageId;
		this.groupId = groupId;
		this.number = number;
	}


	@Override
	public final void onClick(final View view) {
		final Intent intent = new Intent(adapter.fragment.getActivity(), SendMessageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("_id", messageId);

		if (groupId != null) { // Determine if group or single message
			intent.putExtra("groupid", groupId);
			// Member numbers are read from the database when the row is clicked, not taken from
			// the row itself.
			intent.putExtra("selectednumbers", CallLogDatabase.getInstance(adapter.fragment.getActivity()).getGroupMembers(groupId));
		}
		else {
			intent.putExtra("number", number);
		}

		adapter.fragment.startActivity(intent);

		// The same null group id test as above picks which unread count to clear: by number or by
		// group.
		if (groupId == null) { // Reset unread message badge value
			CallLogDatabase.getInstance(adapter.fragment.getActivity()).markMessagesRead(number);
		}
		else {
			CallLogDatabase.getInstance(adapter.fragment.getActivity()).markGroupMessagesRead(groupId);
		}

		((IMSFragmentActivity) adapter.fragment.getActivity()).refreshRoot(); // Refresh view to update badge values
	}

}
