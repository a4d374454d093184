/*
 * On the top-up result broadcast, dismisses the wait dialog and shows the server's status message.
 * It then builds a TopUpRecord from the engine's top-up and amount data, passes it to
 * CallLogDatabase.addTopUpRecord, and finishes ConfirmTopUpActivity with RESULT_OK.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.sms.TopUpRecord;

import java.util.Date;

final class TopUpResultReceiver extends BroadcastReceiver {
    final ConfirmTopUpActivity activity;

    TopUpResultReceiver(ConfirmTopUpActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        // The dialog is dismissed for every action this receiver gets, before the action is
        // checked.
        TopUpEngine.progressDialog.dismiss();
        if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP")) {
            Toast.makeText(this.activity, this.activity.engine.topUpInfo.statusMessage, Toast.LENGTH_LONG).show();
            TopUpRecord topUpRecord = new TopUpRecord();
            // The top-up id and status id arrive as strings. Integer.parseInt throws
            // NumberFormatException if either one is not a decimal integer.
            topUpRecord.id = Integer.parseInt(this.activity.engine.topUpInfo.topUpId);
            topUpRecord.phoneNumber = this.activity.mobileNumber;
            topUpRecord.amount = this.activity.engine.amountList.topUpAmount;
            topUpRecord.status = Integer.parseInt(this.activity.engine.topUpInfo.statusId);
            topUpRecord.time = new Date().getTime();
            CallLogDatabase.getInstance(this.activity).addTopUpRecord(topUpRecord);
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
        }
    }
}
