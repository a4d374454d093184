package com.elvalio.itelmobiledialer.customview;

// called by MultiDirectionSlidingDrawer when the drawer has closed
public interface OnPanelOpenedListener {
	void onPanelOpened();
}
