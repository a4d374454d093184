package com.elvalio.itelmobiledialer.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogDatabaseTest {
	private final CallLogDatabase db = CallLogDatabase.getInstance(RuntimeEnvironment.getApplication());

	@After
	public void dropInstance() throws Exception {
		Field instance = CallLogDatabase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		db.close();
		instance.set(null, null);
	}

	private void addCall(String number, int type, long time, long duration) {
		CallLogEntry entry = new CallLogEntry();
		entry.number = number;
		entry.type = type;
		entry.time = time;
		entry.duration = duration;
		db.addCallLog(entry);
	}

	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static String column(Cursor cursor, String name) {
		cursor.moveToFirst();
		String value = cursor.getString(cursor.getColumnIndex(name));
		cursor.close();
		return value;
	}

	@Test
	public void callLogRowsComeBackByPage() {
		// Types 0 and 2 come back as VoIP logs, 3 as call-through. Durations are stored as given.
		addCall("111", 0, 1000, 65000);
		addCall("222", 2, 2000, 0);
		addCall("333", 3, 3000, 42);

		Cursor all = db.getCallLogs(50);
		assertEquals(3, all.getCount());
		all.moveToFirst();
		// The newest row ("333", added last) comes first.
		assertEquals("333", all.getString(all.getColumnIndex("number")));
		assertEquals(42, Long.parseLong(all.getString(all.getColumnIndex("duration"))));
		long callThroughId = all.getLong(all.getColumnIndex("_id"));
		all.close();
		// The argument caps the row count.
		assertEquals(2, count(db.getCallLogs(2)));
		assertEquals(2, count(db.getVoipCallLogs(50)));
		assertEquals("3", column(db.getCallThroughLogs(50), "type"));

		// An empty id list deletes nothing.
		db.deleteCallLogs("");
		assertEquals(3, count(db.getCallLogs(50)));
		db.deleteCallLogs("" + callThroughId);
		assertEquals(0, count(db.getCallThroughLogs(50)));
		db.deleteAllCallLogs();
		assertEquals(0, count(db.getCallLogs(50)));
	}

	private MessageRecord message(String callId, int messageType, int readStatus, int deliveryStatus) {
		MessageRecord entry = new MessageRecord();
		entry.number = "5551234";
		entry.groupId = "";
		entry.timestamp = 1000;
		entry.content = "hi " + callId;
		entry.callId = callId;
		entry.messageType = messageType;
		entry.readStatus = readStatus;
		entry.deliveryStatus = deliveryStatus;
		return entry;
	}

	@Test
	public void messageDeliveryStatusFollowsItsCallId() {
		db.insertMessage(message("out-1", 0, 1, -1));
		// Delivery status is found by call id.
		db.updateDeliveryStatus("out-1", (short) 200);
		assertEquals("200", column(db.getMessages("5551234", 50), "deliverystatus"));

		MessageRecord file = message("file-1", 0, 0, -1);
		file.content = "[file]:/sdcard/a.jpg";
		db.insertMessage(file);
		// An unread file message with delivery -1 is listed as failed after flushPending.
		db.flushPending();
		assertEquals("file-1", column(db.getFailedMessages("5551234"), "callerid"));
		// Inserting the same call id again keeps one row for it (out-1 and file-1) and clears its
		// failed state.
		db.insertMessage(file);
		assertEquals(2, count(db.getMessages("5551234", 50)));
		assertEquals(0, count(db.getFailedMessages("5551234")));

		// Only incoming (type 1) unread messages count as unread.
		db.insertMessage(message("in-1", 1, 0, 200));
		assertEquals(1, db.getUnreadMessageCount("5551234"));
		assertEquals(1, db.getUnreadMessageCount());
		db.markMessagesRead("5551234");
		assertEquals(0, db.getUnreadMessageCount());

		db.addGroup("g1", "Team", "5551234;5559999", 0);
		db.addGroupNotice("op-1", "g1", "Group has been created");
		Cursor history = db.getMessageHistory();
		// The group conversation comes first; the one-to-one conversation follows with a null
		// groupid.
		assertEquals(2, history.getCount());
		history.moveToFirst();
		assertEquals("g1", history.getString(history.getColumnIndex("groupid")));
		history.moveToNext();
		assertNull(history.getString(history.getColumnIndex("groupid")));
		history.close();
	}

	@Test
	public void groupMembershipChanges() {
		assertFalse(db.groupExists("g1"));
		// An unknown group gives null members; an existing group with no members gives an empty
		// array.
		assertNull(db.getGroupMembers("g1"));
		db.addGroup("g1", "Group", "", 1);
		assertTrue(db.groupExists("g1"));
		assertEquals(0, db.getGroupMembers("g1").length);
		assertEquals(1, db.getGroupState("g1"));
		assertEquals(1, db.getAddMemberPermission("g1"));

		db.setGroupMembers("g1", "111;222;333");
		assertArrayEquals(new String[] {"111", "222", "333"}, db.getGroupMembers("g1"));
		db.setGroupMembers("g1", "111;333");
		assertArrayEquals(new String[] {"111", "333"}, db.getGroupMembers("g1"));
		db.renameGroup("g1", "Friends");
		assertEquals("Friends", db.getGroupName("g1"));

		db.removeGroupMembership("g1");
		assertEquals(0, db.getGroupState("g1"));
		// Permission 0 and state 1 as read back below.
		db.updateGroup("g1", "Friends", "111", 0, 1);
		assertEquals(1, db.getGroupState("g1"));
		assertEquals(0, db.getAddMemberPermission("g1"));
	}

	@Test
	public void statusUpdatesReachTopUpAndTransferRows() {
		TopUpRecord record = new TopUpRecord();
		record.id = 7;
		record.phoneNumber = "8801711";
		record.amount = "50";
		record.status = 2;
		record.time = 1000;
		db.addTopUpRecord(record);
		db.updateTopUpStatus(7, 1);
		assertEquals("1", column(db.getCursor(), "status"));

		db.addTransfer(new CallLogEntry(5, "8801711", "100", 2, 1000));
		// Transfer 5 is pending until updateTransfer sets it to 1.
		assertArrayEquals(new String[] {"5"}, db.getPendingTransactionIds());
		db.updateTransfer(5, 1);
		assertEquals(0, db.getPendingTransactionIds().length);
	}
}
