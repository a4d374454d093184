package com.elvalio.itelmobiledialer.topup;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	final ConfirmTopUpActivity activity;

	ConfirmClickListener(final ConfirmTopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		// Each click starts a new task; repeated clicks are not blocked here.
		new TopUpAmountTask(this).execute();
	}
}
