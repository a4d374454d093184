package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.Contacts;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactLookup;

// Adds the contact to the system favourites or removes it
final class ActivityFavouriteClickListener implements View.OnClickListener {
	final ShowDetailsActivity activity;

	ActivityFavouriteClickListener(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		ContentValues values = new ContentValues();
		// Flips the starred flag: 1 if the contact is not a favourite now, otherwise 0.
		values.put(Contacts.STARRED, ContactLookup.isFavourite(activity, "" + activity.contactId) ? 0 : 1);
		activity.getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, activity.contactId), values, null, null);
		// The icon is refreshed after the update so it shows the new state.
		activity.updateFavIcon();
	}
}
