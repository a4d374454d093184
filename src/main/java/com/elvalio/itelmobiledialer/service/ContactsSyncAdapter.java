/*
 * Sync adapter that makes sure each number listed by CallLogDatabase has a raw contact under the
 * syncing account, keyed by the number in the SYNC1 column. It first queries RawContacts by
 * account name, account type and SYNC1, and any match skips that number. Otherwise one batch
 * inserts a raw contact plus four data rows: a structured name from ContactLookup, a mobile phone
 * entry, and two rows of this app's custom call and IM MIME types. Each number gets its own query
 * and batch, so a failing number is printed and the loop goes on.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.ContactLookup;

import java.util.ArrayList;

public final class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

	final ContactsSyncAdapterService service;
	/**
	 * This context serves ContactLookup and the provider calls, while CallLogDatabase is opened
	 * with the service.
	 */
	private Context context;

	public ContactsSyncAdapter(ContactsSyncAdapterService service, Context context) {
		// Passing true for autoInitialize lets the framework mark the account syncable without a
		// separate initialization sync.
		super(context, true);
		this.service = service;
		Log.i("ContactsSyncAdapterService", "Sync adapter created");
		this.context = context;
	}

	@Override
	public final void onPerformSync(Account account, Bundle extras,
			String authority, ContentProviderClient provider, SyncResult syncResult) {
		Log.i("ContactsSyncAdapterService", "Sync adapter called");
		try {
			// keeps the OperationCanceledException handler reachable for the compiler
			if (false) {
				throw new OperationCanceledException();
			}
			ContactsSyncAdapterService service = this.service;
			Context context = this.context;
			Log.i("ContactsSyncAdapterService",
					"ContatsSyncAdapterSerice performSync");

			ArrayList<String> contactList = CallLogDatabase
					.getInstance(service).getNumbers();
			for (String number : contactList) {
				String accountName = account.name;
				String accountType = account.type;

				String name = ContactLookup
						.getContactName(context, number);
				Log.i("ContactEngine", "Searching Contact: Name: " + name
						+ " Number: " + number);
				// -1 means no raw contact was found; after the loop it holds the CONTACT_ID of the
				// last matching row.
				int contactId = -1;

				ContentResolver cr = context.getContentResolver();
				Cursor cursor = cr
						.query(ContactsContract.RawContacts.CONTENT_URI,
								new String[] {
										ContactsContract.RawContacts._ID,
										ContactsContract.RawContacts.ACCOUNT_NAME,
										ContactsContract.RawContacts.ACCOUNT_TYPE,
										ContactsContract.RawContacts.CONTACT_ID,
										ContactsContract.RawContacts.SYNC1 },
								ContactsContract.RawContacts.ACCOUNT_NAME
										+ "= ?"
										+ " and "
										+ ContactsContract.RawContacts.ACCOUNT_TYPE
										+ "= ?" + " and "
										+ ContactsContract.RawContacts.SYNC1
										+ "= ?", new String[] {
										accountName,
										accountType,
										number }, null);

				// If the query returns null, contactId stays -1 and the insert is attempted.
				if (cursor != null && cursor.moveToFirst()) {

					do {
						contactId = cursor
								.getInt(cursor
										.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));

					} while (cursor.moveToNext());

				}
				// A match closes its cursor and skips the insert, so repeated syncs do not add the
				// same number again for this account.
				if (contactId != -1) {
					Log.i("ContactEngine", "Contact Already exists!! RawContactID: "
							+ Integer.toString(contactId));
					cursor.close();
					continue;

				}
				Log.i("ContactEngine", "Contact not found!! inserting new contact");
				Log.i("ContactEngine", "Adding contact: "
						+ name);

				ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

				// The raw contact insert must stay first in the list, because each data row takes
				// its raw contact id by back reference to result 0.
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(ContactsContract.RawContacts.CONTENT_URI);
				builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME,
						accountName);
				builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,
						accountType);
				builder.withValue(ContactsContract.RawContacts.SYNC1,
						number);
				operationList.add(builder.build());

				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						0);
				builder.withValue(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
						name);
				operationList.add(builder.build());

				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(
						ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
						0);
				builder.withValue(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				// For example, a stored number 15550109999 becomes phone number +15550109999 of
				// type mobile, while SYNC1 and the custom rows keep it without the plus.
				builder.withValue(
						ContactsContract.CommonDataKinds.Phone.NUMBER, "+"
								+ number);
				builder.withValue(
						ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				operationList.add(builder.build());

				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(
						ContactsContract.Data.RAW_CONTACT_ID,
						0);
				builder.withValue(ContactsContract.Data.MIMETYPE,
						"vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_call");
				// DATA1 holds the number, DATA2 the label and DATA3 the summary text, for example
				// "Free Call (15550109999)".
				builder.withValue(ContactsContract.Data.DATA1, number);
				builder.withValue(ContactsContract.Data.DATA2, "Free Call");
				builder.withValue(ContactsContract.Data.DATA3,
						"Free Call (" + number + ")");
				operationList.add(builder.build());

				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(
						ContactsContract.Data.RAW_CONTACT_ID,
						0);
				builder.withValue(ContactsContract.Data.MIMETYPE,
						"vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_im");
				builder.withValue(ContactsContract.Data.DATA1, number);
				builder.withValue(ContactsContract.Data.DATA2, "iTel IM");
				builder.withValue(ContactsContract.Data.DATA3,
						"IM (" + number + ")");
				operationList.add(builder.build());

				// A failed batch is only printed, and the cursor is still closed before the next
				// number.
				try {
					cr.applyBatch(ContactsContract.AUTHORITY,
							operationList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (OperationCanceledException operationCanceledException) {
			operationCanceledException.printStackTrace();
		}
	}
}
