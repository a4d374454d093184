package com.elvalio.itelmobiledialer.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.util.ContactLookup;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One store for call logs, chats, groups, app contacts, SMS, top-ups and transfers; most writes
 * notify the URI of their list so observers reload.
 */
public class CallLogDatabase extends SQLiteOpenHelper {
	/**
	 * These URIs serve as notifyChange keys for the lists below.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.elvalio.itelmobiledialer.database/calllog");
	public static final Uri MESSAGE_URI = Uri.parse("content://com.elvalio.itelmobiledialer.database/messages");
	public static final Uri CONTACTS_URI = Uri.parse("content://com.elvalio.itelmobiledialer.database/contacts");
	public static final Uri TOP_UP_LOG_URI = Uri.parse("content://com.elvalio.itelmobiledialer.database/topup");
	public static final Uri MONEY_TRANSFER_URI = Uri.parse("content://com.elvalio.itelmobiledialer.database/transfers");

	/**
	 * Private chat rows have no groupid; the ? takes the number.
	 */
	private static final String PRIVATE_CHAT = "groupid IS NULL AND number = ?";
	/**
	 * Appended to a WHERE clause: type 1 not yet seen counts as unread.
	 */
	private static final String UNREAD = " AND messagetype = 1 AND seen = 0";
	/**
	 * Pending file messages; flushPending sets these statuses to 404.
	 */
	private static final String PENDING_FILES = "messagecontent LIKE '[file]:%' AND deliverystatus IN (-1, 100, 1000)";

	private static CallLogDatabase instance;
	private final Context context;

	private CallLogDatabase(Context context) {
		// Version 1 with an empty onUpgrade: raising it changes no table.
		super(context, "calllog.db", null, 1);
		this.context = context;
	}

