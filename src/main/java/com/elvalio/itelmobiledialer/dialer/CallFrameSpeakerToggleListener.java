package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Check For Speaker toggle (event)
 */
final class CallFrameSpeakerToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final CallFrameGUIActivity activity;

    CallFrameSpeakerToggleListener(CallFrameGUIActivity callframeguiactivity)
    {
        activity = callframeguiactivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        activity.setSpeaker(flag);
    }
}
