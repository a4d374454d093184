package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.MessageRecord;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric tests of the messaging screens. Broadcasts the screens send to the dialer service
 * are captured in toService, and the database is real.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingScreensTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final CallLogDatabase db = CallLogDatabase.getInstance(context);
	/**
	 * Every broadcast on the dialer GUI action, in arrival order. sentExtra searches it by extra
	 * key.
	 */
	private final List<Intent> toService = new ArrayList<Intent>();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private final BroadcastReceiver serviceSide = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			toService.add(intent);
		}
	};

	@Before
	public void listenToTheService() {
		// Static flag set before any screen opens. It is never reset here, so it stays true for
		// later tests in the same process.
		SIPProvider.registered = true;
		LocalBroadcastManager.getInstance(context).registerReceiver(serviceSide, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
	}

	// LocalBroadcastManager outlives the test: the screens must unregister their receivers
	@After
	public void closeScreens() throws Exception {
		// Screens go through pause, stop and destroy before the database closes, so no screen
		// still holds it open.
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		LocalBroadcastManager.getInstance(context).unregisterReceiver(serviceSide);
		// getInstance returns the cached singleton. Closing it and clearing the field makes the
		// next test build a new one.
		Field instance = CallLogDatabase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		db.close();
		instance.set(null, null);
	}

	/**
	 * Polls up to 200 times at 10 ms, about 2 s, running posted main-looper work between tries.
	 * The final check fails the test if the condition never held.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/**
	 * Type 0 shows as an outgoing row (message_me) and type 1 as a received one (message_he).
	 * callId is the key updateDeliveryStatus matches on.
	 */
	private void storeMessage(String number, int type, String text, String callId, int status) {
		MessageRecord entry = new MessageRecord();
		entry.number = number;
		entry.messageType = type;
		entry.content = text;
		entry.callId = callId;
		entry.deliveryStatus = status;
		entry.timestamp = System.currentTimeMillis();
		db.insertMessage(entry);
	}

	/**
	 * Returns the first captured intent carrying the key, or null if none did.
	 */
	private Intent sentExtra(String key) {
		for (Intent intent : toService) {
			if (intent.hasExtra(key)) {
				return intent;
			}
		}
		return null;
	}

	/**
	 * setup() runs create, start and resume. The controller is kept so closeScreens tears it down.
	 */
	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	private SendMessageActivity openChat(Intent intent) {
		return open(SendMessageActivity.class, intent);
	}

	/**
	 * A ListView creates its rows only when laid out, so each poll measures it and lays it out at
	 * 480x800. Every child must contain a TextView with that id. Only visible ones count, and the
	 * last match wins.
	 */
	private static View rowOf(ListView list, int id, String text) throws Exception {
		View[] found = new View[1];
		waitFor(() -> {
			list.measure(0, 0);
			list.layout(0, 0, 480, 800);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView view = (TextView) list.getChildAt(i).findViewById(id);
				if (view.getVisibility() == View.VISIBLE && text.equals(view.getText().toString())) {
					found[0] = list.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Reads the drawable resource id of an outgoing row's status icon.
	 */
	private static int deliveryIcon(ListView messages, String text) throws Exception {
		ImageView icon = (ImageView) rowOf(messages, R.id.message_me, text).findViewById(R.id.delivery_status);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void typedMessageGoesToTheServiceWithTheNormalisedNumber() {
		SendMessageActivity chat = openChat(new Intent().putExtra("number", "+1 555-0100"));
		// With an empty input, send broadcasts nothing.
		chat.findViewById(R.id.button_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(sentExtra("outgoingmessage"));

		((EditText) chat.findViewById(R.id.message_out)).setText("hello there");
		chat.findViewById(R.id.button_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The number is reduced to digits, so "+1 555-0100" becomes "15550100". The input is
		// cleared after sending.
		assertArrayEquals(new String[] {"15550100", "hello there"}, sentExtra("outgoingmessage").getStringArrayExtra("outgoingmessage"));
		assertEquals("", ((EditText) chat.findViewById(R.id.message_out)).getText().toString());
	}

	@Test
	public void receivedMessageShowsInTheConversationListAndTheChat() throws Exception {
		storeMessage("15550100", 1, "see you at noon", "in-1", 200);
		IMSFragmentActivity messaging = open(IMSFragmentActivity.class, null);

		ListView conversations = (ListView) messaging.findViewById(R.id.ims_history);
		View row = rowOf(conversations, R.id.pcl_duration, "see you at noon");
		assertEquals("15550100", ((TextView) row.findViewById(R.id.pcl_name)).getText().toString());
		// One unread received message gives a badge of "1".
		assertEquals("1", ((TextView) row.findViewById(R.id.notification)).getText().toString());

		SendMessageActivity chat = openChat(new Intent().putExtra("number", "15550100"));
		rowOf((ListView) chat.findViewById(R.id.message_list), R.id.message_he, "see you at noon");
	}

	@Test
	public void deliveryIconFollowsTheStoredStatus() throws Exception {
		// Status -1 shows the trying icon and 200 the success icon. The change after
		// updateDeliveryStatus appears asynchronously, hence waitFor.
		storeMessage("15550100", 0, "are you there", "out-1", -1);
		SendMessageActivity chat = openChat(new Intent().putExtra("number", "15550100"));
		ListView messages = (ListView) chat.findViewById(R.id.message_list);
		assertEquals(R.drawable.ims_sending_trying, deliveryIcon(messages, "are you there"));

		db.updateDeliveryStatus("out-1", (short) 200);
		waitFor(() -> deliveryIcon(messages, "are you there") == R.drawable.ims_sending_success);
	}

	@Test
	public void groupPickedInThePeopleSelectionIsCreated() throws Exception {
		db.insertContact("111");
		db.insertContact("222");
		IMSFragmentActivity messaging = open(IMSFragmentActivity.class, null);
		messaging.findViewById(R.id.create_new_button).performClick();
		// The picker intent is reused both to open the selection screen and to route its result
		// back.
		ShadowActivity.IntentForResult picking = shadowOf(messaging).getNextStartedActivityForResult();

		IMSPeopleSelectionActivity people = open(IMSPeopleSelectionActivity.class, picking.intent);
		ListView list = (ListView) people.findViewById(R.id.people_list);
		rowOf(list, R.id.name, "111").performClick();
		rowOf(list, R.id.name, "222").performClick();
		((EditText) people.findViewById(R.id.group_name)).setText("Friends");
		people.findViewById(R.id.done_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(people).getResultCode());

		shadowOf(messaging).receiveResult(picking.intent, Activity.RESULT_OK, shadowOf(people).getResultIntent());
		SendMessageActivity chat = openChat(shadowOf(messaging).getNextStartedActivity());
		EditText input = (EditText) chat.findViewById(R.id.message_out);
		// Input stays disabled until a group_created broadcast arrives. The creategroup request is
		// checked only after 200 ms of looper time, with members joined by ';'.
		assertFalse(input.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertArrayEquals(new String[] {"111;222", "Friends"}, sentExtra("creategroup").getStringArrayExtra("creategroup"));

		Intent created = new Intent("com.elvalio.itelmobiledialer.messageintent");
		created.putExtra("com.elvalio.itelmobiledialer.message.group_created", "g-1");
		LocalBroadcastManager.getInstance(context).sendBroadcast(created);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(input.isEnabled());
		// The id from the broadcast ends up in a static field.
		assertEquals("g-1", SendMessageActivity.groupId);
	}
}
