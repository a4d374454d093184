package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class SoundClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    SoundClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleAttachmentPad(v);
    }
}
