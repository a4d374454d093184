package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class RateDialogClickListener implements DialogInterface.OnClickListener
{
    final ITelMobileDialerGUI gui;

    RateDialogClickListener(ITelMobileDialerGUI guiactivity)
    {
        gui = guiactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        gui.makeCall(gui.getDialedNumber(), 14);
    }
}
