/*
 * Background loader that queries contacts for the fragment's current list of member numbers.
 * queryCursor turns the list into an array for CallLogDatabase.getContactsByNumbers and returns
 * null if that throws an SQLException. Otherwise it calls getCount so the query runs on the loader
 * thread, then registers the cursor against CallLogDatabase.CONTACTS_URI.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

final class GroupMembersCursorLoader extends AsyncCursorLoader {

	final GroupMembersFragment	fragment;

	
	GroupMembersCursorLoader (final GroupMembersFragment fragment, final Context context) {
		super(context);
		this.fragment = fragment;
	}


	@Override
	public final Object loadInBackground() {
		return queryCursor();
	}


	@Override
	public final Cursor queryCursor() {

		Cursor cursor = null;

		try {
			// fragment.numbers is read each time the loader runs, so a number removed by
			// refreshMembers is left out of the next query.
			cursor = fragment.dataManager.getContactsByNumbers((String[]) fragment.numbers.toArray(new String[fragment.numbers.size()]));
		}
		catch (final SQLException e) {
			e.printStackTrace();
		}

		if (cursor != null) {

			// Ensure the cursor window is filled
			cursor.getCount();
			registerContentObserver(cursor, CallLogDatabase.CONTACTS_URI);
		}
		return cursor;

	}

}
