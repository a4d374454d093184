/*
 * Saves the op code typed into the dialog on the dialer screen and under the op_code preference,
 * then notifies the screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

final class OpCodeDialogClickListener
  implements DialogInterface.OnClickListener
{
  final EditText opCodeInput;
  final ITelMobileDialerGUI gui;

  OpCodeDialogClickListener(ITelMobileDialerGUI gui, EditText opCodeInput)
  {
    this.gui = gui;
    this.opCodeInput = opCodeInput;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {
    this.gui.opCode = this.opCodeInput.getText().toString();
    // commit writes synchronously, so the saved code is stored before onOpCodeChanged runs.
    this.gui.preferences.edit().putString("op_code", this.gui.opCode).commit();
    this.gui.onOpCodeChanged();
  }
}
