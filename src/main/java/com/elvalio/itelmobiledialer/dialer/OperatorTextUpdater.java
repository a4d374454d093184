/*
 * Runnable that shows the dialer's current operatorName in the operator view when run.
 */
package com.elvalio.itelmobiledialer.dialer;

final class OperatorTextUpdater implements Runnable {
	
	final ITelMobileDialerGUI gui;
	
	OperatorTextUpdater(ITelMobileDialerGUI gui) {
		this.gui= gui;
	}
	
	public final void run() {
		gui.operatorView.setText(gui.operatorName);
	}
}
