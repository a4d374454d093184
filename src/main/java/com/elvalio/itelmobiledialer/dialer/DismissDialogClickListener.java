/*
 * Dismisses the AlertDialog given at construction whenever the view it is attached to is clicked;
 * nothing else changes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
	final RootActivity activity;
	final AlertDialog dialog;
	DismissDialogClickListener(RootActivity activity, AlertDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view)
	{
		this.dialog.dismiss();
	}
}
