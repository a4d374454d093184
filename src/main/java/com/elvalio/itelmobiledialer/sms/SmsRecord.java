package com.elvalio.itelmobiledialer.sms;

/**
 * Plain holder for one SMS; fields stay null or zero until assigned.
 */
public class SmsRecord {
	public String number;
	public long time;
	public String content;
	public int status;
	public String recipient;
}
