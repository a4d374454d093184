package com.elvalio.itelmobiledialer.dialer;

final class OperatorTextUpdater implements Runnable {
	
	final ITelMobileDialerGUI gui;
	
	private OperatorTextUpdater(ITelMobileDialerGUI gui) {
		this.gui= gui;
	}

	OperatorTextUpdater(ITelMobileDialerGUI gui, byte ignored) {
		this(gui);
	}
	
	public final void run() {
		gui.operatorView.setText(gui.operatorName);
	}
}
