/*
 * Writes the given rate and duration texts, each after its localized label with no separator, into
 * the dialer's rate and duration views. The texts are fixed at construction, so the runnable can
 * be posted and run later.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class RateDurationUpdater implements Runnable
{
    final ITelMobileDialerGUI gui;
    final String rateText;
    final String durationText;

    RateDurationUpdater(ITelMobileDialerGUI gui, String rateText, String durationText)
    {
        this.gui = gui;
        this.rateText = rateText;
        this.durationText = durationText;
    }

    @Override
    public final void run()
    {
        gui.rateView.setText(gui.getString(R.string.rate) + rateText);
        gui.durationView.setText(gui.getString(R.string.duration) + durationText);
    }
}
