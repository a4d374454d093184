/*
 * Forwards each checked-state change of the sound toggle to the activity's setSoundMuted
 * unchanged, so a checked button means sound muted.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class CallFrameSoundToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final CallFrameGUIActivity activity;

    CallFrameSoundToggleListener(CallFrameGUIActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        activity.setSoundMuted(isChecked);
    }
}
