package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.elvalio.itelmobiledialer.calllog.CallLogActivityTest.settle;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.stubs.StandInContacts;
import com.elvalio.itelmobiledialer.stubs.StandInSwitch;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.RealTabHost.class, StartApp.RealTabSpec.class})
public class PhoneBookContainerActivityTest {
	private StandInSwitch standIn;
	private ActivityController<RootActivity> root;
	private ServiceController<DialerService> service;
	private PhoneBookContainerActivity activity;
	private long alice;
	private static final String FRIEND = "8801711000002";

	private ListView page(int index) throws InterruptedException {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		pager.setCurrentItem(index);
		// The pager creates the page's fragment only when settled, so the lookup below would find
		// nothing before that.
		settle();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<index>". This lookup
		// works only while the pager uses that adapter.
		return ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index)).getListView();
	}

	private static String row(ListView list, int position) {
		// Rows are read from laid-out child views, so only rows on screen can be read.
		return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
	}

	/** The phone book tab after the start: provisioning turns IM on, so the app-users page stands before the favourites; Alice's first number is an app user's. */
	@Before
	public void startWithContacts() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StandInContacts.install();
		// Alice has nine numbers, so her number list is taller than the screen and can be
		// scrolled. Her first number is FRIEND's.
		alice = StandInContacts.addContact(context, "Alice", FRIEND, "+880 1711-000001", "01911000003", "01911000004", "01911000005",
				"01911000006", "01911000007", "01911000008", "01911000009");
		StandInContacts.addContact(context, "Bob", "01811000002");
		standIn = StartApp.standIn(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		// Giving FRIEND an account on the switch is what makes Alice's first number an app user's.
		standIn.addAccount(FRIEND, "friend", "5.00");
		root = Robolectric.buildActivity(RootActivity.class).setup();
		service = StartApp.startedService();
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered, 15000));
		ActivityController<PhoneBookContainerActivity> phonebook = Robolectric.buildActivity(PhoneBookContainerActivity.class);
		shadowOf(phonebook.get()).setParent(root.get());
		activity = phonebook.setup().get();
		settle();
	}

	@After
	public void stop() {
		root.destroy();
		service.destroy();
		standIn.stop();
		SIPProvider.registered = false;
		// The database is closed and its singleton cleared, so the next test builds a fresh one.
		CallLogDatabase.getInstance(activity).close();
		ReflectionHelpers.setStaticField(CallLogDatabase.class, "instance", null);
	}

	@Test
	public void listsContacts() throws InterruptedException {
		ListView contacts = page(0);
		assertEquals(2, contacts.getCount());
		assertEquals("Alice", row(contacts, 0));
		assertEquals("Bob", row(contacts, 1));
	}

	@Test
	public void starTogglesTheFavourite() throws InterruptedException {
		ListView contacts = page(0);
		contacts.performItemClick(contacts.getChildAt(0), 0, alice);
		settle();
		activity.findViewById(R.id.fav).performClick();
		// The contact id is checked as a string.
		assertTrue(ContactLookup.isFavourite(activity, "" + alice));
		activity.onBackPressed();
		settle();
		// Back must return from the details to the contact list.
		assertTrue(page(0).isShown());
		// Favourites are at index 2 because the app-users page takes index 1.
		ListView favourites = page(2);
		assertEquals(1, favourites.getCount());
		assertEquals("Alice", row(favourites, 0));
	}

	/** On a large screen the details stand beside the list: Alice's photo goes when Bob, who has none, is shown. */
	@Test
	@Config(qualifiers = "large")
	public void theDetailsBesideTheListShowOnlyTheShownContactsPhoto() throws InterruptedException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8×8 PNG is enough to give Alice a photo other than the no-image drawable.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues photo = new ContentValues();
		photo.put(Data.RAW_CONTACT_ID, alice);
		photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		photo.put(Photo.PHOTO, png.toByteArray());
		// The photo is stored before Alice is opened, so her details load it.
		activity.getContentResolver().insert(Data.CONTENT_URI, photo);
		ImageView image = (ImageView) activity.findViewById(R.id.contact_image);
		ListView contacts = page(0);
		contacts.performItemClick(contacts.getChildAt(0), 0, alice);
		settle();
		// Drawables are compared by the resource they were made from.
		assertNotEquals(R.drawable.pic_phonebook_no_image, shadowOf(image.getDrawable()).getCreatedFromResId());
		contacts.performItemClick(contacts.getChildAt(1), 1, contacts.getItemIdAtPosition(1));
		settle();
		assertEquals(R.drawable.pic_phonebook_no_image, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	/** A row that showed the app user's chat button, scrolled onto another number, hides it. */
	@Test
	public void aNumberRowReusedForANonUsersNumberOffersNoChat() throws InterruptedException {
		// Until FRIEND is stored as a contact in the app's database, the chat button would be
		// hidden anyway and the test would prove nothing.
		assertTrue(StartApp.runUntil(() -> CallLogDatabase.getInstance(activity).containsContact(FRIEND), 15000));
		ListView contacts = page(0);
		contacts.performItemClick(contacts.getChildAt(0), 0, alice);
		settle();
		ListView numbers = (ListView) activity.findViewById(R.id.phoneno);
		assertEquals(View.VISIBLE, numbers.getChildAt(0).findViewById(R.id.ims_button).getVisibility());
		// Scrolling by two row heights moves FRIEND's row away, so the list reuses that row for a
		// non-user's number.
		numbers.scrollListBy(2 * numbers.getChildAt(0).getHeight());
		settle();
		// After the scroll every shown row holds a non-user's number, so none may show the chat
		// button.
		for (int i = 0; i < numbers.getChildCount(); i++) {
			assertEquals(View.GONE, numbers.getChildAt(i).findViewById(R.id.ims_button).getVisibility());
		}
	}
}
