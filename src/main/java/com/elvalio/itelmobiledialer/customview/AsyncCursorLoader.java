package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a cursor off the UI thread and owns it. The previous cursor is closed once a new one is
 * delivered.
 */
public abstract class AsyncCursorLoader extends AsyncTaskLoader<Object> {
	/**
	 * Forces a reload when the watched content changes.
	 */
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
	private Cursor cursor;

	public AsyncCursorLoader(Context context) {
		super(context);
	}

	public abstract Cursor queryCursor();

	protected final void registerContentObserver(Cursor cursor, Uri uri) {
		cursor.registerContentObserver(observer);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
	}

	@Override
	public void deliverResult(Object data) {
		// Results that arrive after a reset are closed, not kept.
		if (isReset()) {
			onCanceled(data);
			return;
		}
		Cursor old = cursor;
		cursor = (Cursor) data;
		if (isStarted()) {
			super.deliverResult(data);
		}
		// The old cursor is closed only after the new one is delivered, so the receiver never
		// holds a closed cursor.
		if (old != null && old != data && !old.isClosed()) {
			old.close();
		}
	}

	@Override
	protected void onStartLoading() {
		// A kept cursor is delivered at once. A reload follows only if content changed or there
		// was no cursor.
		if (cursor != null) {
			deliverResult(cursor);
		}
		if (takeContentChanged() || cursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Object data) {
		if (data != null && !((Cursor) data).isClosed()) {
			((Cursor) data).close();
		}
	}

	@Override
	protected void onReset() {
		onStopLoading();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
	}
}
