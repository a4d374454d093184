/*
 * Calls the dialer screen's onOpCodeCancelled when the op code dialog is cancelled rather than
 * confirmed; the dialog handle itself is not used.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class OpCodeCancelListener
  implements DialogInterface.OnCancelListener
{
  final ITelMobileDialerGUI gui;

  OpCodeCancelListener(ITelMobileDialerGUI gui)
  {
    this.gui = gui;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    this.gui.onOpCodeCancelled();
  }
}
