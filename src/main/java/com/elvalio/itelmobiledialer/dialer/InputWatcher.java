package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class InputWatcher implements TextWatcher {
	final RateActivity activity;

	InputWatcher(RateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// An empty field clears the rate. Otherwise every edit sends a lookup (what 3), but only
		// when RATE is on and registered.
		if (s.length() == 0)
			activity.outputView.setText("");
		else if (SIPProvider.getStunInfo().RATE && SIPProvider.registered)
			ITelMobileDialerGUI.sendToService(activity.serviceClient, s.toString(), 3);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
