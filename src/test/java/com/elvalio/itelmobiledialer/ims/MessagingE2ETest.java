package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.stubs.StandInContacts;
import com.elvalio.itelmobiledialer.stubs.StandInSwitch;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;
import java.util.List;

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

/** Messaging from the app's screens through the service to the stand-in switch and back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.RealTabHost.class, StartApp.RealTabSpec.class})
public class MessagingE2ETest {
	private static final String FRIEND = "8801711000002";
	private StandInSwitch standIn;
	private ServiceController<DialerService> service;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void register() throws Exception {
		standIn = StartApp.standIn(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		standIn.addRegisteredUser(FRIEND, "friend", "5.00");
		StandInContacts.install();
		StandInContacts.addContact(RuntimeEnvironment.getApplication(), "Friend", FRIEND);
		screens.add(Robolectric.buildActivity(RootActivity.class).setup());
		service = StartApp.startedService();
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered && standIn.isRegistered(StartApp.USER), 20000));
	}

	@After
	public void stop() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		service.destroy();
		standIn.stop();
		SIPProvider.registered = false;
	}

	private <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	private SendMessageActivity chatWith(String number) {
		ActivityController<SendMessageActivity> chat = Robolectric.buildActivity(SendMessageActivity.class,
				new Intent().putExtra("number", number)).setup();
		screens.add(chat);
		return chat.get();
	}

	private static void type(SendMessageActivity chat, String text) {
		((EditText) chat.findViewById(R.id.message_out)).setText(text);
		chat.findViewById(R.id.button_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The delivery icon of the sent row showing text, once the list has laid it out; 0 while there is none. */
	private static int deliveryIcon(SendMessageActivity chat, String text) {
		ListView list = (ListView) chat.findViewById(R.id.message_list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView message = (TextView) row.findViewById(R.id.message_me);
			ImageView icon = (ImageView) row.findViewById(R.id.delivery_status);
			if (message.getVisibility() == View.VISIBLE && text.equals(message.getText().toString()) && icon.getDrawable() != null) {
				return shadowOf(icon.getDrawable()).getCreatedFromResId();
			}
		}
		return 0;
	}

	@Test
	public void aMessageTypedInTheChatIsDeliveredToARegisteredUserAndShowsDelivered() throws Exception {
		SendMessageActivity chat = chatWith(FRIEND);
		type(chat, "hello friend");
		String delivered = standIn.awaitReceived(FRIEND + " <- MESSAGE ", 10000);
		assertTrue(delivered, delivered.contains("\r\n\r\nhello friend"));
		assertTrue(StartApp.runUntil(() -> deliveryIcon(chat, "hello friend") == R.drawable.ims_sending_success, 10000));
	}

	@Test
	public void aMessageToAnUnknownUserFailsAndAnEmptyOneIsNotSent() throws Exception {
		SendMessageActivity chat = chatWith("8801799999999");
		type(chat, "");
		type(chat, "anyone there");
		assertTrue(StartApp.runUntil(() -> deliveryIcon(chat, "anyone there") == R.drawable.ims_sending_failed, 15000));
		long messages = standIn.received().stream().filter(entry -> entry.startsWith("MESSAGE ")).count();
		assertEquals(1, messages);
	}

	@Test
	public void ownStatusReachesASubscriberAndAContactsStatusReachesTheApp() throws Exception {
		standIn.subscribe(FRIEND, StartApp.USER);
		IMSFragmentActivity messaging = open(IMSFragmentActivity.class, null);
		messaging.findViewById(R.id.status).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		messaging.findViewById(R.id.ims_status_busy_chek).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(StartApp.runUntil(() -> notifiedTo(FRIEND, "<im:im>busy</im:im>", "<note>Busy</note>"), 10000));

		standIn.publish(FRIEND, "away", "at lunch");
		CallLogDatabase contacts = CallLogDatabase.getInstance(messaging);
		assertTrue(StartApp.runUntil(() -> contacts.getPresenceStatus(FRIEND) == 3, 10000));
		Cursor friend = contacts.getContactsByNumbers(new String[] {FRIEND});
		assertTrue(friend.moveToFirst());
		assertEquals("at lunch", friend.getString(friend.getColumnIndex("presencenote")));
	}

	private boolean notifiedTo(String user, String... parts) {
		for (String entry : standIn.received()) {
			if (entry.startsWith(user + " <- NOTIFY ") && java.util.Arrays.stream(parts).allMatch(entry::contains)) {
				return true;
			}
		}
		return false;
	}
}
