package com.elvalio.itelmobiledialer.sms;

public class CallLogEntry {
	public String number;
	public long time;
	public int type;
	public long duration;
	public boolean answered;
	public int transactionId;
	public String amount;
	public int status;

	public CallLogEntry() {
	}

	/**
	 * Top-up style entry; type, duration and answered keep their defaults of 0, 0 and false.
	 */
	public CallLogEntry(int transactionId, String number, String amount, int status, long time) {
		this.transactionId = transactionId;
		this.number = number;
		this.amount = amount;
		this.status = status;
		this.time = time;
	}
}
