package com.elvalio.itelmobiledialer.customview;

public interface DtmfPadCloseCallback {
	void onDtmfPadShown();
}
