/*
 * Passes every checked-state change of its compound button to the call activity's setMute, so the
 * button's checked state is the mute request.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class CallFrameToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final CallFrameGUIActivity activity;

    CallFrameToggleListener(CallFrameGUIActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        activity.setMute(isChecked);
    }
}
