package com.elvalio.itelmobiledialer.customview;

/**
 * Called by MultiDirectionSlidingDrawer when a handle tap hides its content.
 */
public interface DtmfPadHiddenCallback {
	void onDtmfPadHidden();
}
