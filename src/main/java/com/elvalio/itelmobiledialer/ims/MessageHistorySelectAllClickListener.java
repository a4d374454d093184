/*
 * Handles the select-all checkbox in HistoryFragment's selection mode. Checking it walks the whole
 * cursor and adds each row's groupid to selectedGroupIds, or its number to selectedNumbers when
 * groupid is null. Unchecking it empties both lists, and the rows are redrawn either way.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class MessageHistorySelectAllClickListener implements View.OnClickListener {
    final HistoryFragment historyFragment;

    MessageHistorySelectAllClickListener(HistoryFragment fragment) {
        historyFragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (historyFragment.selectAllCheckBox.isChecked()) {
            historyFragment.selectAllCheckBox.setChecked(true);
            historyFragment.cursor.moveToFirst();
            // Clearing first means checking again does not add duplicates.
            historyFragment.selectedNumbers.clear();
            historyFragment.selectedGroupIds.clear();
            // Loops cursorCount times from the first row, then rewinds to the first row. Example:
            // rows (groupid 7) and (number 555, groupid null) give selectedGroupIds [7] and
            // selectedNumbers [555].
            for (int i = 0; i < historyFragment.cursorCount; i++) {
                if (historyFragment.cursor.getString(historyFragment.cursor.getColumnIndex("groupid")) != null) {
                    historyFragment.selectedGroupIds.add(historyFragment.cursor.getString(historyFragment.cursor.getColumnIndex("groupid")));
                } else {
                    historyFragment.selectedNumbers.add(historyFragment.cursor.getString(historyFragment.cursor.getColumnIndex("number")));
                }
                historyFragment.cursor.moveToNext();
            }
            historyFragment.cursor.moveToFirst();
        } else {
            historyFragment.selectAllCheckBox.setChecked(false);
            historyFragment.selectedNumbers.clear();
            historyFragment.selectedGroupIds.clear();
        }
        historyFragment.historyAdapter.notifyDataSetChanged();
    }
}
