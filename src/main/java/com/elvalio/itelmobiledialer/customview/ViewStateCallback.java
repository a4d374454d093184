package com.elvalio.itelmobiledialer.customview;

public interface ViewStateCallback {
	void onDtmfPadHidden();
}
