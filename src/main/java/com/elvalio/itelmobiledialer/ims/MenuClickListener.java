/*
 * Click handler that toggles the activity's options layout on every click, whichever view was
 * clicked.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    MenuClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        activity.toggleOptionsLayout();
    }
}
