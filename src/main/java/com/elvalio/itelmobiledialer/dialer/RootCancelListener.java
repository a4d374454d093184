package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class RootCancelListener implements DialogInterface.OnCancelListener {
	final RootActivity activity;
	RootCancelListener(RootActivity paramRootActivity)
	{
		this.activity = paramRootActivity;
	}

	@Override
	public final void onCancel(DialogInterface paramDialogInterface)
	{
		this.activity.exitApp();
	}
}
