/*
 * Background task that connects the engine if needed and sends the amount request for the chosen
 * operator, or posts a connection failure through the activity handler. The server's reply arrives
 * later through ReaderThread and handleMessage; this task returns null.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class LoadAmountTask extends AsyncTask {
    final OperatorClickListener clickListener;

    LoadAmountTask(OperatorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected final Object doInBackground(Object[] params) {
        if (!this.clickListener.activity.engine.isConnected()) {
            this.clickListener.activity.engine.connect();
        }
        if (this.clickListener.activity.engine.isConnected()) {
            // Reset because SendAmountRequestRunnable counts up from this index to find the
            // selected operator.
            this.clickListener.activity.operatorIndex = 0;
            new SendAmountRequestRunnable(this).run();
        } else {
            TopUpEngine.progressDialog.dismiss();
            this.clickListener.activity.handler.post(new OperatorsNotConnectedRunnable(this));
        }
        return null;
    }

    /**
     * Runs on the UI thread and replaces the shared static dialog with a new cancelable one before
     * the network work starts.
     */
    protected final void onPreExecute() {
        TopUpEngine.progressDialog.dismiss();
        TopUpEngine.progressDialog = ProgressDialog.show(this.clickListener.activity, "", this.clickListener.activity.getString(R.string.please_wait));
        TopUpEngine.progressDialog.setCancelable(true);
    }
}
