package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

final class OptionsDialogClickListener implements DialogInterface.OnClickListener
{
    final ITelMobileDialerGUI gui;

    OptionsDialogClickListener(ITelMobileDialerGUI guiactivity)
    {
        gui = guiactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        gui.startActivityForResult(new Intent(gui, com.elvalio.itelmobiledialer.dialer.Options.class), 1);
    }
}
