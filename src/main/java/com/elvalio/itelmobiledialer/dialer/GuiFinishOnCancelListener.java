/*
 * Finishes the dialer activity whenever the dialog it is attached to is cancelled rather than
 * answered with a button.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class GuiFinishOnCancelListener implements DialogInterface.OnCancelListener {

	final ITelMobileDialerGUI gui;
	
	GuiFinishOnCancelListener(ITelMobileDialerGUI gui) {
		this.gui= gui;
	}

	public final void onCancel(DialogInterface dialog) {
		gui.finish();
	}
}
