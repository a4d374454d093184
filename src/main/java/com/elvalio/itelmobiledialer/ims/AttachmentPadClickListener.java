/*
 * Click handler that passes each click, with the clicked view, to the activity's attachment-pad
 * toggle.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class AttachmentPadClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    AttachmentPadClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleAttachmentPad(v);
    }
}
