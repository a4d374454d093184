package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class CallFrameHoldToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final CallFrameGUIActivity activity;

    CallFrameHoldToggleListener(CallFrameGUIActivity callframeguiactivity)
    {
        activity = callframeguiactivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        activity.setSoundMuted(flag);
    }
}
