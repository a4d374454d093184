/*
 * Writes the check_update_automatically preference each time the attached compound button is
 * toggled.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class AutoUpdateCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final RootActivity activity;
	AutoUpdateCheckedListener(RootActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Stores the opposite of the checked state: a checked button saves false and an unchecked
		// one saves true. commit writes synchronously.
		this.activity.prefs.edit().putBoolean("check_update_automatically", isChecked ^ true).commit();
	}
}
