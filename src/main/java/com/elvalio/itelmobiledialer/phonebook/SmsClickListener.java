package com.elvalio.itelmobiledialer.phonebook;

/**
 * The SMS button; DialerGuiReceiver maps "startsms" to openSms.
 */
final class SmsClickListener extends DialerRequestClickListener {
	SmsClickListener(NumberRowAdapter adapter) {
		super(adapter, "startsms");
	}
}
