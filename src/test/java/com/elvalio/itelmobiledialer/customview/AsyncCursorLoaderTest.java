package com.elvalio.itelmobiledialer.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncCursorLoaderTest {
	private static final Uri LOG_URI = Uri.parse("content://com.elvalio.itelmobiledialer.database/calllog");

	static final class LogLoader extends AsyncCursorLoader {
		LogLoader(Context context) {
			super(context);
		}

		@Override
		public Object loadInBackground() {
			return queryCursor();
		}

		@Override
		public Cursor queryCursor() {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
			// This observer is why notifyChange on LOG_URI triggers a reload.
			registerContentObserver(cursor, LOG_URI);
			return cursor;
		}
	}

	private static void awaitDeliveries(List<Cursor> delivered, int count) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 s, then the count must be exact.
		for (int i = 0; i < 500 && delivered.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, delivered.size());
	}

	@Test
	public void aChangeOnTheWatchedUriReloadsAndClosesTheOldCursor() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		final List<Cursor> delivered = new ArrayList<Cursor>();
		LogLoader loader = new LogLoader(context);
		loader.registerListener(0, new Loader.OnLoadCompleteListener<Object>() {
			@Override
			public void onLoadComplete(Loader<Object> l, Object data) {
				delivered.add((Cursor) data);
			}
		});
		loader.startLoading();
		awaitDeliveries(delivered, 1);

		// The change must bring a second delivery and close the first cursor.
		context.getContentResolver().notifyChange(LOG_URI, null);
		awaitDeliveries(delivered, 2);
		assertTrue(delivered.get(0).isClosed());
	}
}
