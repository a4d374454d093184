/*
 * Opens IMSPeopleSelectionActivity with the group-name field shown. It is started from the
 * fragment, so the result with request code 1001 comes back to HistoryFragment.onActivityResult.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

final class MessageHistoryCreateGroupClickListener implements View.OnClickListener {
    final HistoryFragment historyFragment;

    MessageHistoryCreateGroupClickListener(final HistoryFragment fragment) {
        historyFragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(historyFragment.getActivity(), IMSPeopleSelectionActivity.class);
        intent.putExtra("showgroupname", true);
        historyFragment.startActivityForResult(intent, 1001);
    }
}
