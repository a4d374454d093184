package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class UpdateClickListener implements View.OnClickListener {
	final RootActivity activity;
	final AlertDialog dialog;

	UpdateClickListener(RootActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// Opens the auto-update URL from the STUN info in whichever app handles ACTION_VIEW, then
		// closes the dialog.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SIPProvider.getStunInfo().autoUpdateUrl.toString())));
		dialog.dismiss();
	}
}
