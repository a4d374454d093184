/*
 * Passes the speaker toggle's checked state straight to the call activity's setSpeaker, so
 * checking the button asks for speaker output and unchecking asks to turn it off.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Check For Speaker toggle (event)
 */
final class CallFrameSpeakerToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final CallFrameGUIActivity activity;

    CallFrameSpeakerToggleListener(CallFrameGUIActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        activity.setSpeaker(isChecked);
    }
}
