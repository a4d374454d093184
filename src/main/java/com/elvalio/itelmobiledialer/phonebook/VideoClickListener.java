package com.elvalio.itelmobiledialer.phonebook;

/**
 * The video button; "startvideocall" starts a call with mode 1.
 */
final class VideoClickListener extends DialerRequestClickListener {
	VideoClickListener(NumberRowAdapter adapter) {
		super(adapter, "startvideocall");
	}
}
