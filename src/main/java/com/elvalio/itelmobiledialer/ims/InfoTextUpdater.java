/*
 * Runnable that writes the given text into the activity's info text view when run. Because it
 * changes a view, it has to run on the UI thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.TextView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class InfoTextUpdater implements Runnable {
    final SendMessageActivity activity;
    final CharSequence text;

    InfoTextUpdater(SendMessageActivity activity, CharSequence text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        ((TextView) activity.findViewById(R.id.info)).setText(text);
    }
}
