package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class MoreTabClickListener implements View.OnClickListener {
	final RootActivity activity;
	MoreTabClickListener(RootActivity paramRootActivity)
	{
		this.activity = paramRootActivity;
	}

	@Override
	public final void onClick(View paramView)
	{
		this.activity.openMoreTab();
	}
}
