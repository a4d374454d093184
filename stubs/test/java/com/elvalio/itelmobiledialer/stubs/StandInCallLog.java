package com.elvalio.itelmobiledialer.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

// Stand-in for the phone's call log provider (call_log), which Robolectric does not hold: the calls table the
// app reads and writes, and the phone's dialer, which logs each call it places. Register it with install().
public final class StandInCallLog extends ContentProvider {
	private SQLiteDatabase db;

	public static void install() {
		Robolectric.setupContentProvider(StandInCallLog.class, CallLog.AUTHORITY);
	}

	/** What the phone does with an ACTION_CALL intent: dials the tel: number and, once the call ends after seconds, logs it as outgoing. */
	public static void dial(Context context, Intent call, long seconds) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, call.getData().getSchemeSpecificPart());
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		values.put(CallLog.Calls.DURATION, seconds);
		values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER,"
				+ " new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("calls", null, values);
		getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updating throws here, while the real call log provider updates the matching rows.
		throw new UnsupportedOperationException("the app updates no calls");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete("calls", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Gives null here; the real provider names the MIME types of the calls URIs.
		return null;
	}
}
