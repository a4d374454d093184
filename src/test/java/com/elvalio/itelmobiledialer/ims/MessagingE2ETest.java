package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.MessageRecord;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.stubs.StandInContacts;
import com.elvalio.itelmobiledialer.stubs.StandInSwitch;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Messaging from the app's screens through the service to the stand-in switch and back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.RealTabHost.class, StartApp.RealTabSpec.class})
public class MessagingE2ETest {
	private static final String FRIEND = "8801911223344";
	private static final String OTHER = "8801555667788";
	// Mita's contact id, the answer given to the contact picker when forwarding.
	private long otherContact;
	private StandInSwitch standIn;
	private ServiceController<DialerService> service;
	// Every screen opened, destroyed after the test; the first is RootActivity, the parent of the
	// tab screens.
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void register() throws Exception {
		standIn = StartApp.standIn(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		standIn.addRegisteredUser(FRIEND, "friend", "5.00");
		standIn.addRegisteredUser(OTHER, "other", "5.00");
		StandInContacts.install();
		StandInContacts.addContact(RuntimeEnvironment.getApplication(), "Rana", FRIEND);
		otherContact = StandInContacts.addContact(RuntimeEnvironment.getApplication(), "Mita", OTHER);
		// Static singletons outlive a test in the same JVM; cleared so they are built again
		// against this test's application.
		ReflectionHelpers.setStaticField(ForegroundTracker.class, "instance", null);
		ReflectionHelpers.setStaticField(CallLogDatabase.class, "instance", null);
		// a fresh process: the subscriptions start only once this test's contacts are loaded
		ReflectionHelpers.setStaticField(DialerService.class, "helper", null);
		ReflectionHelpers.setStaticField(DialerService.class, "pendingItems", new ArrayList<String>());
		// RootActivity is set up before the service starts and before any tab screen needs it as
		// parent.
		screens.add(Robolectric.buildActivity(RootActivity.class).setup());
		service = StartApp.startedService();
		// Both sides must agree: the app's flag and the switch's own record of USER.
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered && standIn.isRegistered(StartApp.USER), 20000));
	}

	@After
	public void stop() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		service.destroy();
		standIn.stop();
		// Static flag, reset so the next test waits for its own registration.
		SIPProvider.registered = false;
	}

	/** Opens a screen; the messaging and phone book screens as RootActivity's tab children, as the TabHost would. */
	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		if (screen == IMSFragmentActivity.class || screen == PhoneBookContainerActivity.class) {
			// The parent is set before setup, so it is already in place while the screen is
			// created.
			shadowOf(controller.get()).setParent((Activity) screens.get(0).get());
		}
		controller.setup();
		screens.add(controller);
		return controller.get();
	}

	private SendMessageActivity chatWith(String number) {
		return open(SendMessageActivity.class, new Intent().putExtra("number", number));
	}

	private static void type(SendMessageActivity chat, String text) {
		((EditText) chat.findViewById(R.id.message_out)).setText(text);
		chat.findViewById(R.id.button_send).performClick();
		// Runs the main-thread work the send click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The delivery icon of the sent row showing text; 0 while there is none. */
	private static int deliveryIcon(SendMessageActivity chat, String text) {
		View row = row((ListView) chat.findViewById(R.id.message_list), R.id.message_me, text);
		ImageView icon = row == null ? null : (ImageView) row.findViewById(R.id.delivery_status);
		// Also 0 when the row exists but shows no icon yet.
		return icon == null || icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** Waits for a request method the stand-in relayed to registered user with all of parts; true if it came. */
	private boolean relayed(String user, String method, String... parts) throws InterruptedException {
		return StartApp.runUntil(() -> standIn.received().stream()
				.anyMatch(entry -> entry.startsWith(user + " <- " + method + " ") && Arrays.stream(parts).allMatch(entry::contains)), 10000);
	}

	private static void click(SendMessageActivity chat, int option) {
		// The option sits in the menu, which must be opened first.
		chat.findViewById(R.id.imageViewMenu).performClick();
		chat.findViewById(option).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aMessageTypedInTheChatIsDeliveredToARegisteredUserAndShowsDelivered() throws Exception {
		SendMessageActivity chat = chatWith(FRIEND);
		type(chat, "hello friend");
		// The blank line after the headers puts the text in the body.
		assertTrue(relayed(FRIEND, "MESSAGE", "\r\n\r\nhello friend"));
		assertTrue(StartApp.runUntil(() -> deliveryIcon(chat, "hello friend") == R.drawable.ims_sending_success, 10000));
	}

	@Test
	public void aMessageFromAnotherUserShowsInTheConversationListAndTheChat() throws Exception {
		IMSFragmentActivity messaging = open(IMSFragmentActivity.class, null);
		standIn.sendMessage(FRIEND, StartApp.USER, "see you at noon");
		ListView conversations = (ListView) messaging.findViewById(R.id.ims_history);
		assertTrue(StartApp.runUntil(() -> row(conversations, R.id.pcl_duration, "see you at noon") != null, 10000));

		ListView messages = (ListView) chatWith(FRIEND).findViewById(R.id.message_list);
		assertTrue(StartApp.runUntil(() -> row(messages, R.id.message_he, "see you at noon") != null, 10000));
	}

	@Test
	public void aMessageToAnUnknownUserFailsAndAnEmptyOneIsNotSent() throws Exception {
		SendMessageActivity chat = chatWith("8801799999999");
		// The empty text goes first; a single MESSAGE at the switch then shows it sent nothing.
		type(chat, "");
		type(chat, "anyone there");
		assertTrue(StartApp.runUntil(() -> deliveryIcon(chat, "anyone there") == R.drawable.ims_sending_failed, 15000));
		// Entries beginning with the method are requests the switch received from the app.
		long messages = standIn.received().stream().filter(entry -> entry.startsWith("MESSAGE ")).count();
		assertEquals(1, messages);
	}

	@Test
	public void ownStatusReachesASubscriberAndContactsStatusesReachTheAppAndItsAppUsersPage() throws Exception {
		// FRIEND subscribes first, so the status change below is sent to FRIEND as a NOTIFY.
		standIn.subscribe(FRIEND, StartApp.USER);
		IMSFragmentActivity messaging = open(IMSFragmentActivity.class, null);
		messaging.findViewById(R.id.status).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		messaging.findViewById(R.id.ims_status_busy_chek).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(relayed(FRIEND, "NOTIFY", "<im:im>busy</im:im>", "<note>Busy</note>"));

		standIn.publish(FRIEND, "away", "at lunch");
		CallLogDatabase contacts = CallLogDatabase.getInstance(messaging);
		assertTrue(StartApp.runUntil(() -> contacts.getPresenceStatus(FRIEND) == 3, 10000));
		Cursor friend = contacts.getContactsByNumbers(new String[] {FRIEND});
		assertTrue(friend.moveToFirst());
		assertEquals("at lunch", friend.getString(friend.getColumnIndex("presencenote")));

		// the phone book tab's app-users page lists the contacts the switch knows
		PhoneBookContainerActivity phonebook = open(PhoneBookContainerActivity.class, null);
		assertTrue(StartApp.runUntil(() -> {
			// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>";
			// position 1 is the second page.
			Fragment page = phonebook.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
			ListView appUsers = page == null ? null : ((ListFragment) page).getListView();
			return appUsers != null && row(appUsers, android.R.id.text1, "Rana") != null && row(appUsers, android.R.id.text1, "Mita") != null;
		}, 10000));
	}

	@Test
	public void aGroupCreatedAddedToRenamedAndLeftInTheAppReachesAMemberAndOneAMemberCreatesShowsInTheApp() throws Exception {
		SendMessageActivity chat = open(SendMessageActivity.class, new Intent().putExtra("selectednumbers", new String[] {FRIEND})
				.putExtra("groupname", "Friends").putExtra("create_group", true));
		// Lets delayed main-thread work of creating the group run before polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The input is enabled once the group exists.
		assertTrue(StartApp.runUntil(() -> chat.findViewById(R.id.message_out).isEnabled(), 10000));
		assertTrue(relayed(FRIEND, "SUBSCRIBE", "X-GroupID: " + SendMessageActivity.groupId, "Subject: Friends"));

		click(chat, R.id.textViewAddPeople);
		ShadowActivity.IntentForResult picking = shadowOf(chat).getNextStartedActivityForResult();
		IMSPeopleSelectionActivity people = open(IMSPeopleSelectionActivity.class, picking.intent);
		ListView list = (ListView) people.findViewById(R.id.people_list);
		assertTrue(StartApp.runUntil(() -> row(list, R.id.name, "Rana") != null && row(list, R.id.name, "Mita") != null, 10000));
		((EditText) people.findViewById(R.id.people_search)).setText("it");
		assertTrue(StartApp.runUntil(() -> row(list, R.id.name, "Rana") == null && row(list, R.id.name, "Mita") != null, 10000));
		row(list, R.id.name, "Mita").performClick();
		people.findViewById(R.id.done_button).performClick();
		// The picker's result is handed back to the chat by hand.
		shadowOf(chat).receiveResult(picking.intent, Activity.RESULT_OK, shadowOf(people).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// Adding carries X-Member-Status 1 with the new member; leaving below carries 0 with USER.
		assertTrue(relayed(FRIEND, "UPDATE", "X-Member-Status: 1", "X-Members: " + OTHER));

		click(chat, R.id.textViewChangeGroupName);
		ChoiceDialogFragment rename = (ChoiceDialogFragment) chat.getSupportFragmentManager().findFragmentByTag("dialog");
		((EditText) rename.getView().findViewById(R.id.editTextGroupName)).setText("Best friends");
		rename.getView().findViewById(R.id.buttonOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(relayed(FRIEND, "UPDATE", "Subject: Best friends"));

		click(chat, R.id.textViewLeaveChat);
		assertTrue(relayed(FRIEND, "UPDATE", "X-Member-Status: 0", "X-Members: " + StartApp.USER));

		String team = standIn.createGroup(FRIEND, "Team", StartApp.USER, OTHER);
		IMSFragmentActivity messaging = open(IMSFragmentActivity.class, null);
		messaging.findViewById(R.id.group_messages).performClick();
		ViewGroup pages = (ViewGroup) messaging.findViewById(R.id.viewPager);
		// The pager's children are scanned for the page whose list uses GroupHistoryAdapter; it
		// stays null if none does.
		ListView groups = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			ListView page = (ListView) pages.getChildAt(i).findViewById(R.id.ims_history);
			groups = page != null && page.getAdapter() instanceof GroupHistoryAdapter ? page : groups;
		}
		// Effectively final copy for the lambda.
		ListView groupList = groups;
		// The group id is the failure message.
		assertTrue(team, StartApp.runUntil(() -> row(groupList, R.id.pcl_name, "Team") != null, 10000));
	}

	@Test
	public void aLongMessageGoesOutInPartsAndOneComingInPartsShowsAsOneBubble() throws Exception {
		// 150 × 4 letters + 149 spaces = 749 characters: parts of 425 and 324.
		String text = String.join(" ", Collections.nCopies(150, "long"));
		SendMessageActivity chat = chatWith(FRIEND);
		type(chat, text);
		assertTrue(relayed(FRIEND, "MESSAGE", "X-iTelMultiPartIM: 1/2", "\r\n\r\n" + text.substring(0, 425) + "\r\n"));
		assertTrue(relayed(FRIEND, "MESSAGE", "X-iTelMultiPartIM: 2/2", "\r\n\r\n" + text.substring(425) + "\r\n"));
		assertTrue(StartApp.runUntil(() -> deliveryIcon(chat, text) == R.drawable.ims_sending_success, 10000));

		ListView messages = (ListView) chat.findViewById(R.id.message_list);
		standIn.sendMessage(FRIEND, StartApp.USER, "first part and ", "second part and ", "last part");
		assertTrue(StartApp.runUntil(() -> row(messages, R.id.message_he, "first part and second part and last part") != null, 10000));
		// Two rows: the long message sent and the three parts received as one.
		assertEquals(2, messages.getAdapter().getCount());
	}

	@Test
	public void aMessageForAChatThatIsNotOpenRaisesANotificationThatLeadsToIt() throws Exception {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		ListView otherChat = (ListView) chatWith(OTHER).findViewById(R.id.message_list);
		standIn.sendMessage(OTHER, StartApp.USER, "in the open chat");
		assertTrue(StartApp.runUntil(() -> row(otherChat, R.id.message_he, "in the open chat") != null, 10000));
		// No notification while the sender's chat is open.
		assertNull(shadowOf(notifications).getNotification(3));

		standIn.sendMessage(FRIEND, StartApp.USER, "are you free");
		assertTrue(StartApp.runUntil(() -> shadowOf(notifications).getNotification(3) != null, 10000));
		Notification message = shadowOf(notifications).getNotification(3);
		assertEquals("Rana", shadowOf(message).getContentTitle().toString());
		assertEquals("are you free", shadowOf(message).getContentText().toString());
		Intent tap = shadowOf(message.contentIntent).getSavedIntent();
		assertEquals(RootActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.hasExtra("hi"));

		// Opening the messaging screen clears the notification.
		open(IMSFragmentActivity.class, null);
		assertNull(shadowOf(notifications).getNotification(3));
		ListView friendChat = (ListView) chatWith(FRIEND).findViewById(R.id.message_list);
		assertTrue(StartApp.runUntil(() -> row(friendChat, R.id.message_he, "are you free") != null, 10000));
	}

	@Test
	public void aChatRowsPopupCopiesDeletesAndForwardsThroughTheContactPicker() throws Exception {
		SendMessageActivity chat = chatWith(FRIEND);
		ListView messages = (ListView) chat.findViewById(R.id.message_list);
		type(chat, "copy me");
		standIn.sendMessage(FRIEND, StartApp.USER, "pass it on");
		assertTrue(StartApp.runUntil(() -> row(messages, R.id.message_he, "pass it on") != null, 10000));

		// The long click goes to the bubble view, not to the whole row.
		row(messages, R.id.message_me, "copy me").findViewById(R.id.me).performLongClick();
		assertTrue(chat.messageOptionsPopup.isShowing());
		chat.messageOptionsPopup.copyButton.performClick();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		row(messages, R.id.message_me, "copy me").findViewById(R.id.me).performLongClick();
		chat.messageOptionsPopup.deleteButton.performClick();
		assertTrue(StartApp.runUntil(() -> row(messages, R.id.message_me, "copy me") == null, 10000));
		Cursor stored = CallLogDatabase.getInstance(chat).getMessages(FRIEND, 10);
		// Only the received message is left stored.
		assertEquals(1, stored.getCount());
		stored.close();

		row(messages, R.id.message_he, "pass it on").findViewById(R.id.he).performLongClick();
		chat.messageOptionsPopup.forwardButton.performClick();
		// Forwarding closes the popup before the contact picker opens.
		assertFalse(chat.messageOptionsPopup.isShowing());
		ShadowActivity.IntentForResult picking = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picking.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picking.intent.getData());
		// Answering with Mita's contact Uri must open OTHER's chat with the forwarded text already
		// typed.
		shadowOf(chat).receiveResult(picking.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, otherContact)));
		Intent forward = shadowOf(chat).getNextStartedActivity();
		assertEquals(OTHER, forward.getStringExtra("number"));
		SendMessageActivity next = open(SendMessageActivity.class, forward);
		assertEquals("pass it on", ((EditText) next.findViewById(R.id.message_out)).getText().toString());
	}

	@Test
	public void aMemberRemovedInTheMembersDialogIsToldAndLeavesTheList() throws Exception {
		SendMessageActivity chat = open(SendMessageActivity.class, new Intent().putExtra("selectednumbers", new String[] {FRIEND, OTHER})
				.putExtra("groupname", "Trio").putExtra("create_group", true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(StartApp.runUntil(() -> chat.findViewById(R.id.message_out).isEnabled(), 10000));

		chat.findViewById(R.id.contact_info_bar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GroupMembersFragment dialog = (GroupMembersFragment) chat.getSupportFragmentManager().findFragmentByTag("dialog");
		ListView members = (ListView) dialog.getView().findViewById(R.id.listViewContacts);
		assertTrue(StartApp.runUntil(() -> row(members, R.id.textViewContactName, "Rana") != null
				&& row(members, R.id.textViewContactName, "Mita") != null, 10000));

		row(members, R.id.textViewContactName, "Mita").findViewById(R.id.imageButtonRemove).performClick();
		// The removed member is the one told, and is named in X-Members.
		assertTrue(relayed(OTHER, "UPDATE", "X-Member-Status: 0", "X-Members: " + OTHER));
		assertTrue(StartApp.runUntil(() -> row(members, R.id.textViewContactName, "Mita") == null, 10000));
	}

	@Test
	public void anEmoticonPickedInThePadGoesIntoTheInputAndOneReceivedShowsAsItsImage() throws Exception {
		SendMessageActivity chat = chatWith(FRIEND);
		chat.findViewById(R.id.button_emoticon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView pad = (GridView) chat.findViewById(R.id.emo_pad_grid);
		pad.measure(0, 0);
		pad.layout(0, 0, 480, 800);
		// The fourth emoticon in the pad inserts ":D".
		pad.getChildAt(3).performClick();
		assertEquals(":D", ((EditText) chat.findViewById(R.id.message_out)).getText().toString());

		ListView messages = (ListView) chat.findViewById(R.id.message_list);
		standIn.sendMessage(FRIEND, StartApp.USER, "funny :D");
		assertTrue(StartApp.runUntil(() -> row(messages, R.id.message_he, "funny :D") != null, 10000));
		Spanned bubble = (Spanned) ((TextView) row(messages, R.id.message_he, "funny :D").findViewById(R.id.message_he)).getText();
		ImageSpan[] images = bubble.getSpans(0, bubble.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// "funny " is 6 characters, so the image starts where ":D" starts.
		assertEquals(6, bubble.getSpanStart(images[0]));
		assertEquals(R.drawable.emo_laugh, shadowOf(images[0].getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aChatLongerThanAPageLoadsTheOlderPageWhenScrolledToItsTop() throws Exception {
		CallLogDatabase log = CallLogDatabase.getInstance(RuntimeEnvironment.getApplication());
		// 100 rows with timestamps 1000..100000 ms in order and distinct call ids; they show in
		// the received bubble that row looks for.
		for (int i = 0; i < 100; i++) {
			MessageRecord entry = new MessageRecord();
			entry.number = FRIEND;
			entry.content = "row " + i;
			entry.timestamp = 1000L * (i + 1);
			entry.callId = "paging" + i;
			entry.messageType = 1;
			log.insertMessage(entry);
		}
		SendMessageActivity chat = chatWith(FRIEND);
		ListView messages = (ListView) chat.findViewById(R.id.message_list);
		assertTrue(StartApp.runUntil(() -> row(messages, R.id.message_he, "row 99") != null, 10000));
		// Only the newest page of 50 is loaded at first.
		assertEquals(50, messages.getAdapter().getCount());

		messages.setSelection(0);
		assertTrue(StartApp.runUntil(() -> row(messages, R.id.message_he, "row 50") != null && messages.getAdapter().getCount() == 100, 10000));
		// The older page goes in above, and the previous top row stays in view at position 50.
		assertEquals(50, messages.getFirstVisiblePosition());

		messages.setSelection(0);
		assertTrue(StartApp.runUntil(() -> row(messages, R.id.message_he, "row 0") != null, 10000));
		assertEquals(100, messages.getAdapter().getCount());
		int pages = chat.requestedCount;
		// For a full second neither may row 0 drop out of view nor another page be requested.
		assertFalse(StartApp.runUntil(() -> row(messages, R.id.message_he, "row 0") == null || chat.requestedCount != pages, 1000));
		// a message coming in to the whole chat, shown from its top, loads no page more
		standIn.sendMessage(FRIEND, StartApp.USER, "row 100");
		assertTrue(StartApp.runUntil(() -> messages.getAdapter().getCount() == 101 && row(messages, R.id.message_he, "row 0") != null, 10000));
		assertEquals(pages, chat.requestedCount);
	}

	@Test
	public void aSoundRecordedInTheChatGoesOutAsAFileInviteAndOneUnderASecondIsDropped() throws Exception {
		SendMessageActivity chat = chatWith(FRIEND);
		chat.findViewById(R.id.button_sound).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AudioRecorderFragment recorder = (AudioRecorderFragment) chat.getSupportFragmentManager().findFragmentByTag("soundrecorderfragment");
		View record = recorder.getView().findViewById(R.id.recordSound);
		// A press released right away makes a recording too short to keep, so its file is removed.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		File tooShort = recorder.outputFile; // Robolectric's MediaRecorder writes nothing: the test writes the recordings
		Files.write(tooShort.toPath(), new byte[1024]);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(tooShort.exists());

		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Files.write(recorder.outputFile.toPath(), new byte[2048]);
		// Both the clock and the event times put this recording past a second.
		Thread.sleep(1100);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 0, 0, 0));
		// The INVITE names the recording and carries the 2048 bytes written to it.
		assertTrue(relayed(FRIEND, "INVITE", "a=file-selector:name:\"" + recorder.outputFile.getName() + "\"", "size:2048"));
	}

	/** The laid-out row of list whose view id shows text, or null. */
	private static View row(ListView list, int id, String text) {
		// Measured exactly at 480 × 800, so the list creates its child rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = (TextView) list.getChildAt(i).findViewById(id);
			// Rows for the other direction hold the view id hidden; isShown skips them.
			if (view.isShown() && text.equals(view.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
