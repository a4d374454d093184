/*
 * Runnable that shows statusMessage in the status view and skips the update while that view has
 * not been looked up yet.
 */
package com.elvalio.itelmobiledialer.dialer;

final class StatusTextUpdater implements Runnable{
	
	final ITelMobileDialerGUI gui;
	
	StatusTextUpdater(ITelMobileDialerGUI gui) {
		this.gui= gui;
	}
	
	public final void run() {
		if(gui.statusView != null){
			gui.statusView.setText(gui.statusMessage);
		}
	}

}