	/**
	 * Synchronized so two threads cannot build two helpers; holding the application context keeps
	 * no activity alive.
	 */
	public static synchronized CallLogDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new CallLogDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER, type INTEGER)");
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, messagecontent TEXT,"
				+ " messagetype INTEGER, deliverystatus INTEGER, groupid TEXT, callerid TEXT, seen INTEGER)");
		// groupid UNIQUE is what lets updateGroup replace a group's row.
		db.execSQL("CREATE TABLE chatgroups (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupid TEXT UNIQUE, name TEXT, members TEXT,"
				+ " isadmin INTEGER, state INTEGER)");
		// number UNIQUE lets insertContact ignore a number already stored.
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, name TEXT,"
				+ " presencestate INTEGER DEFAULT 0, presencenote TEXT DEFAULT '', pichash TEXT)");
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, content TEXT, status INTEGER)");
		db.execSQL("CREATE TABLE topup (_id INTEGER PRIMARY KEY AUTOINCREMENT, topupid INTEGER, number TEXT, amount TEXT, status INTEGER, date INTEGER)");
		db.execSQL("CREATE TABLE transfers (_id INTEGER PRIMARY KEY AUTOINCREMENT, transactionid INTEGER, number TEXT, amount TEXT,"
				+ " status INTEGER, date INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void notifyChange(Uri uri) {
		context.getContentResolver().notifyChange(uri, null);
	}

	private void insert(String table, ContentValues values, Uri uri) {
		getWritableDatabase().insert(table, null, values);
		notifyChange(uri);
	}

	private void update(String table, ContentValues values, String where, Uri uri, String... args) {
		getWritableDatabase().update(table, values, where, args);
		notifyChange(uri);
	}

	private void delete(String table, String where, Uri uri, String... args) {
		getWritableDatabase().delete(table, where, args);
		notifyChange(uri);
	}

	/**
	 * One placeholder per value: "3,5,9" becomes "IN (?,?,?)" bound to 3, 5 and 9; an empty string
	 * gives "IN ()", which deletes nothing.
	 */
	private void deleteIn(String table, String column, String csv, Uri uri) {
		String[] values = TextUtils.split(csv, ",");
		delete(table, column + " IN (" + TextUtils.join(",", Collections.nCopies(values.length, "?")) + ")", uri, values);
	}

	/**
	 * Throws when no row comes back; a NULL value reads as 0.
	 */
	private int readInt(String sql, String... args) {
		return (int) DatabaseUtils.longForQuery(getReadableDatabase(), sql, args);
	}

	/**
	 * First column of the first row, or null when no row matches.
	 */
	private String readString(String sql, String... args) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Alternating name and value; strings and nulls go in as text, any other Number as a long. An
	 * odd count, or a value of another type, throws.
	 */
	private static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof String || pairs[i + 1] == null) {
				values.put((String) pairs[i], (String) pairs[i + 1]);
			} else {
				values.put((String) pairs[i], ((Number) pairs[i + 1]).longValue());
			}
		}
		return values;
	}

	public void addCallLog(CallLogEntry entry) {
		insert("calllog", values("number", entry.number, "date", entry.time, "duration", entry.duration, "type", entry.type), CONTENT_URI);
	}

	private Cursor callLogs(String where, int limit) {
		// Newest first, at most limit rows.
		return getReadableDatabase().query("calllog", null, where, null, null, null, "date DESC", String.valueOf(limit));
	}

	public Cursor getCallLogs(int limit) {
		return callLogs(null, limit);
	}

	public Cursor getVoipCallLogs(int limit) {
		// Types below 3 are VoIP calls; type 3 is call-through.
		return callLogs("type < 3", limit);
	}

	public Cursor getCallThroughLogs(int limit) {
		return callLogs("type = 3", limit);
	}

	public void deleteCallLogs(String ids) {
		deleteIn("calllog", "_id", ids, CONTENT_URI);
	}

	public void deleteAllCallLogs() {
		delete("calllog", null, CONTENT_URI);
	}

	private static ContentValues messageValues(MessageRecord entry, String groupId) {
		return values("number", entry.number, "date", entry.timestamp, "messagecontent", entry.content, "messagetype", entry.messageType,
				"deliverystatus", entry.deliveryStatus, "groupid", groupId, "callerid", entry.callId, "seen", entry.readStatus);
	}

	public void insertMessage(MessageRecord entry) {
		ContentValues values = messageValues(entry, null);
		// A private message with a callerid already stored is overwritten in place; only an
		// unknown callerid adds a row.
		if (getWritableDatabase().update("messages", values, "groupid IS NULL AND callerid = ?", new String[] {entry.callId}) == 0) {
			getWritableDatabase().insert("messages", null, values);
		}
		notifyChange(MESSAGE_URI);
	}

	public void insertGroupMessage(MessageRecord entry) {
		// Group messages are always inserted, even when the callerid repeats.
		insert("messages", messageValues(entry, entry.groupId), MESSAGE_URI);
	}

	public void addGroupNotice(String callId, String groupId, String text) {
		// Notices have an empty number, type 2, and are already seen, so they never count as
		// unread.
		insert("messages", values("number", "", "date", System.currentTimeMillis(), "messagecontent", text, "messagetype", 2,
				"groupid", groupId, "callerid", callId, "seen", 1), MESSAGE_URI);
	}

	public void updateDeliveryStatus(String callId, short status) {
		// Updates every row with this callerid, private or group.
		update("messages", values("deliverystatus", status), "callerid = ?", MESSAGE_URI, callId);
	}

	public void markTransferFailed(String number, String callId) {
		update("messages", values("deliverystatus", 404), "number = ? AND callerid = ?", MESSAGE_URI, number, callId);
	}

	public void flushPending() {
		update("messages", values("deliverystatus", 404), PENDING_FILES, MESSAGE_URI);
	}

	public Cursor getFailedMessages(String number) {
		return getReadableDatabase().rawQuery("SELECT date, messagecontent, callerid FROM messages WHERE " + PRIVATE_CHAT
				+ " AND messagetype = 0 AND deliverystatus = 404 AND messagecontent LIKE '[file]:%'", new String[] {number});
	}

	private Cursor latestMessages(String where, String key, int limit) {
		// Takes the newest limit rows, then returns them oldest first.
		return getReadableDatabase().rawQuery("SELECT * FROM (SELECT * FROM messages WHERE " + where + " ORDER BY date DESC LIMIT " + limit
				+ ") ORDER BY date", new String[] {key});
	}

	public Cursor getMessages(String number, int limit) {
		// A null number becomes "" so the bind value is never null.
		return latestMessages(PRIVATE_CHAT, number == null ? "" : number, limit);
	}

	public Cursor getGroupMessages(String groupId, int limit) {
		return latestMessages("groupid = ?", groupId, limit);
	}

	private Cursor history(String where, String... args) {
		// One row per conversation: groups by groupid, private chats by number. "groupid IS NULL"
		// keeps a group id equal to a number apart, and with a single MAX SQLite takes the other
		// columns from the newest row.
		return getReadableDatabase().rawQuery("SELECT _id, number, messagecontent, messagetype, MAX(date) AS date, groupid, deliverystatus"
				+ " FROM messages" + where + " GROUP BY groupid IS NULL, IFNULL(groupid, number) ORDER BY date DESC", args);
	}

	public Cursor getMessageHistory() {
		return history("");
	}

	public Cursor searchMessageHistory(String text) {
		return history(" WHERE number LIKE ? OR messagecontent LIKE ?", "%" + text + "%", "%" + text + "%");
	}

	public void deleteAllMessages() {
		delete("messages", null, MESSAGE_URI);
	}

	public void deleteAllGroupMessages() {
		delete("messages", "groupid IS NOT NULL", MESSAGE_URI);
	}

	public void deleteMessagesByNumbers(String numbers) {
		// The column text builds "groupid IS NULL AND number IN (?,…)", so only private chats are
		// deleted.
		deleteIn("messages", "groupid IS NULL AND number", numbers, MESSAGE_URI);
	}

	public void deleteGroupMessagesByIds(String groupIds) {
		deleteIn("messages", "groupid", groupIds, MESSAGE_URI);
	}

	public void deleteMessage(String number, long date) {
		// Every message of the chat with exactly this timestamp is deleted.
		delete("messages", PRIVATE_CHAT + " AND date = ?", MESSAGE_URI, number, String.valueOf(date));
	}

	public void deleteGroupMessage(String groupId, long date) {
		delete("messages", "groupid = ? AND date = ?", MESSAGE_URI, groupId, String.valueOf(date));
	}

	public void markMessagesRead(String number) {
		update("messages", values("seen", 1), PRIVATE_CHAT, MESSAGE_URI, number);
	}

	public void markGroupMessagesRead(String groupId) {
		update("messages", values("seen", 1), "groupid = ?", MESSAGE_URI, groupId);
	}

	public int getUnreadMessageCount(String number) {
		return readInt("SELECT COUNT(*) FROM messages WHERE " + PRIVATE_CHAT + UNREAD, number);
	}

	public int getUnreadGroupMessageCount(String groupId) {
		return readInt("SELECT COUNT(*) FROM messages WHERE groupid = ?" + UNREAD, groupId);
	}

	public int getUnreadMessageCount() {
		// "WHERE 1" lets UNREAD start with AND.
		return readInt("SELECT COUNT(*) FROM messages WHERE 1" + UNREAD);
	}

	public void updateGroup(String groupId, String name, String members, int isAdmin, int state) {
		// REPLACE deletes the old row with this groupid and inserts a new one, so every column is
		// overwritten and _id changes.
		getWritableDatabase().insertWithOnConflict("chatgroups", null,
				values("groupid", groupId, "name", name, "members", members, "isadmin", isAdmin, "state", state), SQLiteDatabase.CONFLICT_REPLACE);
		notifyChange(MESSAGE_URI);
	}

	public void addGroup(String groupId, String name, String members, int isAdmin) {
		// New groups start in state 1; removeGroupMembership sets 0.
		updateGroup(groupId, name, members, isAdmin, 1);
	}

	public boolean groupExists(String groupId) {
		return readInt("SELECT COUNT(*) FROM chatgroups WHERE groupid = ?", groupId) > 0;
	}

	public String getGroupName(String groupId) {
		return readString("SELECT name FROM chatgroups WHERE groupid = ?", groupId);
	}

	public void renameGroup(String groupId, String name) {
		update("chatgroups", values("name", name), "groupid = ?", MESSAGE_URI, groupId);
	}

	public String[] getGroupMembers(String groupId) {
		String members = readString("SELECT members FROM chatgroups WHERE groupid = ?", groupId);
		// Members are stored ';'-separated; null for an unknown group, an empty array for an empty
		// list.
		return members == null ? null : TextUtils.split(members, ";");
	}

	public void setGroupMembers(String groupId, String members) {
		update("chatgroups", values("members", members), "groupid = ?", MESSAGE_URI, groupId);
	}

	public int getGroupState(String groupId) {
		// MAX returns one row even with no match, so an unknown group reads as state 0.
		return readInt("SELECT MAX(state) FROM chatgroups WHERE groupid = ?", groupId);
	}

	public void removeGroupMembership(String groupId) {
		update("chatgroups", values("state", 0), "groupid = ?", MESSAGE_URI, groupId);
	}

	public int getAddMemberPermission(String groupId) {
		// As with the state, an unknown group reads as 0.
		return readInt("SELECT MAX(isadmin) FROM chatgroups WHERE groupid = ?", groupId);
	}

	public void insertContact(String number) {
		// The name is looked up only at insert; a repeated number keeps its stored row, yet
		// observers are still notified.
		getWritableDatabase().insertWithOnConflict("contacts", null, values("number", number, "name", ContactLookup.getContactName(context, number)),
				SQLiteDatabase.CONFLICT_IGNORE);
		notifyChange(CONTACTS_URI);
	}

	public void removeContact(String number) {
		delete("contacts", "number = ?", CONTACTS_URI, number);
	}

	public boolean containsContact(String number) {
		return readInt("SELECT COUNT(*) FROM contacts WHERE number = ?", number) > 0;
	}

	public ArrayList<String> getNumbers() {
		ArrayList<String> numbers = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT number FROM contacts", null);
		while (cursor.moveToNext()) {
			numbers.add(cursor.getString(0));
		}
		cursor.close();
		return numbers;
	}

	public Cursor getContactsByNumbers(String[] numbers) {
		// One row per given number, in order, with _id as its index; unknown numbers get a null
		// name, state 0 and an empty note.
		MatrixCursor result = new MatrixCursor(new String[] {"_id", "number", "name", "presencestate", "presencenote"});
		for (int i = 0; i < numbers.length; i++) {
			Cursor cursor = getReadableDatabase().rawQuery("SELECT name, presencestate, presencenote FROM contacts WHERE number = ?",
					new String[] {numbers[i]});
			if (cursor.moveToFirst()) {
				result.addRow(new Object[] {i, numbers[i], cursor.getString(0), cursor.getInt(1), cursor.getString(2)});
			} else {
				result.addRow(new Object[] {i, numbers[i], null, 0, ""});
			}
			cursor.close();
		}
		return result;
	}

	public Cursor queryAll() {
		return getReadableDatabase().query("contacts", null, null, null, null, null, "number");
	}

	public Cursor queryByFilter(String filter) {
		return getReadableDatabase().query("contacts", null, "number LIKE ? OR name LIKE ?",
				new String[] {"%" + filter + "%", "%" + filter + "%"}, null, null, "number");
	}

	public void updatePresenceStatus(String number, int state, String note) {
		update("contacts", values("presencestate", state, "presencenote", note), "number = ?", CONTACTS_URI, number);
	}

	public int getPresenceStatus(String number) {
		// A null number gives 0 without a query.
		return number == null ? 0 : readInt("SELECT MAX(presencestate) FROM contacts WHERE number = ?", number);
	}

	public boolean isPushCall(String number) {
		return readInt("SELECT COUNT(*) FROM contacts WHERE number = ? AND presencestate = 4", number) > 0;
	}

	public String getProfilePicHash(String number) {
		return readString("SELECT pichash FROM contacts WHERE number = ?", number);
	}

	public String normalizeNumber(String number) {
		// Keeps digits only: "+44 20-7946" becomes "44207946".
		return number == null ? null : number.replaceAll("\\D", "");
	}

	public void saveMessage(SmsRecord message) {
		getWritableDatabase().insert("sms", null,
				values("number", message.number, "date", message.time, "content", message.content, "status", message.status));
	}

	public void addTopUpRecord(TopUpRecord record) {
		insert("topup", values("topupid", record.id, "number", record.phoneNumber, "amount", record.amount, "status", record.status,
				"date", record.time), TOP_UP_LOG_URI);
	}

	public Cursor getCursor() {
		return getReadableDatabase().query("topup", null, null, null, null, null, "date DESC");
	}

	public void updateTopUpStatus(int topUpId, int status) {
		// The id is bound as text; the column's INTEGER affinity makes "7" match 7.
		update("topup", values("status", status), "topupid = ?", TOP_UP_LOG_URI, String.valueOf(topUpId));
	}

	public void addTransfer(CallLogEntry transfer) {
		insert("transfers", values("transactionid", transfer.transactionId, "number", transfer.number, "amount", transfer.amount,
				"status", transfer.status, "date", transfer.time), MONEY_TRANSFER_URI);
	}

	public void deleteTransfer(int transactionId, int status) {
		// Deletes only when both the id and the status match.
		delete("transfers", "transactionid = ? AND status = ?", MONEY_TRANSFER_URI, String.valueOf(transactionId), String.valueOf(status));
	}

	public void updateTransfer(int transactionId, int status) {
		update("transfers", values("status", status), "transactionid = ?", MONEY_TRANSFER_URI, String.valueOf(transactionId));
	}

	public Cursor getTransferHistory() {
		return getReadableDatabase().query("transfers", null, null, null, null, null, "date DESC");
	}

	public String[] getPendingTransactionIds() {
		// Any status other than 0 and 1 is listed as pending.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT transactionid FROM transfers WHERE status NOT IN (0, 1)", null);
		String[] ids = new String[cursor.getCount()];
		// Ids are read as text, in no set order.
		for (int i = 0; cursor.moveToNext(); i++) {
			ids[i] = cursor.getString(0);
		}
		cursor.close();
		return ids;
	}
}
