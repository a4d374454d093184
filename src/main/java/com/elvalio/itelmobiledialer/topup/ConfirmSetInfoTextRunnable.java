/*
 * Sets ConfirmTopUpActivity's info TextView to a fixed text, wrapped as a Runnable so background
 * code can post the change to the thread that owns the views.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.TextView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class ConfirmSetInfoTextRunnable implements Runnable {
    final ConfirmTopUpActivity activity;
    final CharSequence text;

    ConfirmSetInfoTextRunnable(ConfirmTopUpActivity activity, CharSequence text) {
        this.activity = activity;
        this.text = text;
    }

    public final void run() {
        ((TextView) this.activity.findViewById(R.id.info)).setText(this.text);
    }
}
