package com.elvalio.itelmobiledialer.dialer;

final class CallButtonEnabler implements Runnable{
	
	final  ITelMobileDialerGUI gui;
	
	private CallButtonEnabler(ITelMobileDialerGUI gui) {
		this.gui= gui;
	}

	CallButtonEnabler(ITelMobileDialerGUI gui, byte ignored) {
		this(gui);
	}
	
	boolean enabled;
	
	public final void run() {
		gui.callButton.setEnabled(enabled);	
	}
}
