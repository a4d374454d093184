package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class AutoUpdateCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final RootActivity activity;
	AutoUpdateCheckedListener(RootActivity paramRootActivity)
	{
		this.activity = paramRootActivity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
	{
		this.activity.prefs.edit().putBoolean("check_update_automatically", paramBoolean ^ true).commit();
	}
}
