/*
 * Loads the transfer history cursor off the UI thread for TransferHistoryFragment. A query
 * SQLException is printed and yields null, which the fragment then receives as the loader data.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

final class TransferHistoryLoader extends AsyncCursorLoader {

	final TransferHistoryFragment fragment;

	TransferHistoryLoader(TransferHistoryFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	public final Object loadInBackground() {
		return queryCursor();
	}

	public final Cursor queryCursor() {
		Cursor cursor;
		try {
			cursor = CallLogDatabase.getInstance(fragment.getActivity()).getTransferHistory();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			cursor = null;
		}
		if (cursor != null) {
			// Counting rows makes the cursor run its query here on the background thread rather
			// than later on the UI thread.
			cursor.getCount();
			registerContentObserver(cursor, CallLogDatabase.MONEY_TRANSFER_URI);
		}
		return cursor;
	}
}
