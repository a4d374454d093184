/*
 * Opens the contact selection screen with a group name field, using request code 1001, which
 * ImsHistoryFragment.onActivityResult matches to start the group message.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

final class CreateGroupClickListener implements View.OnClickListener
{

	final ImsHistoryFragment fragment;

	CreateGroupClickListener(ImsHistoryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view)
	{
		Intent intent = new Intent(fragment.getActivity(), IMSPeopleSelectionActivity.class);
		intent.putExtra("showgroupname", true);
		fragment.startActivityForResult(intent, 1001);
	}
}
