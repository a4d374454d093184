/*
 * Asks the top-up server for the status of the activity's stored top-up IDs, connecting the engine
 * first if needed. Before it runs, any earlier shared progress dialog is dismissed and a new
 * cancelable one is shown. After a request is sent, that dialog is left open. The background step
 * dismisses it itself only when there are no IDs or no connection, and in the second case it also
 * posts a failure toast to the activity's handler.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class CheckTopUpStatusTask extends AsyncTask {
	final TopUpLogReportActivity activity;

	CheckTopUpStatusTask(final TopUpLogReportActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		if (!this.activity.engine.isConnected()) {
			this.activity.engine.connect();
		}
		if (this.activity.engine.isConnected()) {
			if (this.activity.topUpIds.length > 0) {
				TopUpProtocol.sendCheckTopupStatusRequest(
						this.activity.engine.getSocket(), this.activity.topUpIds,
						TopUpEngine.username);
			} else {
				TopUpEngine.progressDialog.dismiss();
			}
		} else {
			TopUpEngine.progressDialog.dismiss();
			this.activity.handler.post(new UpdateFailedToast(this));
		}
		return null;
	}

	@Override
	protected final void onPreExecute() {
		TopUpEngine.progressDialog.dismiss();
		TopUpEngine.progressDialog = ProgressDialog.show(this.activity,
				this.activity.getString(R.string.getting_data),
				this.activity.getString(R.string.please_wait));
		TopUpEngine.progressDialog.setCancelable(true);
	}
}
