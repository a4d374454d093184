/*
 * On any button of its dialog, places a call to the number currently dialed on the dialer screen,
 * passing 13 as the call's second argument.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class DurationDialogClickListener implements DialogInterface.OnClickListener
{
    final ITelMobileDialerGUI gui;

    DurationDialogClickListener(ITelMobileDialerGUI gui)
    {
        this.gui = gui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        gui.makeCall(gui.getDialedNumber(), 13);
    }
}
