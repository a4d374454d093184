package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final ITelMobileDialerGUI gui;

    DialogCancelListener(ITelMobileDialerGUI guiactivity)
    {
        gui = guiactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        gui.dismissDialog(14);
    }
}
