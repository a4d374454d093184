/*
 * Keeps the rate and duration labels in step with the dialed number: after each edit it clears
 * both labels when the number is empty, otherwise it asks the dialer to look up the rate for the
 * new number.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

final class NumberTextWatcher implements TextWatcher {
	
	final LayoutInitializer initializer;
	
	NumberTextWatcher(LayoutInitializer initializer) {
		this.initializer= initializer;
	}
	
	public final void afterTextChanged(Editable s) {
		if(initializer.gui.getDialedNumber().length()==0){
			initializer.gui.rateView.setText("");
			initializer.gui.durationView.setText("");
		}
		else{
			ITelMobileDialerGUI.lookupRate(initializer.gui, initializer.gui.getDialedNumber());
		}
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {}
}
