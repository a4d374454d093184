/*
 * Callback for the call screen's DTMF pad: when the pad reports that it has been shown, the
 * activity's handle image switches to the close icon.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.DtmfPadShownCallback;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class DtmfPadCloseListener implements DtmfPadShownCallback {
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
