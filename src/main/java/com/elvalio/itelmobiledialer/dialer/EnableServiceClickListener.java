package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.service.DialerService;

final class EnableServiceClickListener  implements DialogInterface.OnClickListener
{
	final RootActivity activity;

	EnableServiceClickListener(RootActivity paramRootActivity)
	{
		this.activity = paramRootActivity;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		DialerService.registrationActive = true;
		this.activity.restartSipProvider();
	}
}
