package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactLookupTest {

	/**
	 * One provider serves both the contacts and call log authorities. It keeps the last query's
	 * sort order and the last delete's arguments in static fields, because the test never holds
	 * the instance.
	 */
	public static class FakeProvider extends ContentProvider {
		static String[] deleteArgs;
		static String sortOrder;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			sortOrder = sort;
			// Columns follow the caller's projection. Each row must give the same number of values
			// in that order, or MatrixCursor rejects it.
			MatrixCursor cursor = new MatrixCursor(projection);
			String path = uri.getPath();
			// Only this number has a row. Any other number gets an empty cursor.
			if (path.equals("/phone_lookup/8801711000000")) {
				cursor.addRow(new Object[] { "Rahim" });
			} else if (path.equals("/data/7")) {
				cursor.addRow(new Object[] { "Rahim", "8801711000000", "vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_im",
						"iTel IM", "IM (8801711000000)" });
			} else if (path.equals("/calls")) {
				// The call log answers with one row whose id is "42".
				cursor.addRow(new Object[] { "42" });
			}
			return cursor;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			deleteArgs = args;
			return 1;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * This runs for every test instance, so each test has the fake provider in place.
	 */
	public ContactLookupTest() {
		Robolectric.setupContentProvider(FakeProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(FakeProvider.class, CallLog.AUTHORITY);
	}

	@Test
	public void nameComesFromThePhoneLookupOfTheNumber() {
		assertEquals("Rahim", ContactLookup.getContactName(context, "8801711000000"));
		// A number with no lookup row yields null, not an empty name.
		assertNull(ContactLookup.getContactName(context, "8801911000000"));
	}

	@Test
	public void dataRowOpenedFromTheContactsAppNamesTheJobAndNumber() {
		// A data row's mime type and number come from columns of that one row.
		ContactInfo info = ContactLookup.lookup(context, Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7"));
		assertEquals("vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_im", info.mimeType);
		assertEquals("8801711000000", info.number);
	}

	@Test
	public void callThroughDropsTheNewestSystemCallLogRow() {
		ContactLookup.refreshCallLog(context);
		// The newest row is first only because the query sorts by date descending. Its id, 42, is
		// what gets deleted.
		assertEquals("date DESC", FakeProvider.sortOrder);
		assertArrayEquals(new String[] { "42" }, FakeProvider.deleteArgs);
	}
}
