package com.elvalio.itelmobiledialer.newMessaging;

import java.io.Serializable;

/**
 * One instant message or group event. It is serializable and cloneable.
 */
public final class Message implements Serializable, Cloneable {
	/**
	 * Fixed id, so serialized messages stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public enum MessageType {
		IM_SEND, IM_ACK_SEND, IM_GROUP_SUBSCRIBE_SEND, IM_GROUP_UPDATE_SEND, IM_GROUP_INFO_SEND, IM_RECEIVE,
		IM_GROUP_SUBSCRIBE_RECV, IM_GROUP_UPDATE_RECV, IM_100_TRYING, IM_200_OK_RECV, IM_404_NOT_FOUND, IM_ACK_RECV
	}

	public enum MessageStatus {
		IM_SEND_TRYING, IM_GROUP_CREATE, IM_GROUP_LEAVE, IM_GROUP_UPDATE_ADD, IM_GROUP_UPDATE_REMOVE,
		IM_GROUP_UPDATE_SUBJECT_CHANGE, IM_GROUP_QUERY
	}

	/**
	 * String fields start empty rather than null. msgType and msgStatus stay null until set.
	 */
	String callID = "";
	String msgContent = "";
	MessageType msgType;
	boolean isSuccessful;
	boolean multiPart;
	String multiPartNumber = "";
	private MessageStatus msgStatus;
	private String fromUser = "";
	private String fromTag = "";
	private String toTag = "";
	private String user = "";
	private String branch = "";
	private String groupId = "";
	private String groupName = "";
	private String groupMembers = "";
	private int sequenceNumber;
	private long timeStamp;

	/**
	 * Shallow copy. Every field is a string, enum or primitive, so the copy shares nothing that
	 * can change.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	public String getCallID() {
		return callID;
	}

	public void setCallID(String callID) {
		this.callID = callID;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public MessageType getMsgType() {
		return msgType;
	}

	public void setMsgType(MessageType msgType) {
		this.msgType = msgType;
	}

	public MessageStatus getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(MessageStatus msgStatus) {
		this.msgStatus = msgStatus;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getFromTag() {
		return fromTag;
	}

	public void setFromTag(String fromTag) {
		this.fromTag = fromTag;
	}

	public String getToTag() {
		return toTag;
	}

	public void setToTag(String toTag) {
		this.toTag = toTag;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupMembers() {
		return groupMembers;
	}

	public void setGroupMembers(String groupMembers) {
		this.groupMembers = groupMembers;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * multiPart and multiPartNumber have no setters. Only code in this package can set them.
	 */
	public boolean isMultiPart() {
		return multiPart;
	}

	public String getMultiPartNumber() {
		return multiPartNumber;
	}
}
