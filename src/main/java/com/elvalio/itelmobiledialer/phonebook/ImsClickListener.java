package com.elvalio.itelmobiledialer.phonebook;

/**
 * The chat button; DialerGuiReceiver maps "startims" to openChat.
 */
final class ImsClickListener extends DialerRequestClickListener {
	ImsClickListener(NumberRowAdapter adapter) {
		super(adapter, "startims");
	}
}
