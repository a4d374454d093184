/*
 * Sends a top-up request for the number and amount chosen in the activity, connecting the engine
 * first if needed. Before it runs, the shared progress dialog is replaced by a cancelable one. If
 * no connection is made, that dialog is dismissed and a not-connected toast is posted to the
 * activity's handler.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class TopUpAmountTask extends AsyncTask {

	final ConfirmClickListener clickListener;

	TopUpAmountTask(final ConfirmClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		if (!this.clickListener.activity.engine.isConnected()) {
			this.clickListener.activity.engine.connect();
		}
		if (this.clickListener.activity.engine.isConnected()) {
			// operatorIndex picks an entry in the engine's operator list, and that entry's code,
			// not the index, is sent as the operator ID.
			final int operatorId = ((OperatorItem) this.clickListener.activity.engine.operatorList.operators
					.get(this.clickListener.activity.operatorIndex)).getCode();
			// The last argument is the raw concatenation of challenge, username and password.
			// sendDialerTopupRequest hashes it with MD5 before sending.
			TopUpProtocol.sendDialerTopupRequest(
					this.clickListener.activity.engine.getSocket(), operatorId,
					this.clickListener.activity.mobileNumber,
					this.clickListener.activity.engine.amountList.topUpAmount, TopUpEngine.username,
					this.clickListener.activity.engine.topUpCountries.challenge
							+ TopUpEngine.username + TopUpEngine.password);
		} else {
			TopUpEngine.progressDialog.dismiss();
			this.clickListener.activity.handler.post(new NotConnectedToast(this));
		}
		return null;
	}

	@Override
	protected final void onPreExecute() {
		TopUpEngine.progressDialog.dismiss();
		TopUpEngine.progressDialog = ProgressDialog.show(this.clickListener.activity,
				"", this.clickListener.activity.getString(R.string.please_wait));
		TopUpEngine.progressDialog.setCancelable(true);
	}
}
