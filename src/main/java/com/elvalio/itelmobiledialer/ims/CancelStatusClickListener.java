/*
 * Negative-button handler for the status-note dialog; it changes nothing, and the dialog still
 * closes on the button press.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class CancelStatusClickListener implements OnClickListener {
	final StatusFragment fragment;
	CancelStatusClickListener(StatusFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

	}
}
