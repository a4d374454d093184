/*
 * Loads the top-up log cursor from CallLogDatabase in the background, stores it in the activity's
 * cursor field and returns it. The cursor is registered with the loader against TOP_UP_LOG_URI.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

final class TopUpLogCursorLoader extends AsyncCursorLoader {
	final TopUpLogReportActivity activity;

	TopUpLogCursorLoader(final TopUpLogReportActivity activity,
			final Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final Object loadInBackground() {
		return queryCursor();
	}

	@Override
	public final Cursor queryCursor() {
		try {
			this.activity.cursor = CallLogDatabase.getInstance(getContext())
					.getCursor();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (this.activity.cursor != null) {
			// getCount makes a lazily run query execute now, on the loader's thread.
			this.activity.cursor.getCount();
			registerContentObserver(this.activity.cursor, CallLogDatabase.TOP_UP_LOG_URI);
		}
		return this.activity.cursor;
	}

}
