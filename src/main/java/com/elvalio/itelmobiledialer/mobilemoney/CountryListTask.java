package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class CountryListTask extends AsyncTask {
    final MoneyTransferActivity activity;
    final String[] requestArgs;

    CountryListTask(MoneyTransferActivity activity, String[] requestArgs) {
        super();
        this.activity = activity;
        this.requestArgs = requestArgs;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        if (!MoneyTransferActivity.moneyManager.isConnected()) {
            MoneyTransferActivity.moneyManager.connect();
        }
        if (MoneyTransferActivity.moneyManager.isConnected()) {
            if (requestArgs.length > 0) {
                MobileMoneyProtocol.sendRequest(MoneyTransferActivity.moneyManager.getSocket(), requestArgs, MobileMoneyConnector.username, MobileMoneyConnector.password);
            } else {
                MobileMoneyConnector.progressDialog.dismiss();
            }
        } else {
            MobileMoneyConnector.progressDialog.dismiss();
            activity.handler.post(new UpdateFailedNotifier(this));
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        MobileMoneyConnector.progressDialog.dismiss();
        MobileMoneyConnector.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        MobileMoneyConnector.progressDialog.setCancelable(true);
    }
}
