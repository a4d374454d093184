/*
 * Mirrors a seek bar into the terVoiceGain value held both by the call activity and by the shared
 * STUN info, then redraws the bar's label highlight.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Call frame: Track any changes in the volume seek bar progress
 */
final class CallFrameVoiceGainListener implements SeekBar.OnSeekBarChangeListener
{
    final CallFrameGUIActivity activity;

    CallFrameVoiceGainListener(CallFrameGUIActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Stores progress plus 1, so the lowest gain is 1 and never 0.
        activity.terVoiceGain = progress + 1;
        SIPProvider.getStunInfo().terVoiceGain = progress + 1;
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
