package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class DurationDialogClickListener implements DialogInterface.OnClickListener
{
    final ITelMobileDialerGUI gui;

    DurationDialogClickListener(ITelMobileDialerGUI guiactivity)
    {
        gui = guiactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        gui.makeCall(gui.getDialedNumber(), 13);
    }
}
