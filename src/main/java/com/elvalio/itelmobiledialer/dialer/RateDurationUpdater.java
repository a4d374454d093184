package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class RateDurationUpdater implements Runnable
{
    final ITelMobileDialerGUI gui;
    final String rateText;
    final String durationText;

    RateDurationUpdater(ITelMobileDialerGUI guiactivity, String s, String s1)
    {
        gui = guiactivity;
        rateText = s;
        durationText = s1;
    }

    @Override
    public final void run()
    {
        gui.rateView.setText(gui.getString(R.string.rate) + rateText);
        gui.durationView.setText(gui.getString(R.string.duration) + durationText);
    }
}
