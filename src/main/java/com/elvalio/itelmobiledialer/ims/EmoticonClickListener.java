package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class EmoticonClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    EmoticonClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleAttachmentPad(v);
    }
}
