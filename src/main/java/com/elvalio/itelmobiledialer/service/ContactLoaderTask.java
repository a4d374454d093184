/*
 * Background task that builds a map from digit-only phone numbers to display names, covering every
 * phone row in the contacts provider, and publishes it as DialerService.helper. It then restores
 * the list saved in LAST_CONTACT.txt into DialerService.pendingItems. Finally it wakes one thread
 * waiting on DialerService.listLock, and because both statics are assigned before that notify, the
 * woken thread sees them set.
 */
package com.elvalio.itelmobiledialer.service;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.util.ContactMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

final class ContactLoaderTask extends AsyncTask {
	final DialerService service;

	ContactLoaderTask(DialerService service) {
		this.service = service;
	}

	private Void loadContacts() {
		DialerService service = this.service;
		ContactMap helper = new ContactMap();
		// With no service or no resolver, the empty map is still published below.
		if (service != null) {
			if (service.getContentResolver() != null) {
				Cursor phones = service
						.getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null, null, null, null);
				if (phones != null) {
					int numberIndex = phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int contactNameIndex = phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					// Numbers are reduced to digits, and rows whose number is null or holds no
					// digits, such as "ext", are skipped.
					while (phones.moveToNext()) {
						String pno = "";
						if (phones.getString(numberIndex) != null) {
							pno = phones.getString(numberIndex)
									.replaceAll("\\D", "");
						}

						if (pno.length() > 0) {
							helper.addValue(pno,
									phones.getString(contactNameIndex));
						}

					}
					phones.close();
				}
			}
		}
		DialerService.helper = helper;
		try {
			ObjectInputStream in = new ObjectInputStream(service
					.openFileInput("LAST_CONTACT.txt"));
			List<String> items = (List<String>) in.readObject();
			in.close();
			DialerService.pendingItems = items;
		} catch (IOException e) {
			DialerService.pendingItems = new ArrayList<String>();
		} catch (Exception e) {
			DialerService.pendingItems = new ArrayList<String>();
		}
		try {
			synchronized (DialerService.listLock) {
				DialerService.listLock.notify();
			}
		} catch (Exception exc) {

		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadContacts();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
