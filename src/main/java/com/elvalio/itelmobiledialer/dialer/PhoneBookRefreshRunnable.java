/*
 * Runnable, posted by TabTouchListener, that closes the phone book's details options when the
 * phone book is the tab's current activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;

final class PhoneBookRefreshRunnable implements Runnable {
	final TabTouchListener listener;
	PhoneBookRefreshRunnable(TabTouchListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void run()
	{
		// The instanceof test guards the cast. When any other activity is current, nothing
		// happens.
		if ((this.listener.activity.getCurrentActivity() instanceof PhoneBookContainerActivity))
			((PhoneBookContainerActivity)this.listener.activity.getCurrentActivity()).dismissDetailsOptions();
	}
}
