package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.DtmfPadCloseCallback;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class DtmfPadCloseListener implements DtmfPadCloseCallback {
	final CallFrameGUIActivity activity;
	DtmfPadCloseListener(CallFrameGUIActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onDtmfPadShown()
	{
		this.activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
	}
}
