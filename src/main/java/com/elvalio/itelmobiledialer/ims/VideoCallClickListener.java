/*
 * Click handler for a group member's video-call button: it broadcasts the row's number under the
 * "startvideocall" key through GroupMembersFragment.sendDialerIntent, then closes the member
 * dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class VideoCallClickListener implements View.OnClickListener {

	final GroupMembersAdapter	adapter;
	final String		number;

	
	VideoCallClickListener (final GroupMembersAdapter groupMembersAdapter, final String number) {
		this.adapter = groupMembersAdapter;
		this.number = number;
	}


	@Override
	public final void onClick(final View view) {
		GroupMembersFragment.sendDialerIntent(adapter.fragment, "startvideocall", this.number);
		adapter.fragment.dismiss();
	}

}
