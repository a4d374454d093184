package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class SimSelectDialogClickListener implements DialogInterface.OnClickListener
{
    final ITelMobileDialerGUI gui;

    SimSelectDialogClickListener(ITelMobileDialerGUI guiactivity)
    {
        gui = guiactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        gui.updateNumber("");
        gui.updateNumber(((String)gui.numberList.get(i)).replaceAll("\\D", ""));
    }
}
