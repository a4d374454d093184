package com.elvalio.itelmobiledialer.sms;

/**
 * Plain holder for one message; fields stay null or zero until assigned.
 */
public class MessageRecord {
	public long timestamp;
	public String number;
	public String name;
	public String groupId;
	public String content;
	public String callId;
	public int readStatus;
	public int messageType;
	public int type;
	public int deliveryStatus;
}
