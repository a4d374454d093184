/*
 * Text watcher that swaps the input's action buttons. With empty input the sound button and its
 * label are shown and send is hidden; with any text, send is shown and the sound controls are
 * hidden.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class TypingWatcher implements TextWatcher {
    final SendMessageActivity activity;

    TypingWatcher(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // This runs after every change, so deleting the last character brings the sound controls
        // back at once.
        if (s.length() == 0) {
            activity.soundButton.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.sound_word).setVisibility(View.VISIBLE);
            activity.sendButton.setVisibility(View.GONE);
        } else {
            activity.sendButton.setVisibility(View.VISIBLE);
            activity.soundButton.setVisibility(View.GONE);
            activity.findViewById(R.id.sound_word).setVisibility(View.GONE);
        }
    }
}
