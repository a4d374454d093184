package com.elvalio.itelmobiledialer.topup;

import android.widget.TextView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class MobileSetInfoTextRunnable implements Runnable {
    final MobileTopUpActivity activity;
    final CharSequence text;

    MobileSetInfoTextRunnable(MobileTopUpActivity mobileTopUpActivity, CharSequence charSequence) {
        this.activity = mobileTopUpActivity;
        this.text = charSequence;
    }

    public final void run() {
        ((TextView) this.activity.findViewById(R.id.info)).setText(this.text);
    }
}
