/*
 * Puts the chosen list entry, digits only, into the dialer's number field after first clearing it;
 * which is used directly as the index into numberList.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class SimSelectDialogClickListener implements DialogInterface.OnClickListener
{
    final ITelMobileDialerGUI gui;

    SimSelectDialogClickListener(ITelMobileDialerGUI gui)
    {
        this.gui = gui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        gui.updateNumber("");
        gui.updateNumber(gui.numberList.get(which).replaceAll("\\D", ""));
    }
}
