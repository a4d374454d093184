/*
 * Dialog negative-button handler that passes the click to the dialer activity's
 * onDialogButtonClick, the same call the OK handler makes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class GuiCancelClickListener implements DialogInterface.OnClickListener {
	final ITelMobileDialerGUI gui;

	GuiCancelClickListener(final ITelMobileDialerGUI gui) {
		this.gui = gui;
	}

	public final void onClick(DialogInterface dialog, int which) {
		gui.onDialogButtonClick();
	}
}
