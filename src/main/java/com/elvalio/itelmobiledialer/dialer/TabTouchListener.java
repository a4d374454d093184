/*
 * Watches touches on the tab bar. When a touch ends while the previously recorded tab was index 1,
 * it posts a PhoneBookRefreshRunnable.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.MotionEvent;
import android.view.View;

final class TabTouchListener implements View.OnTouchListener {
	final RootActivity activity;
	TabTouchListener(RootActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		// lastTab holds the tab read at the previous touch event, so this tests the tab shown
		// before the switch takes effect.
		if ((event.getAction() == MotionEvent.ACTION_UP) && (this.activity.lastTab == 1))
			this.activity.uiHandler.post(new PhoneBookRefreshRunnable(this));
		this.activity.lastTab = this.activity.tabHost.getCurrentTab();
		// Returning false leaves the event unconsumed, so the tab widget still handles the touch
		// and switches tabs.
		return false;
	}
}
