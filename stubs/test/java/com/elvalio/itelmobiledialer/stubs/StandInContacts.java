package com.elvalio.itelmobiledialer.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

import java.util.List;

// Stand-in for the system contacts provider (com.android.contacts), which Robolectric does not hold:
// one contact per raw contact, with the URIs the app reads and writes (contacts, raw contacts with the
// sync adapter's account columns, data, phones, phone_lookup, and the owner's profile, which holds no card).
// Register it with install().
public final class StandInContacts extends ContentProvider {
	private SQLiteDatabase db;

	public static void install() {
		Robolectric.setupContentProvider(StandInContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER DEFAULT 0,"
				+ " has_phone_number INTEGER DEFAULT 0, lookup TEXT, photo_id INTEGER, photo_uri TEXT, account_name TEXT, account_type TEXT, sync1 TEXT)");
		db.execSQL("CREATE VIEW raw_contacts AS SELECT *, _id AS contact_id FROM contacts");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
		db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contact_id AS contact_id, display_name, starred"
				+ " FROM data JOIN contacts ON contacts._id = raw_contact_id");
		db.execSQL("CREATE VIEW phones AS SELECT * FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		db.execSQL("CREATE VIEW photos AS SELECT * FROM view_data WHERE mimetype = '" + Photo.CONTENT_ITEM_TYPE + "'");
		db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, starred, data1 AS number,"
				+ " data2 AS type, data3 AS label, contact_id AS lookup, NULL AS photo_id, NULL AS photo_uri FROM phones");
		db.execSQL("CREATE VIEW profile AS SELECT * FROM contacts WHERE 0");
		return true;
	}

	private static String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		switch (path.get(0)) {
			case "raw_contacts":
			case "contacts":
				return path.size() > 2 ? "photos" : path.get(0);
			case "phone_lookup":
			case "profile":
				return path.get(0);
			default:
				return path.size() > 1 && path.get(1).equals("phones") ? "phones" : "view_data";
		}
	}

	private static String byId(Uri uri, String selection) {
		List<String> path = uri.getPathSegments();
		if (path.size() < 2 || !path.get(1).matches("\\d+")) {
			return selection;
		}
		return "_id = " + path.get(1) + (selection == null ? "" : " AND (" + selection + ")");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		if (table.equals("phone_lookup")) {
			// Matches only when all digits agree after dropping '+', '-' and spaces; the real
			// lookup also matches numbers that differ only in a prefix such as the country code.
			selection = "replace(replace(replace(number, '+', ''), '-', ''), ' ', '') = ?";
			selectionArgs = new String[] {uri.getLastPathSegment().replaceAll("\\D", "")};
		} else if (table.equals("photos")) {
			selection = "contact_id = " + uri.getPathSegments().get(1);
		} else {
			selection = byId(uri, selection);
		}
		Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (table(uri).endsWith("contacts")) {
			return ContentUris.withAppendedId(uri, db.insert("contacts", "display_name", values));
		}
		long id = db.insert("data", null, values);
		String contact = values.getAsString(ContactsContract.Data.RAW_CONTACT_ID);
		if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
			db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = ?", new Object[] {values.getAsString(StructuredName.DISPLAY_NAME), contact});
		} else if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
			db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?", new Object[] {contact});
		}
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db.update(table(uri).equals("contacts") ? "contacts" : "data", values, byId(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deleting throws here, while the real contacts provider deletes the matching rows.
		throw new UnsupportedOperationException("the app deletes no contacts");
	}

	@Override
	public String getType(Uri uri) {
		// Gives null, unlike the real provider, which returns the MIME type of each URI.
		return null;
	}

	// Inserts a contact the way an app does: a raw contact, then its name and phone rows.
	public static long addContact(android.content.Context context, String name, String... numbers) {
		Uri raw = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		long id = ContentUris.parseId(raw);
		ContentValues nameRow = new ContentValues();
		nameRow.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		nameRow.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		nameRow.put(StructuredName.DISPLAY_NAME, name);
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, nameRow);
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			phone.put(Phone.NUMBER, number);
			phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
			context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
		}
		return id;
	}
}
