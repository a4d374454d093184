package com.elvalio.itelmobiledialer.newMessaging;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.elvalio.itelmobiledialer.newMessaging.Message.MessageStatus;
import com.elvalio.itelmobiledialer.newMessaging.Message.MessageType;

public class MessageTest {

	@Test
	public void unsetHeadersReadAsEmptyText() {
		Message message = new Message();
		// The sum is zero only if every getter gives an empty string; a null from any of them
		// would throw.
		assertEquals(0, message.getGroupId().length() + message.getGroupName().length() + message.getGroupMembers().length()
				+ message.getFromUser().length() + message.getBranch().length());
	}

	@Test
	public void queuedMessageKeepsTypeAndStatusAcrossARestart() throws Exception {
		Message message = new Message();
		message.setCallID("1700000000000880171");
		message.setMsgType(MessageType.IM_GROUP_UPDATE_SEND);
		message.setMsgStatus(MessageStatus.IM_GROUP_UPDATE_ADD);
		message.isSuccessful = true;
		List<Message> queue = new ArrayList<Message>();
		queue.add(message);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The list is written with Java serialization, so Message and its enums must stay
		// serializable with compatible fields.
		new ObjectOutputStream(file).writeObject(queue);
		// The cast is unchecked; the stream only holds what was written just above.
		Message read = ((List<Message>) new ObjectInputStream(new ByteArrayInputStream(file.toByteArray())).readObject()).get(0);
		assertEquals("1700000000000880171", read.getCallID());
		assertEquals(MessageType.IM_GROUP_UPDATE_SEND, read.getMsgType());
		assertEquals(MessageStatus.IM_GROUP_UPDATE_ADD, read.getMsgStatus());
		assertEquals(true, read.isSuccessful);
	}

	@Test
	public void cloneCarriesTheJoinedTextWithoutTouchingTheQueuedPart() {
		Message part = new Message();
		part.setMsgContent("first part");
		part.setMsgStatus(MessageStatus.IM_SEND_TRYING);
		// The clone takes the status along, and replacing its content must leave the original
		// part's text as it was.
		Message whole = (Message) part.clone();
		whole.msgContent = "first part second part";
		assertEquals("first part", part.getMsgContent());
		assertEquals(MessageStatus.IM_SEND_TRYING, whole.getMsgStatus());
	}

	@Test
	public void partsArrivingOutOfOrderAreJoinedInOrderUnderTheFirstCallId() {
		MultiPartBuffer buffer = new MultiPartBuffer();
		Long sent = 1700000000000L;
		// With no part yet for this send time, the given call id is returned.
		assertEquals("call-2", buffer.getCallIdOrDefault("call-2", sent));
		buffer.addPart(sent, 2, "world", "call-2");
		// Once a part is stored, the call id stored with it wins over the one passed.
		assertEquals("call-2", buffer.getCallIdOrDefault("call-1", sent));
		// Part 1 arrives after part 2, yet the joined text follows the part numbers.
		buffer.addPart(sent, 1, "hello ", "call-2");
		assertEquals("hello world", buffer.getFullContent(sent));
		// With the entry for this send time removed, the passed call id is returned again.
		buffer.removeIfComplete(sent, 2);
		assertEquals("call-3", buffer.getCallIdOrDefault("call-3", sent));
	}
}
