/*
 * Click handler for a group member's add-contact button: it opens the add-contact flow for the
 * row's number through GroupMembersFragment.addToContacts, then closes the member dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class AddContactClickListener implements View.OnClickListener {

	final GroupMembersAdapter	adapter;
	final String		number;

	
	AddContactClickListener (final GroupMembersAdapter groupMembersAdapter, final String number) {
		this.adapter = groupMembersAdapter;
		this.number = number;
	}


	@Override
	public final void onClick(final View view) {
		GroupMembersFragment.addToContacts(adapter.fragment, this.number);
		adapter.fragment.dismiss();
	}

}
