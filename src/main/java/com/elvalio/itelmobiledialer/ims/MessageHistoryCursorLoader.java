/*
 * Background loader for HistoryFragment. It reads the current search text and queries either the
 * full message history or a search. It stores the cursor and its row count in the fragment and
 * registers the cursor against CallLogDatabase.MESSAGE_URI.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

final class MessageHistoryCursorLoader extends AsyncCursorLoader {
    final HistoryFragment historyFragment;

    MessageHistoryCursorLoader(final HistoryFragment fragment, final Context context) {
        super(context);
        historyFragment = fragment;
    }

    @Override
    public final Object loadInBackground() {
        return queryCursor();
    }

    @Override
    public final Cursor queryCursor() {
        try {
            if (historyFragment.searchEditText != null) {
                historyFragment.searchText = historyFragment.searchEditText.getText().toString();
            }
            // Null or empty search text means the full history; for example "ann" runs
            // searchMessageHistory("ann") instead.
            if ((historyFragment.searchText == null) || (historyFragment.searchText.equals(""))) {
                historyFragment.cursor = CallLogDatabase.getInstance(historyFragment.getActivity()).getMessageHistory();
            } else {
                historyFragment.cursor = CallLogDatabase.getInstance(historyFragment.getActivity()).searchMessageHistory(historyFragment.searchText);
            }
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        // cursorCount is set here, before onLoadFinished compares it with the previous count.
        if (historyFragment.cursor != null) {
            historyFragment.cursorCount = historyFragment.cursor.getCount();
            registerContentObserver(historyFragment.cursor, CallLogDatabase.MESSAGE_URI);
        }
        return historyFragment.cursor;
    }
}
