/*
 * Called when the DTMF pad is hidden; it clears the pad button's icon and background to
 * transparent, undoing what the shown-callback set.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.DtmfPadHiddenCallback;

final class DtmfPadOpenListener implements DtmfPadHiddenCallback
{

final VideoCallFrameActivity activity;

DtmfPadOpenListener(VideoCallFrameActivity activity)
{
	this.activity = activity;
}

@Override
public final void onDtmfPadHidden()
{
	activity.dtmfPadIcon.setImageResource(android.R.color.transparent);
	activity.dtmfPadButton.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
}
}
