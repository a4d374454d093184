/*
 * Passes broadcasts on to MobileTopUpActivity: a balance string or a registration-image flag found
 * in the intent extras goes to the matching activity method.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class MobileBalanceReceiver extends BroadcastReceiver {
    final MobileTopUpActivity activity;

    MobileBalanceReceiver(MobileTopUpActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The balance key wins when both keys are present. Intents without extras, or with
            // neither key, change nothing.
            if (extras.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
                this.activity.updateBalance(extras.getString("com.elvalio.itelmobiledialer.message.update_balance"));
            } else if (extras.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
                this.activity.updateRegistrationImage(extras.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
            }
        }
    }
}
