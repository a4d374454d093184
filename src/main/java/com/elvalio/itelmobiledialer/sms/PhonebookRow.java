package com.elvalio.itelmobiledialer.sms;

/**
 * Plain holder for one phonebook number and its type label.
 */
public class PhonebookRow {
	public String number;
	public CharSequence type;
	public int rowFlag;
}
