package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
	final RootActivity activity;
	final AlertDialog dialog;
	DismissDialogClickListener(RootActivity paramRootActivity, AlertDialog paramAlertDialog)
	{
		this.activity = paramRootActivity;
		this.dialog = paramAlertDialog;
	}

	@Override
	public final void onClick(View paramView)
	{
		this.dialog.dismiss();
	}
}
