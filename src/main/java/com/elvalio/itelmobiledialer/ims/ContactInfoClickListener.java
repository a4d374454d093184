/*
 * On click, hides the activity's options layout and opens the members dialog. In a group chat it
 * shows the group's participants; otherwise it shows a one-element array holding the peer number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class ContactInfoClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    ContactInfoClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.optionsLayout.setVisibility(View.GONE);
        if (SendMessageActivity.isGroupChat) {
            activity.showGroupMembersDialog(activity.participants);
        } else {
            String[] strings = new String[1];
            strings[0] = SendMessageActivity.peerNumber;
            activity.showGroupMembersDialog(strings);
        }
    }
}
