package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Forwards taps on the More tab to RootActivity.openMoreTab.
 */
final class MoreTabClickListener implements View.OnClickListener {
	final RootActivity activity;
	MoreTabClickListener(RootActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		this.activity.openMoreTab();
	}
}
