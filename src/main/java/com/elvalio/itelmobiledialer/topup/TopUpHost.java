package com.elvalio.itelmobiledialer.topup;

import android.view.View;

final class TopUpHost implements View.OnClickListener {
	final ConfirmTopUpActivity activity;

	TopUpHost(final ConfirmTopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		new TopUpAmountTask(this).execute();
	}
}
