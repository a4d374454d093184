package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenOptionsClickListener implements DialogInterface.OnClickListener {
	final RootActivity activity;
	OpenOptionsClickListener(RootActivity paramRootActivity)
	{
		this.activity = paramRootActivity;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		this.activity.startActivityForResult(new Intent(this.activity, Options.class), 100010);
	}
}
