package com.elvalio.itelmobiledialer.customview;

// called by MultiDirectionSlidingDrawer when the drawer has opened
public interface ViewStateCallback {
	void onViewStateChanged();
}
