/*
 * Runnable that copies its enabled flag onto the dialer's call button when run, so enabled must be
 * set before run executes.
 */
package com.elvalio.itelmobiledialer.dialer;

final class CallButtonEnabler implements Runnable{
	
	final  ITelMobileDialerGUI gui;
	
	CallButtonEnabler(ITelMobileDialerGUI gui) {
		this.gui= gui;
	}
	
	boolean enabled;
	
	public final void run() {
		gui.callButton.setEnabled(enabled);	
	}
}
