/*
 * On any button of its dialog, calls the dialer's currently dialed number, passing 14 where the
 * duration dialog passes 13.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class RateDialogClickListener implements DialogInterface.OnClickListener
{
    final ITelMobileDialerGUI gui;

    RateDialogClickListener(ITelMobileDialerGUI gui)
    {
        this.gui = gui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        gui.makeCall(gui.getDialedNumber(), 14);
    }
}
