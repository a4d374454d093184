/*
 * Keeps the orgVoiceGain value on the call activity and in the shared STUN info in step with a
 * seek bar, and refreshes that bar's label highlight; touch start and stop are ignored.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class CallFrameOrgVoiceGainListener implements SeekBar.OnSeekBarChangeListener
{
    final CallFrameGUIActivity activity;

    CallFrameOrgVoiceGainListener(CallFrameGUIActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress is zero-based but gain starts at 1, so progress 0 gives gain 1 and progress 4
        // gives 5.
        activity.orgVoiceGain = progress + 1;
        SIPProvider.getStunInfo().orgVoiceGain = progress + 1;
        activity.clearControlLabel(seekBar);
        activity.highlightControlLabel(seekBar, progress + 1);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
