package com.elvalio.itelmobiledialer.sms;

/**
 * Plain holder for one top-up; the amount is kept as text.
 */
public class TopUpRecord {
	public int id;
	public String phoneNumber;
	public String amount;
	public int status;
	public long time;
}
