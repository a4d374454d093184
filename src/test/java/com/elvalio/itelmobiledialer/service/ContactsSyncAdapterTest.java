package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.ContactLookupTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsSyncAdapterTest {

	public static class ContactsProvider extends ContactLookupTest.FakeProvider {
		static final List<ContentValues> rawContacts = new ArrayList<ContentValues>();
		static final List<ContentValues> data = new ArrayList<ContentValues>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (args == null) {
				cursor.addRow(new Object[] { "Karim" });
				return cursor;
			}
			for (int i = 0; i < rawContacts.size(); i++) {
				if (rawContacts.get(i).getAsString(ContactsContract.RawContacts.SYNC1).equals(args[2])) {
					cursor.addRow(new Object[] { i + 1, args[0], args[1], i + 1, args[2] });
				}
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
				rawContacts.add(values);
				return Uri.withAppendedPath(uri, String.valueOf(rawContacts.size()));
			}
			data.add(values);
			return Uri.withAppendedPath(uri, String.valueOf(data.size()));
		}
	}

	@Test
	public void syncInsertsAppUserOnceWithCallAndImRows() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContactsSyncAdapterService service = Robolectric.setupService(ContactsSyncAdapterService.class);
		CallLogDatabase.getInstance(service).insertContact("8801711000001");
		Account account = new Account("8801711", service.getPackageName());
		ContactsSyncAdapter adapter = new ContactsSyncAdapter(service, service);

		adapter.onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
		adapter.onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());

		assertEquals(1, ContactsProvider.rawContacts.size());
		ContentValues raw = ContactsProvider.rawContacts.get(0);
		assertEquals(service.getPackageName(), raw.getAsString(ContactsContract.RawContacts.ACCOUNT_TYPE));
		assertEquals("8801711000001", raw.getAsString(ContactsContract.RawContacts.SYNC1));
		assertEquals(4, ContactsProvider.data.size());
		assertEquals("Karim", ContactsProvider.data.get(0).getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
		assertEquals("+8801711000001", ContactsProvider.data.get(1).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
		ContentValues call = ContactsProvider.data.get(2);
		assertEquals("vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_call", call.getAsString(ContactsContract.Data.MIMETYPE));
		assertEquals("8801711000001", call.getAsString(ContactsContract.Data.DATA1));
		assertEquals(1L, (long) call.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
		ContentValues im = ContactsProvider.data.get(3);
		assertEquals("vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_im", im.getAsString(ContactsContract.Data.MIMETYPE));
		assertEquals("8801711000001", im.getAsString(ContactsContract.Data.DATA1));
	}
}
