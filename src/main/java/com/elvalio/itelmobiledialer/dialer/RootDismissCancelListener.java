package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class RootDismissCancelListener implements DialogInterface.OnCancelListener
{
	final RootActivity activity;

	RootDismissCancelListener(RootActivity paramRootActivity)
	{
		this.activity = paramRootActivity;
	}

	@Override
	public final void onCancel(DialogInterface paramDialogInterface)
	{
		this.activity.exitApp();
	}
}
