package com.elvalio.itelmobiledialer.customview;

/**
 * Called by MultiDirectionSlidingDrawer when a handle tap shows its content.
 */
public interface DtmfPadShownCallback {
	void onDtmfPadShown();
}
