/*
 * OK button handler for the group-name dialog that passes the entered name to the host's activity,
 * then dismisses the dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class DialogConfirmListener implements View.OnClickListener {
    final ShowDialogClickListener host;
    final ChoiceDialogFragment dialog;

    DialogConfirmListener(ShowDialogClickListener host, ChoiceDialogFragment dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The name is null only before the dialog view exists; an empty field still yields the
        // fallback name.
        if(dialog.getGroupName() != null){
            host.activity.changeGroupName(dialog.getGroupName());
        }
        dialog.dismiss();
    }
}
