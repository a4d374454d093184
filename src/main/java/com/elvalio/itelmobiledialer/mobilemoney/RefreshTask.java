/*
 * A background task that opens the shared connection if needed and then calls activity.login(). If
 * no connection can be made, it dismisses the shared progress dialog and posts RefreshClosedToast.
 * Unlike LoginTask, it shows no dialog of its own.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

final class RefreshTask extends AsyncTask {
    final MoneyTransferActivity activity;

    RefreshTask(MoneyTransferActivity activity) {
        super();
        this.activity = activity;

    }

    @Override
    protected final Object doInBackground(Object[] params) {
        if (!MoneyTransferActivity.moneyManager.isConnected()) {
            MoneyTransferActivity.moneyManager.connect();
        }

        if (MoneyTransferActivity.moneyManager.isConnected()) {
            activity.login();
        } else {
            MobileMoneyConnector.progressDialog.dismiss();
            activity.handler.post(new RefreshClosedToast(this));

        }
        return null;
    }
}
