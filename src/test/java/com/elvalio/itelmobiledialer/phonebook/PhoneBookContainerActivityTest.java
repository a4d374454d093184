package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elvalio.itelmobiledialer.calllog.CallLogActivityTest.settle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.stubs.StandInContacts;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookContainerActivityTest {
	private PhoneBookContainerActivity activity;
	private long alice;

	private ListView page(int index) throws InterruptedException {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		pager.setCurrentItem(index);
		settle();
		return ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index)).getListView();
	}

	private static String row(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
	}

	@Before
	public void addContacts() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		StandInContacts.install();
		alice = StandInContacts.addContact(context, "Alice", "+880 1711-000001");
		StandInContacts.addContact(context, "Bob", "01811000002");
		CallLogDatabase.getInstance(context).insertContact("8801711000001");
		SIPProvider.getStunInfo().IM = true;
		activity = Robolectric.buildActivity(PhoneBookContainerActivity.class).setup().get();
		settle();
	}

	@After
	public void dropDatabase() {
		CallLogDatabase.getInstance(activity).close();
		ReflectionHelpers.setStaticField(CallLogDatabase.class, "instance", null);
		SIPProvider.getStunInfo().IM = false;
	}

	@Test
	public void listsContactsAndAppUsers() throws InterruptedException {
		ListView contacts = page(0);
		assertEquals(2, contacts.getCount());
		assertEquals("Alice", row(contacts, 0));
		assertEquals("Bob", row(contacts, 1));

		ListView appUsers = page(1);
		assertEquals(1, appUsers.getCount());
		assertEquals("Alice", row(appUsers, 0));
	}

	@Test
	public void detailsCallButtonAsksTheServiceForTheCall() throws InterruptedException {
		final ArrayList<Intent> sent = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent);
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));

		ListView contacts = page(0);
		contacts.performItemClick(contacts.getChildAt(0), 0, alice);
		settle();
		assertEquals("Alice", ((TextView) activity.findViewById(R.id.display_name)).getText().toString());
		ListView numbers = (ListView) activity.findViewById(R.id.phoneno);
		numbers.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.show_options_layout).getVisibility());
		activity.findViewById(R.id.call_button).performClick();
		settle();

		assertEquals(1, sent.size());
		assertEquals("8801711000001", sent.get(0).getStringExtra("startcall"));
	}

	@Test
	public void starTogglesTheFavourite() throws InterruptedException {
		ListView contacts = page(0);
		contacts.performItemClick(contacts.getChildAt(0), 0, alice);
		settle();
		activity.findViewById(R.id.fav).performClick();
		assertTrue(ContactLookup.isFavourite(activity, "" + alice));
		activity.onBackPressed();
		settle();
		assertTrue(page(0).isShown());
		ListView favourites = page(2);
		assertEquals(1, favourites.getCount());
		assertEquals("Alice", row(favourites, 0));
	}
}
