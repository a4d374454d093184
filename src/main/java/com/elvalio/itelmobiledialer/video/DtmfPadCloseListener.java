/*
 * Called when the custom DTMF pad becomes visible; it switches the activity's pad button to a
 * close icon over a pressed background, so the button reads as the control that hides the pad.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.DtmfPadShownCallback;

final class DtmfPadCloseListener implements DtmfPadShownCallback
{

final VideoCallFrameActivity activity;

DtmfPadCloseListener(VideoCallFrameActivity activity)
{
	this.activity = activity;
}

@Override
public final void onDtmfPadShown()
{
	activity.dtmfPadIcon.setImageResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.ic_callframe_dtmfpad_close);
	activity.dtmfPadButton.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.btn_rec_pressed);
}
}
