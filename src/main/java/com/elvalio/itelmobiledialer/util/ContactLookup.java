package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.Profile;

import com.elvalio.itelmobiledialer.sms.PhonebookRow;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class ContactLookup {

	/**
	 * Returns the first row's only column, or null when there is no cursor or no row. The cursor
	 * is always closed.
	 */
	private static String queryString(Context context, Uri uri, String column, String sortOrder) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, sortOrder);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private static Uri phoneLookupUri(String number) {
		// Uri.encode keeps '+', '#' and spaces in the number from breaking the path.
		return Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
	}

	private static Uri contactUri(Object contactId) {
		return Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(contactId));
	}

	private static Uri toUri(String uri) {
		return uri == null ? null : Uri.parse(uri);
	}

	/**
	 * A null stream gives null. The stream is closed even if decoding throws.
	 */
	private static Bitmap decode(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getContactName(Context context, String number) {
		return queryString(context, phoneLookupUri(number), PhoneLookup.DISPLAY_NAME, null);
	}

	public static Bitmap getContactPhoto(Context context, String number) {
		String contactId = queryString(context, phoneLookupUri(number), PhoneLookup._ID, null);
		// The lookup _ID is numeric, so parseLong is applied to the provider's own value.
		return contactId == null ? null : getContactPhotoCompat(context, Long.parseLong(contactId));
	}

	public static Bitmap getContactPhoto(Context context, long contactId) {
		// true asks for the high-resolution photo where one exists.
		return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri(contactId), true));
	}

	public static Bitmap getContactPhotoCompat(Context context, long contactId) {
		// This two-argument overload returns the thumbnail and exists on older API levels.
		return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri(contactId)));
	}

	public static Uri getContactPhotoUri(Context context, String number) {
		return toUri(queryString(context, phoneLookupUri(number), PhoneLookup.PHOTO_URI, null));
	}

	public static Uri getPhotoUri(Context context, long contactId) {
		return toUri(queryString(context, contactUri(contactId), Contacts.PHOTO_URI, null));
	}

	public static Uri getOwnerPhotoUri(Context context) {
		return toUri(queryString(context, Profile.CONTENT_URI, Contacts.PHOTO_URI, null));
	}

	public static boolean isFavourite(Context context, String contactId) {
		// STARRED is "1" for favourites. An unknown contact gives false.
		return "1".equals(queryString(context, contactUri(contactId), Contacts.STARRED, null));
	}

	public static ArrayList<PhonebookRow> getPhoneNumbers(Context context, String contactId) {
		ArrayList<PhonebookRow> rows = new ArrayList<PhonebookRow>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL }, Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PhonebookRow row = new PhonebookRow();
				row.number = cursor.getString(0);
				// getTypeLabel uses the custom LABEL only when TYPE is the custom type.
				row.type = Phone.getTypeLabel(context.getResources(), cursor.getInt(1), cursor.getString(2));
				rows.add(row);
			}
			cursor.close();
		}
		return rows;
	}

	public static ContactInfo lookup(Context context, Uri dataUri) {
		Cursor cursor = context.getContentResolver().query(dataUri,
				new String[] { Data.DISPLAY_NAME, Data.DATA1, Data.MIMETYPE, Data.DATA2, Data.DATA3 }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			ContactInfo info = new ContactInfo();
			info.name = cursor.getString(0);
			info.number = cursor.getString(1);
			info.mimeType = cursor.getString(2);
			info.summary = cursor.getString(3);
			info.details = cursor.getString(4);
			return info;
		} finally {
			cursor.close();
		}
	}

	// a call-through dialled the access number: its row in the system call log is dropped for the caller's own row
	public static void refreshCallLog(Context context) {
		// Takes the newest row by DATE, so this must run after the call has been written to the
		// log. Only that one row is deleted.
		String lastId = queryString(context, CallLog.Calls.CONTENT_URI, CallLog.Calls._ID, CallLog.Calls.DATE + " DESC");
		if (lastId != null) {
			context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[] { lastId });
		}
	}
}
