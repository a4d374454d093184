package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

final class MessageHistoryCreateGroupClickListener implements View.OnClickListener {
    final HistoryFragment historyFragment;

    MessageHistoryCreateGroupClickListener(final HistoryFragment paramHistoryFragment) {
        historyFragment = paramHistoryFragment;
    }

    @Override
    public final void onClick(final View paramView) {
        final Intent i = new Intent(historyFragment.getActivity(), IMSPeopleSelectionActivity.class);
        i.putExtra("showgroupname", true);
        historyFragment.startActivityForResult(i, 1001);
    }
}
