/*
 * Dialog positive-button handler that calls onDialogButtonClick exactly as the cancel handler
 * does, so both buttons act the same.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class GuiOkClickListener implements DialogInterface.OnClickListener  {
	final ITelMobileDialerGUI gui;
	
	GuiOkClickListener(ITelMobileDialerGUI gui) {
		this.gui= gui;
	}

	public final void onClick(DialogInterface dialog, int which) {
		gui.onDialogButtonClick();
	}
}
