/*
 * Connects the engine if it is not connected, then opens MobileTopUpActivity from the background
 * step. If no connection is made, the shared progress dialog is dismissed and a connection-closed
 * toast is posted to the activity's handler.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.Intent;
import android.os.AsyncTask;

final class TopUpOpenTask extends AsyncTask {
	final TopUpLogReportActivity activity;

	TopUpOpenTask(final TopUpLogReportActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		if (!this.activity.engine.isConnected()) {
			this.activity.engine.connect();
		}
		if (this.activity.engine.isConnected()) {
			final Intent topUpIntent = new Intent(this.activity,
					MobileTopUpActivity.class);
			this.activity.startActivity(topUpIntent);
		} else {
			TopUpEngine.progressDialog.dismiss();
			this.activity.handler.post(new ConnectionClosedToast(this));
		}
		return null;
	}
}
