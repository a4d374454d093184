package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class TopUpAmountTask extends AsyncTask {

	final TopUpHost host;

	TopUpAmountTask(final TopUpHost host) {
		this.host = host;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		if (!this.host.activity.engine.isConnected()) {
			this.host.activity.engine.connect();
		}
		if (this.host.activity.engine.isConnected()) {
			final int operatorId = ((OperatorItem) this.host.activity.engine.operatorList.operators
					.get(this.host.activity.operatorIndex)).getCode();
			TopUpProtocol.sendDialerTopupRequest(
					this.host.activity.engine.getSocket(), operatorId,
					this.host.activity.mobileNumber,
					this.host.activity.engine.amountList.topUpAmount, TopUpEngine.username,
					this.host.activity.engine.topUpCountries.challenge
							+ TopUpEngine.username + TopUpEngine.password);
		} else {
			TopUpEngine.progressDialog.dismiss();
			this.host.activity.handler.post(new NotConnectedToast(this));
		}
		return null;
	}

	@Override
	protected final void onPreExecute() {
		TopUpEngine.progressDialog.dismiss();
		TopUpEngine.progressDialog = ProgressDialog.show(this.host.activity,
				"", this.host.activity.getString(R.string.please_wait));
		TopUpEngine.progressDialog.setCancelable(true);
	}
}
