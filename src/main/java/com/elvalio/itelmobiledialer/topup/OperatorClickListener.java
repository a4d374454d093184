/*
 * Handles the operator step's button. When the activity reports ready and an operator list has
 * arrived, it starts LoadAmountTask. Without the list it shows a toast, and when not ready it does
 * nothing.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class OperatorClickListener implements View.OnClickListener {
    final MobileTopUpActivity activity;

    OperatorClickListener(MobileTopUpActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        if (this.activity.isReady()) {
            if (this.activity.engine.operatorList == null) {
                Toast.makeText(this.activity, R.string.operator_not_loaded, Toast.LENGTH_SHORT).show();
            } else {
                new LoadAmountTask(this).execute(new String[]{""});
            }
        }
    }
}
