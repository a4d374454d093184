/*
 * When any dialog button is pressed, opens the Options screen from the dialer, so its result
 * returns to the dialer tagged with request code 1.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

final class OptionsDialogClickListener implements DialogInterface.OnClickListener
{
    final ITelMobileDialerGUI gui;

    OptionsDialogClickListener(ITelMobileDialerGUI gui)
    {
        this.gui = gui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        gui.startActivityForResult(new Intent(gui, com.elvalio.itelmobiledialer.dialer.Options.class), 1);
    }
}
