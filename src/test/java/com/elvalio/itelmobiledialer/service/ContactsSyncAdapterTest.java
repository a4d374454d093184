package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.SyncResult;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.stubs.StandInContacts;
import com.elvalio.itelmobiledialer.stubs.StandInSwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.RealTabHost.class, StartApp.RealTabSpec.class})
public class ContactsSyncAdapterTest {
	private static final String FRIEND = "8801711000002";

	@Test
	public void anAppUserSeenByPresenceIsSyncedOnceIntoTheContactsWithItsRowsAndANonUserIsNot() throws Exception {
		StandInSwitch standIn = StartApp.standIn(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		standIn.addAccount(FRIEND, "friend", "5.00");
		Application app = RuntimeEnvironment.getApplication();
		StandInContacts.install();
		StandInContacts.addContact(app, "Friend", FRIEND);
		StandInContacts.addContact(app, "Stranger", "8801911999999");
		Robolectric.buildActivity(RootActivity.class).setup();
		ServiceController<DialerService> dialerService = StartApp.startedService();
		Account account = new Account(StartApp.USER, app.getPackageName());
		// A sync status for the app's account shows the service has asked for a contacts sync.
		assertTrue(StartApp.runUntil(() -> ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY) != null, 20000));
		dialerService.destroy();
		// the stopped service closes the database on its stop thread: the system syncs after it has stopped
		assertTrue(StartApp.runUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof StopRegistrationThread), 20000));
		// The switch is stopped before the sync runs, so the sync must work from what the app has
		// already stored.
		standIn.stop();

		// the sync the app asked for, run twice as the system would: the user is written once
		ContactsSyncAdapterService service = Robolectric.setupService(ContactsSyncAdapterService.class);
		for (int i = 0; i < 2; i++) {
			// The sync is given the extras of the request the app made.
			new ContactsSyncAdapter(service, service).onPerformSync(account, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncExtras,
					ContactsContract.AUTHORITY, null, new SyncResult());
		}
		Cursor raw = app.getContentResolver().query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID, RawContacts.SYNC1},
				RawContacts.ACCOUNT_NAME + " = ? AND " + RawContacts.ACCOUNT_TYPE + " = ?", new String[] {account.name, account.type}, null);
		// A single raw contact after two runs means the user was not written twice and the
		// stranger was never written.
		assertEquals(1, raw.getCount());
		raw.moveToFirst();
		// SYNC1 holds the synced user's number.
		assertEquals(FRIEND, raw.getString(1));
		Cursor data = app.getContentResolver().query(Data.CONTENT_URI, new String[] {Data.DATA1, Data.MIMETYPE}, Data.RAW_CONTACT_ID + " = ?",
				new String[] {raw.getString(0)}, Data._ID);
		List<String> rows = new ArrayList<String>();
		while (data.moveToNext()) {
			// Everything up to the last '.' or '/' of the MIME type is dropped; for example,
			// "vnd.android.cursor.item/phone_v2" becomes "phone_v2".
			rows.add(data.getString(0) + " " + data.getString(1).replaceAll(".*[./]", ""));
		}
		// The phone row stores the number with a leading '+', while the call and IM rows keep it
		// bare.
		assertEquals(Arrays.asList("Friend name", "+" + FRIEND + " phone_v2", FRIEND + " mimetype_call", FRIEND + " mimetype_im"), rows);
	}
}
