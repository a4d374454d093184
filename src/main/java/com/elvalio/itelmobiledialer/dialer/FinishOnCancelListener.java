package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
	final RootActivity activity;
	FinishOnCancelListener(RootActivity paramRootActivity)
	{
		this.activity = paramRootActivity;
	}

	@Override
	public final void onCancel(DialogInterface paramDialogInterface)
	{
		this.activity.finish();
	}
}
