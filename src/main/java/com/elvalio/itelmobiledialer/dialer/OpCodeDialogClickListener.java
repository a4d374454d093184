package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

final class OpCodeDialogClickListener
  implements DialogInterface.OnClickListener
{
  final EditText opCodeInput;
  final ITelMobileDialerGUI gui;

  OpCodeDialogClickListener(ITelMobileDialerGUI paramITelMobileDialerGUI, EditText paramEditText)
  {
    this.gui = paramITelMobileDialerGUI;
    this.opCodeInput = paramEditText;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int paramInt)
  {
    this.gui.opCode = this.opCodeInput.getText().toString();
    this.gui.preferences.edit().putString("op_code", this.gui.opCode).commit();
    this.gui.onOpCodeChanged();
  }
}
