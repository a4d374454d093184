/*
 * When its dialog is cancelled, for example with the back key, tells the dialer screen to dismiss
 * the managed dialog with id 14.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final ITelMobileDialerGUI gui;

    DialogCancelListener(ITelMobileDialerGUI gui)
    {
        this.gui = gui;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        gui.dismissDialog(14);
    }
}
