package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class CallFrameOrgVoiceGainListener implements SeekBar.OnSeekBarChangeListener
{
    final CallFrameGUIActivity activity;

    CallFrameOrgVoiceGainListener(CallFrameGUIActivity callframeguiactivity)
    {
        activity = callframeguiactivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean flag)
    {
        activity.orgVoiceGain = i + 1;
        SIPProvider.getStunInfo().orgVoiceGain = i + 1;
        activity.clearControlLabel(seekBar);
        activity.highlightControlLabel(seekBar, i + 1);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
