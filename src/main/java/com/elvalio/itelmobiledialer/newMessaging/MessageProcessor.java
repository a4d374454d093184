/*
 * Keeps a queue of SIP instant messages, saved to a private file, and runs as a background thread
 * that resends the pending ones until they are marked successful. Outgoing text and group
 * operations are built by sendMessage and queueGroupMessage. Incoming SIP text goes through
 * handleSipMessage, which parses headers into a Message, matches it to a queued entry by call id,
 * and acts by message type. All three then call enqueue, which saves the queue and interrupts the
 * thread. Each pass of run walks a copy of the queue and hands every unsuccessful message to
 * sipProvider.sendInstantMessage. The thread starts once and stops through stopProcessor.
 */
package com.elvalio.itelmobiledialer.newMessaging;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.elvalio.itelmobiledialer.newMessaging.Message.MessageStatus;
import com.elvalio.itelmobiledialer.newMessaging.Message.MessageType;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MessageProcessor extends Thread
{
	/**
	 * Static, so it is shared by every instance. It starts at 100, is raised when the queue grows
	 * past it, and is set to the remaining count after enqueue trims.
	 */
	private static int queueLimit                    = 100;
	/**
	 * Scratch buffers reused for every header read in handleSipMessage. Each read is preceded by
	 * reset(), so text from an earlier header does not leak into the next.
	 */
	ByteArray          valueBuffer                   = new ByteArray(1400);
	ByteArray          tempBuffer                    = new ByteArray(1400);
	/**
	 * Holds the X-iTelMultiPartIM header value while a multi-part message is handled.
	 */
	private ByteArray       headerBuffer;
	private SIPProvider                 sipProvider;
	/**
	 * Kept in insertion order. enqueue moves a message that is queued again to the end, and run
	 * walks a copy from the end to the front.
	 */
	private List<Message>         messageQueue;
	/**
	 * Collects parts of incoming multi-part messages, keyed by their Timestamp value.
	 */
	private MultiPartBuffer          multiPartBuffer;
	/**
	 * Incremented for each outgoing part or group message. It starts at 0 in each instance and is
	 * not saved with the queue.
	 */
	private int             sequenceNumber;
	/**
	 * A count that enqueue keeps in step with messageQueue by adding or subtracting one for each
	 * add or remove.
	 */
	private int                      queueSize;
	private Context                    context;
	/**
	 * Written under the lock by startProcessor and stopProcessor, and read by the processing
	 * thread, hence volatile.
	 */
	private volatile boolean running                = false;

	public MessageProcessor(final Context context, final SIPProvider sipProvider)
	{
		this.headerBuffer = new ByteArray();
		this.context = context;
		this.multiPartBuffer = new MultiPartBuffer();
		this.sipProvider = sipProvider;
		// Restores the queue that saveQueue wrote. A missing or unreadable file is only printed,
		// which leaves messageQueue null so the step below creates an empty list.
		try
		{
			final ObjectInputStream objectInputStream = new ObjectInputStream(this.context.openFileInput("MSG_QUEUE.txt"));
			this.messageQueue = (List<Message>) objectInputStream.readObject();
			objectInputStream.close();
		} catch (final IOException ex)
		{
			ex.printStackTrace();
		} catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		if (this.messageQueue == null)
		{
			this.messageQueue = Collections.synchronizedList(new ArrayList<Message>());
		}
		this.queueSize = this.messageQueue.size();
		// A restored queue larger than the limit raises the limit to its size, so the limit is
		// never below the count.
		if (this.queueSize > queueLimit)
		{
			queueLimit = this.queueSize;
		}
	}

	/**
	 * Scans a copy of the queue for the call id. A queued match is returned with only its group id
	 * refreshed, and the other arguments are ignored. Otherwise a new Message is built. Empty
	 * groupID or groupName and a null msgStatus leave Message's defaults in place.
	 */
	private Message getOrCreateMessage(final String fromUser, final String toUser, final String fromTag, final String toTag, final String branch, final String callId, final String msgContent, final long timeStamp, final int sequenceNumber, final MessageType messageType, final MessageStatus msgStatus, final String groupID, final String groupName, final String groupMembers)
	{
		Message message;
		final Iterator<Message> iterator = new ArrayList<Message>(this.messageQueue).iterator();
		while (iterator.hasNext())
		{
			message = iterator.next();
			if (message.callID.equals(callId))
			{
				if (groupID.length() != 0)
				{
					message.setGroupId(groupID);
				}
				return message;
			}
		}
		message = new Message();
		message.setCallID(callId);
		message.setFromUser(fromUser);
		message.setFromTag(fromTag);
		message.setMsgContent(msgContent);
		message.setSequenceNumber(sequenceNumber);
		message.setTimeStamp(timeStamp);
		message.setToTag(toTag);
		message.setMsgType(messageType);
		message.setBranch(branch);
		message.setUser(toUser);
		if (groupID.length() != 0)
		{
			message.setGroupId(groupID);
		}
		if (groupName.length() != 0)
		{
			message.setGroupName(groupName);
		}
		message.setGroupMembers(groupMembers);
		if (msgStatus != null)
		{
			message.setMsgStatus(msgStatus);
		}
		return message;
	}

	/**
	 * Joins the current epoch milliseconds with the suffix, so at 1234 ms the suffix "x" gives
	 * "1234x". Two calls in the same millisecond with the same suffix give equal ids.
	 */
	private static String makeCallId(final String suffix)
	{
		return Long.toString(System.currentTimeMillis()) + suffix;
	}

	/**
	 * Replaces any queued message with the same call id and trims successful messages when the
	 * queue is at its limit. It then appends, saves the whole queue and wakes the processing
	 * thread.
	 */
	private void enqueue(final Message message)
	{
		final String callID = message.callID;
		int i = 0;
		int index = -1;
		while (i < this.messageQueue.size())
		{
			if (this.messageQueue.get(i).callID.equals(callID))
			{
				index = i;
				break;
			}
			++i;
		}
		if (index != -1)
		{
			this.messageQueue.remove(index);
			--this.queueSize;
		}
		// Removes messages marked successful, walking from the front, and stops once the count is
		// below 100. Example: the limit is 100, the size is 100 and the first entry is successful.
		// One removal gives 99, the loop breaks and the limit becomes 99. The append below brings
		// the size back to 100 and raises the limit to 100.
		if (this.queueSize >= queueLimit)
		{
			for (int j = 0; j < this.messageQueue.size(); ++j)
			{
				if (this.messageQueue.get(j).isSuccessful)
				{
					this.messageQueue.remove(j);
					--this.queueSize;
					if (this.queueSize < 100)
					{
						break;
					}
				}
			}
			queueLimit = this.queueSize;
		}
		++this.queueSize;
		this.messageQueue.add(message);
		if (this.queueSize > queueLimit)
		{
			queueLimit = this.queueSize;
		}
		// Saved on every enqueue so the constructor can restore the queue after a restart.
		this.saveQueue();
		// Wakes run from either of its sleeps, including the idle one, so the new message is sent
		// on the next pass.
		this.interrupt();
		Log.i("kamal", "bal sal queue size " + queueLimit + " crnt size " + this.queueSize + " exists " + index);
	}

	/**
	 * Cuts content into 425-character parts. For example, 900 characters give 425, 425 and 50, and
	 * the capacity (900+424)/425 = 3. Every part gets its own call id, tags, branch and sequence
	 * number but the same timestamp. Empty content gives an empty list.
	 */
	private List<Message> splitIntoMessages(final String user, final String content, final boolean isGroup)
	{
		// content is sent in parts of at most 425 characters
		final List<String> parts = new ArrayList<String>((content.length() + 425 - 1) / 425);
		for (int i = 0; i < content.length(); i += 425)
		{
			parts.add(content.substring(i, Math.min(content.length(), i + 425)));
		}
		final ArrayList<Message> messages = new ArrayList<Message>();
		final long currentTimeMillis = System.currentTimeMillis();
		int partCount = 0;
		for (final String part : parts)
		{
			final Message msg = new Message();
			// The int is concatenated as text with the phone number before it is incremented
			// below. The first part therefore uses suffix n+phone and carries sequence number n+1,
			// which keeps call ids of parts made in the same millisecond apart.
			msg.setCallID(makeCallId(this.sequenceNumber + this.sipProvider.getPhoneNumber()));
			msg.setFromUser(this.sipProvider.getPhoneNumber());
			final ByteArray fromTag = new ByteArray();
			fromTag.append("111");
			SIPProvider.appendRandomDigits(fromTag);
			msg.setFromTag(fromTag.toString());
			msg.setMsgContent(part);
			msg.setMsgStatus(MessageStatus.IM_SEND_TRYING);
			msg.setMsgType(MessageType.IM_SEND);
			msg.setSequenceNumber(++this.sequenceNumber);
			msg.setTimeStamp(currentTimeMillis);
			msg.setToTag(this.sipProvider.getRemoteTag());
			msg.setUser(user);
			// For group sends the target user string doubles as the group id.
			if (isGroup)
			{
				msg.setGroupId(user);
			}
			final ByteArray branch = new ByteArray();
			branch.append("z9hG4bK21584");
			SIPProvider.appendRandomDigits(branch);
			msg.setBranch(branch.toString());
			// Only split messages are flagged, numbered "1/3", "2/3", "3/3" in the example above.
			// A single part keeps Message's default.
			if (parts.size() > 1)
			{
				msg.multiPart = true;
				msg.multiPartNumber = ++partCount + "/" + parts.size();
			}
			messages.add(msg);
		}
		return messages;
	}

	/**
	 * Overwrites the file with the whole list each time. A write failure is printed and ignored,
	 * and the in-memory queue stays as it was.
	 */
	private void saveQueue()
	{
		try
		{
			final ObjectOutputStream objectOutputStream = new ObjectOutputStream(this.context.openFileOutput("MSG_QUEUE.txt", Context.MODE_PRIVATE));
			objectOutputStream.writeObject(this.messageQueue);
			objectOutputStream.close();
		} catch (final Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * A Java Thread can be started only once, so the NEW check stops a second start from throwing.
	 * After stopProcessor the thread is finished and cannot run again.
	 */
	private synchronized void startProcessor()
	{
		if (!this.running && this.getState() == Thread.State.NEW)
		{
			this.running = true;
			this.start();
			Log.i("kamal", "kamal here startMessageProcessor");
		}
	}

	/**
	 * Parses one SIP message into call id, tags, branch, timestamp, body, users and group headers,
	 * then finds or creates the matching Message and acts on messageType. It returns null for a
	 * 100 Trying or an ACK that matches no queued message, or a 100 Trying for a queued entry
	 * whose type is not IM_SEND. Otherwise it returns the message and makes sure the thread is
	 * running.
	 */
	public final synchronized Message handleSipMessage(final ByteArray sipMessage, final int sequenceNumber, final MessageType messageType, final MessageStatus messageStatus)
	{
		boolean exists = false;
		this.valueBuffer.reset();
		this.tempBuffer.reset();
		sipMessage.getStrValueUptoSlashR("Call-ID: ", this.valueBuffer, 150);
		String callId = this.valueBuffer.toString();
		this.valueBuffer.reset();
		this.tempBuffer.reset();
		sipMessage.getStrValueUptoSlashR("From:", this.valueBuffer, 500);
		// The tag is searched within the already extracted From value, not in the whole message.
		this.valueBuffer.getStrValueUptoSlashR("tag=", this.tempBuffer, 74);
		final String fromTag = this.tempBuffer.toString();
		this.valueBuffer.reset();
		this.tempBuffer.reset();
		sipMessage.getStrValueUptoSlashR("To:", this.valueBuffer, 500);
		this.valueBuffer.getStrValueUptoSlashR("tag=", this.tempBuffer, 74);
		// A To header without a tag gets a generated one: "555" followed by two runs of random
		// digits.
		if (this.tempBuffer.isEmpty())
		{
			this.tempBuffer.append("555");
			SIPProvider.appendRandomDigits(this.tempBuffer);
			SIPProvider.appendRandomDigits(this.tempBuffer);
		}
		final String toTag = this.tempBuffer.toString();
		this.valueBuffer.reset();
		sipMessage.getStrValueUptoSlashR("branch=", this.valueBuffer, 99);
		final String branch = this.valueBuffer.toString();
		this.valueBuffer.reset();
		sipMessage.getStrValueUptoSlashR("Timestamp: ", this.valueBuffer, 150);
		long timeStamp;
		// A missing or unparsable Timestamp falls back to the current time. Because multi-part
		// pieces are grouped by this value, pieces without a shared Timestamp are not joined.
		if (!this.valueBuffer.isEmpty())
		{
			try
			{
				timeStamp = Long.parseLong(this.valueBuffer.toString().trim());
			} catch (final NumberFormatException ex)
			{
				timeStamp = System.currentTimeMillis();
			}
		} else
		{
			timeStamp = System.currentTimeMillis();
		}
		this.tempBuffer.reset();
		sipMessage.getStrValueUptoSlashR("\r\n\r\n", this.tempBuffer, 1000);
		String body;
		try
		{
			// The body after the blank line is decoded as UTF-8, with the platform charset as a
			// fallback.
			body = new String(this.tempBuffer.getBytes(), "UTF-8");
		} catch (final Exception ex)
		{
			body = new String(this.tempBuffer.getBytes());
		}
		this.valueBuffer.reset();
		this.tempBuffer.reset();
		sipMessage.getStrValueUptoSlashR("To: <sip:", this.valueBuffer, 150);
		// Keeps only the text before "@" from the value read after "To: <sip:", which gives the
		// user part.
		this.tempBuffer.append(this.valueBuffer, this.valueBuffer.iTelStrstr("@"));
		final String toUser = this.tempBuffer.toString();
		this.valueBuffer.reset();
		this.tempBuffer.reset();
		sipMessage.getStrValueUptoSlashR("From: <sip:", this.valueBuffer, 150);
		this.tempBuffer.append(this.valueBuffer, this.valueBuffer.iTelStrstr("@"));
		final String fromUser = this.tempBuffer.toString();
		this.valueBuffer.reset();
		sipMessage.getStrValueUptoSlashR("X-GroupID: ", this.valueBuffer, 150);
		final String groupId = this.valueBuffer.toString();
		this.valueBuffer.reset();
		sipMessage.getStrValueUptoSlashR("Subject: ", this.valueBuffer, 150);
		final String subject = this.valueBuffer.toString();
		this.valueBuffer.reset();
		sipMessage.getStrValueUptoSlashR("X-Members: ", this.valueBuffer, 1000);
		final String members = this.valueBuffer.toString();
		// Marks a message whose call id is already queued. This is computed before
		// getOrCreateMessage, which may return that queued entry.
		final Iterator<Message> iterator = new ArrayList<Message>(this.messageQueue).iterator();
		while (iterator.hasNext())
		{
			exists = (iterator.next().callID.equals(callId) || exists);
		}
		final Message message = this.getOrCreateMessage(fromUser, toUser, fromTag, toTag, branch, callId, body, timeStamp, sequenceNumber, messageType, messageStatus, groupId, subject, members);
		switch (messageType)
		{
		case IM_RECEIVE:
			// A retransmitted request is not dispatched again. It is only queued again below so
			// the reply goes out once more.
			if (!exists)
			{
				if (sipMessage.iTelStrstr("X-iTelMultiPartIM: ") != -1)
				{
					this.headerBuffer.reset();
					new ByteArray(sipMessage).getStrValueUptoSlashR("X-iTelMultiPartIM: ", this.headerBuffer, 1000);
					final String partHeader = this.headerBuffer.toString();
					final String[] parts = partHeader.split("/");
					int totalParts = 0;
					int partIndex = 0;
					// A malformed part header leaves the index and total at 0.
					if (parts.length == 2)
					{
						partIndex = Integer.parseInt(parts[0]);
						totalParts = Integer.parseInt(parts[1]);
					}
					// all parts of one message are reported under the call id of the first part
					callId = this.multiPartBuffer.getCallIdOrDefault(callId, timeStamp);
					this.multiPartBuffer.addPart(timeStamp, partIndex, body, callId);
					message.msgContent = this.multiPartBuffer.getFullContent(timeStamp);
					this.multiPartBuffer.removeIfComplete(timeStamp, totalParts);
				}
				Log.i("kamal", "from rafiq vai " + timeStamp + " " + callId);
				this.sipProvider.dispatchMessage(callId, message);
			}
			// Unsuccessful, so run sends the reply on its next pass.
			message.isSuccessful = false;
			this.enqueue(message);
			Log.i("kamal", "kamal noob got message" + message.msgContent + " caller id " + message.callID);
			break;
		case IM_100_TRYING:
			if (!exists)
			{
				return null;
			}
			if (exists && message.msgType != MessageType.IM_SEND)
			{
				return null;
			}
			// The provider hears the 100 status once. After that msgType is IM_100_TRYING, so a
			// repeat only marks the message successful.
			if (message.msgType != MessageType.IM_100_TRYING)
			{
				this.sipProvider.updateStatus(message.callID, (short) 100, message.getGroupId().length() != 0);
			}
			message.msgType = MessageType.IM_100_TRYING;
			// Marking it successful stops run from resending the original request.
			message.isSuccessful = true;
			Log.i("kamal", "kamal noob got " + messageType + " for " + message.msgContent + " caller id " + message.callID);
			break;
		case IM_ACK_RECV:
			message.isSuccessful = true;
			if (!exists)
			{
				return null;
			}
			Log.i("kamal", "kamal noob got ack for " + message.msgContent + " caller id " + message.callID);
			break;
		case IM_404_NOT_FOUND:
			// For group create, subject change, add, remove and query, a 404 only marks the
			// request done. No status is reported and no ack is queued.
			if (message.getMsgStatus() == MessageStatus.IM_GROUP_CREATE)
			{
				if (!message.isSuccessful)
				{
					message.isSuccessful = true;
				}
				break;
			}
			if (message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE)
			{
				if (!message.isSuccessful)
				{
					message.isSuccessful = true;
				}
				break;
			}
			if (message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_ADD)
			{
				if (!message.isSuccessful)
				{
					message.isSuccessful = true;
				}
				break;
			}
			if (message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_REMOVE)
			{
				if (!message.isSuccessful)
				{
					message.isSuccessful = true;
				}
				break;
			}
			if (message.getMsgStatus() == MessageStatus.IM_GROUP_QUERY)
			{
				if (!message.isSuccessful)
				{
					message.isSuccessful = true;
				}
				break;
			}
			// Status is reported only on the first final response. A repeat finds msgType already
			// IM_ACK_SEND and only queues the ack again. Here the ternary always yields 404.
			if (message.msgType != MessageType.IM_ACK_SEND)
			{
				this.sipProvider.updateStatus(message.callID, (messageType == MessageType.IM_200_OK_RECV) ? (short) 200 : (short) 404, message.getGroupId().length() != 0);
			}
			// Turning the entry into an unsuccessful IM_ACK_SEND makes run send an ack once and
			// then mark it successful.
			message.msgType = MessageType.IM_ACK_SEND;
			message.isSuccessful = false;
			this.enqueue(message);
			Log.i("kamal", "kamal noob got " + messageType + " for " + message.msgContent + " caller id " + message.callID);
			break;
		case IM_200_OK_RECV:
			// Each group status runs its provider callback once, guarded by isSuccessful, so a
			// retransmitted 200 does not repeat it.
			if (message.getMsgStatus() == MessageStatus.IM_GROUP_CREATE)
			{
				if (!message.isSuccessful)
				{
					this.sipProvider.notifyGroupCreated(message.getFromUser(), message.getCallID(), message.getGroupId(), message.getGroupName(), message.getGroupMembers(), 1);
					message.isSuccessful = true;
				}
				break;
			}
			if (message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE)
			{
				if (!message.isSuccessful)
				{
					this.sipProvider.handleGroupMessage(message);
					message.isSuccessful = true;
				}
				break;
			}
			if (message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_ADD)
			{
				if (!message.isSuccessful)
				{
					this.sipProvider.handleGroupMembers(message);
					message.isSuccessful = true;
				}
				break;
			}
			if (message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_REMOVE)
			{
				if (!message.isSuccessful)
				{
					this.sipProvider.processGroupUpdate(message);
					message.isSuccessful = true;
				}
				break;
			}
			// Unlike the other group cases, a query is not guarded, so every 200 for it notifies
			// again.
			if (message.getMsgStatus() == MessageStatus.IM_GROUP_QUERY)
			{
				int isCreator = 0;
				this.valueBuffer.reset();
				if (sipMessage.getStrUptoSlashR("X-GroupCreator: ", this.valueBuffer, 150))
				{
					// After forward(16), the rest of X-GroupCreator is compared with this device's
					// number. A match passes isCreator 1, otherwise 0.
					this.valueBuffer.forward(16);
					if (this.valueBuffer.toString().equals(this.sipProvider.getPhoneNumber()))
					{
						isCreator = 1;
					}
				}
				this.sipProvider.notifyOthers(message.getGroupId(), subject, members, isCreator);
				message.isSuccessful = true;
				break;
			}
			if (message.msgType != MessageType.IM_ACK_SEND)
			{
				// Same ack path as for 404, but here the ternary always yields 200.
				this.sipProvider.updateStatus(message.callID, (messageType == MessageType.IM_200_OK_RECV) ? (short) 200 : (short) 404, message.getGroupId().length() != 0);
			}
			message.msgType = MessageType.IM_ACK_SEND;
			message.isSuccessful = false;
			this.enqueue(message);
			Log.i("kamal", "kamal noob got " + messageType + " for " + message.msgContent + " caller id " + message.callID);
			break;
		case IM_GROUP_UPDATE_RECV:
			// Queued unsuccessful so run replies and applies the update.
			message.isSuccessful = false;
			this.enqueue(message);
			break;
		case IM_GROUP_SUBSCRIBE_RECV:
			message.isSuccessful = false;
			this.enqueue(message);
			// A leave request removes the group. Any other subscribe announces the group only the
			// first time its call id is seen, with the name defaulting to "Group" and creator flag
			// 0.
			if (message.getMsgStatus() == MessageStatus.IM_GROUP_LEAVE)
			{
				this.sipProvider.handleGroupRemoval(message);
			} else if (!exists)
			{
				String groupName = "Group";
				if (message.getGroupName().length() != 0)
				{
					groupName = message.getGroupName();
				}
				this.sipProvider.notifyGroupCreated(message.getFromUser(), message.getCallID(), message.getGroupId(), groupName, message.getGroupMembers(), 0);
			}
			break;
		}
		// Paths that return null above skip this call.
		this.startProcessor();
		return message;
	}

	/**
	 * Clears running, interrupts the thread and waits for it to exit, then saves the queue. The
	 * lock is held during the join, and run does not take it. An interrupt of the caller ends the
	 * wait early, but the save still happens.
	 */
	public final synchronized void stopProcessor()
	{
		if (this.running)
		{
			this.running = false;
			this.interrupt();
			try
			{
				this.join();
			} catch (final InterruptedException ex)
			{
			}
			this.saveQueue();
			Log.i("kamal", "kamal here stopMessageProcessor");
		}
	}

	/**
	 * Builds one outgoing group message with a call id suffixed only by the phone number. A null
	 * msgStatus or messageType keeps Message's default.
	 */
	public final synchronized void queueGroupMessage(final String user, final String groupName, final String groupID, final String groupMembers, final MessageStatus msgStatus, final MessageType messageType)
	{
		final int sequenceNumber = ++this.sequenceNumber;
		final Message msg = new Message();
		msg.setCallID(makeCallId(this.sipProvider.getPhoneNumber()));
		msg.setFromUser(this.sipProvider.getPhoneNumber());
		final ByteArray fromTag = new ByteArray();
		fromTag.append("111");
		SIPProvider.appendRandomDigits(fromTag);
		msg.setFromTag(fromTag.toString());
		if (msgStatus != null)
		{
			msg.setMsgStatus(msgStatus);
		}
		if (messageType != null)
		{
			msg.setMsgType(messageType);
		}
		msg.setSequenceNumber(sequenceNumber);
		msg.setTimeStamp(System.currentTimeMillis());
		msg.setToTag(this.sipProvider.getRemoteTag());
		msg.setUser(user);
		msg.setGroupId(groupID);
		msg.setGroupName(groupName);
		msg.setGroupMembers(groupMembers);
		final ByteArray branch = new ByteArray();
		branch.append("z9hG4bK21584");
		SIPProvider.appendRandomDigits(branch);
		msg.setBranch(branch.toString());
		this.enqueue(msg);
		this.startProcessor();
	}

	/**
	 * Requires non-empty content, because the first part is read with get(0). The provider gets a
	 * clone of the first part holding the joined text of every part, which equals content, before
	 * the parts are queued.
	 */
	public final synchronized void sendMessage(final String user, final String content, final boolean isGroup)
	{
		final List<Message> splitIntoMessages = this.splitIntoMessages(user, content, isGroup);
		final StringBuilder sb = new StringBuilder();
		final Iterator<Message> iterator = splitIntoMessages.iterator();
		while (iterator.hasNext())
		{
			sb.append(iterator.next().msgContent);
		}
		final Message whole = (Message) splitIntoMessages.get(0).clone();
		whole.msgContent = sb.toString();
		// stored before it goes out, so that the switch's answer finds the row to update
		this.sipProvider.forwardMessage(whole, content);
		for (final Message message : splitIntoMessages)
		{
			this.enqueue(message);
		}
		this.startProcessor();
	}

	@Override
	public final void run()
	{
		this.running = true;
		// Each pass sends every unsuccessful message, then sleeps briefly if any were pending, or
		// until interrupted if none were.
		while (this.running)
		{
			// Works on a copy, so enqueue can change the list while a pass is running.
			final List<Message> queued = new ArrayList<Message>(this.messageQueue);
			Log.i("kamal", "kamal pro p");
			boolean idle = true;
			for (int i = queued.size() - 1; i >= 0; --i)
			{
				// While the SIP side is not ready, each message waits one second before it is sent
				// anyway.
				if (!SIPProvider.imReady)
				{
					try
					{
						Thread.sleep(DateUtils.SECOND_IN_MILLIS);
					} catch (Exception ex)
					{
						ex.printStackTrace();
						// enqueue() or stopProcessor(): the pass ends, and the sleep below ends at once
						Thread.currentThread().interrupt();
						break;
					}
				}
				final Message message = queued.get(i);
				if (!message.isSuccessful)
				{
					idle = false;
					Log.i("kamal", "kamal pro processesing " + message.msgType + " for " + message.msgContent + " caller id " + message.callID);
					this.sipProvider.sendInstantMessage(message);
					// After sending, the type decides what happens next. IM_SEND,
					// IM_GROUP_SUBSCRIBE_SEND and IM_GROUP_UPDATE_SEND stay unsuccessful and are
					// resent every pass until handleSipMessage marks them. IM_ACK_SEND and
					// IM_GROUP_SUBSCRIBE_RECV are sent once. IM_RECEIVE is sent twice per pass and
					// stays unsuccessful.
					switch (message.msgType)
					{
					case IM_GROUP_SUBSCRIBE_SEND:
						Log.i("kamal", "kamal noob sending " + message.getMsgContent() + " caller id " + message.callID);
						idle = false;
						break;
					case IM_GROUP_SUBSCRIBE_RECV:
						Log.i("kamal", "kamal noob sending ok for " + message.msgContent + " caller id " + message.callID);
						message.isSuccessful = true;
						idle = false;
						break;
					case IM_GROUP_UPDATE_SEND:
						Log.i("kamal", "kamal noob sending ack for " + message.msgContent + " caller id " + message.callID);
						idle = false;
						break;
					// Sent a second time, then the update is applied before the message is marked
					// done. That happens only on this first pass, because isSuccessful is still
					// false.
					case IM_GROUP_UPDATE_RECV:
						this.sipProvider.sendInstantMessage(message);
						if (!message.isSuccessful && message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE)
						{
							this.sipProvider.handleGroupMessage(message);
						}
						if (!message.isSuccessful && message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_ADD)
						{
							this.sipProvider.handleGroupMembers(message);
						} else if (!message.isSuccessful && message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_REMOVE)
						{
							this.sipProvider.processGroupUpdate(message);
							Log.i("kamal", "kamal noob was here " + message.callID);
						}
						Log.i("kamal", "kamal noob sending ack for " + message.msgContent + " caller id " + message.callID);
						message.isSuccessful = true;
						break;
					case IM_SEND:
						Log.i("kamal", "kamal noob sending " + message.getMsgContent() + " caller id " + message.callID);
						idle = false;
						break;
					case IM_ACK_SEND:
						Log.i("kamal", "kamal noob sending ack for " + message.msgContent + " caller id " + message.callID);
						message.isSuccessful = true;
						idle = false;
						break;
					case IM_RECEIVE:
						this.sipProvider.sendInstantMessage(message);
						Log.i("kamal", "kamal noob sending ok for " + message.msgContent + " caller id " + message.callID);
						idle = false;
						break;
					}
				}
			}
			try
			{
				// with nothing pending, sleep until enqueue() interrupts the thread
				if (idle)
				{
					// Integer.MAX_VALUE milliseconds is about 24.8 days, which in effect means
					// until enqueue or stopProcessor interrupts.
					Thread.sleep(Integer.MAX_VALUE);
				} else
				{
					// Pending messages are retried about every 160 ms.
					Thread.sleep(160L);
				}
			} catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
