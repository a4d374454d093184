package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.ViewStateCallback;

final class DtmfPadOpenListener implements ViewStateCallback
{

final VideoCallFrameActivity activity;

DtmfPadOpenListener(VideoCallFrameActivity activity)
{
	this.activity = activity;
}

@Override
public final void onDtmfPadHidden()
{
	activity.dtmfPadIcon.setImageResource(0x106000d);
	activity.dtmfPadButton.setBackgroundColor(activity.getResources().getColor(0x106000d));
}
}
