package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	final RootActivity activity;
	FinishOnClickListener(RootActivity paramRootActivity)
	{
		this.activity = paramRootActivity;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		this.activity.finish();
	}
}
