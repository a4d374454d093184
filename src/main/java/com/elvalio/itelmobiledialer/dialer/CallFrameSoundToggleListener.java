package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class CallFrameSoundToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final CallFrameGUIActivity activity;

    CallFrameSoundToggleListener(CallFrameGUIActivity callframeguiactivity)
    {
        activity = callframeguiactivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        activity.setSoundMuted(flag);
    }
}
