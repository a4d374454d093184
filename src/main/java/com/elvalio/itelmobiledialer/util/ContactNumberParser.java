package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

public final class ContactNumberParser {
	/**
	 * Stateless, so one shared instance serves all callers.
	 */
	private static final ContactNumberParser instance = new ContactNumberParser();

	public static ContactNumberParser getInstance() {
		return instance;
	}

	// element 0 is the contact's display name, the numbers follow
	public List<String> getNumbersFromUri(Context context, Uri contactUri) {
		List<String> result = new ArrayList<String>();
		Cursor contact = context.getContentResolver().query(contactUri, new String[] { Contacts._ID, Contacts.DISPLAY_NAME },
				null, null, null);
		// With no cursor the list is empty, without even a name.
		if (contact == null) {
			return result;
		}
		// No matching row leaves the list empty. A contact with no phones yields only its name.
		if (contact.moveToFirst()) {
			result.add(contact.getString(1));
			Cursor phones = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
					Phone.CONTACT_ID + "=?", new String[] { contact.getString(0) }, null);
			if (phones != null) {
				while (phones.moveToNext()) {
					result.add(phones.getString(0));
				}
				phones.close();
			}
		}
		contact.close();
		return result;
	}

	public void pickContact(Activity activity, int requestCode) {
		// The picked contact's URI arrives in onActivityResult under requestCode, ready for
		// getNumbersFromUri.
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI), requestCode);
	}
}
