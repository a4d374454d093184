package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

final class InputWatcher implements TextWatcher {
	final RateActivity activity;

	InputWatcher(RateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		if (s.length() == 0)
			activity.outputView.setText("");
		else
			ITelMobileDialerGUI.lookupRate(activity, s.toString());
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
