/*
 * Click handler that flips the starred flag of the contact shown in the detail fragment. It asks
 * ContactLookup whether the contact is already a favourite and builds one update that sets STARRED
 * to the opposite value. It applies that update to the contacts provider as a batch, then has the
 * fragment redraw its favourite icon.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.elvalio.itelmobiledialer.util.ContactLookup;

import java.util.ArrayList;

//Adds or removes the contact to android System favorite
final class FavouriteToggleListener implements OnClickListener {
	final ShowDetailsFragment fragment;

	FavouriteToggleListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The lookup takes the id as text, so it is concatenated to a string here; the same id
		// then selects the row in the update below.
		if (ContactLookup.isFavourite(fragment.getActivity(), "" + fragment.contactId)) {
			ops.add(ContentProviderOperation
					.newUpdate(Contacts.CONTENT_URI)
					.withSelection(Contacts._ID + "=?",
							new String[] { String.valueOf(fragment.contactId) })
					.withValue(Contacts.STARRED, "0").build());
			Log.d("Favourite", "Removing");
		} else {
			ops.add(ContentProviderOperation
					.newUpdate(Contacts.CONTENT_URI)
					.withSelection(Contacts._ID + "=?",
							new String[] { String.valueOf(fragment.contactId) })
					.withValue(Contacts.STARRED, "1").build());
			Log.d("Favourite", "Adding");
		}
		// A failed batch is only printed, and updateFavIcon runs whether or not the batch
		// succeeded.
		try {
			fragment
					.getActivity()
					.getContentResolver()
					.applyBatch(ContactsContract.AUTHORITY, ops);
			Log.d("Status", "Successfull");
		} catch (Exception e) {
			e.printStackTrace();
		}
		fragment.updateFavIcon();

	}
}
