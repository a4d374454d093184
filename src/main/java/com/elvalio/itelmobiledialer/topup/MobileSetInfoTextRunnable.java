/*
 * Sets MobileTopUpActivity's info TextView to a fixed text, wrapped as a Runnable so it can be
 * posted to the thread that owns the views.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.TextView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class MobileSetInfoTextRunnable implements Runnable {
    final MobileTopUpActivity activity;
    final CharSequence text;

    MobileSetInfoTextRunnable(MobileTopUpActivity activity, CharSequence text) {
        this.activity = activity;
        this.text = text;
    }

    public final void run() {
        ((TextView) this.activity.findViewById(R.id.info)).setText(this.text);
    }
}
