/*
 * Cancel button handler for the group-name dialog that dismisses it without applying any entered
 * name.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class DialogCancelListener implements View.OnClickListener {
    final ShowDialogClickListener host;
    final ChoiceDialogFragment dialog;

    DialogCancelListener(ShowDialogClickListener host, ChoiceDialogFragment dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
