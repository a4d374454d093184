package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Check For Voice toggle (event)
 */
final class CallFrameVoiceToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final CallFrameGUIActivity activity;

    CallFrameVoiceToggleListener(CallFrameGUIActivity callframeguiactivity)
    {
        activity = callframeguiactivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        activity.setSpeaker(flag);
    }
}
