package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.OnPanelOpenedListener;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class DtmfPadCloseListener implements OnPanelOpenedListener {
	final CallFrameGUIActivity activity;
	DtmfPadCloseListener(CallFrameGUIActivity paramCallFrameGUIActivity)
	{
		this.activity = paramCallFrameGUIActivity;
	}

	@Override
	public final void onPanelOpened()
	{
		this.activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
	}
}
