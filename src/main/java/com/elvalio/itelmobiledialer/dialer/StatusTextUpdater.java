package com.elvalio.itelmobiledialer.dialer;

final class StatusTextUpdater implements Runnable{
	
	final ITelMobileDialerGUI gui;
	
	private StatusTextUpdater(ITelMobileDialerGUI gui) {
		this.gui= gui;
	}

	StatusTextUpdater(ITelMobileDialerGUI gui, byte ignored) {
		this(gui);
	}
	
	public final void run() {
		if(gui.statusView != null){
			gui.statusView.setText(gui.statusMessage);
		}
	}

}
