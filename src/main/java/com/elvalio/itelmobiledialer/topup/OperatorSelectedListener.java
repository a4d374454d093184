/*
 * Whenever the operator spinner's selection changes, passes the selected item's text to
 * MobileTopUpActivity.onOperatorSelected. A cleared selection is ignored.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.AdapterView;

final class OperatorSelectedListener implements AdapterView.OnItemSelectedListener {
    final MobileTopUpActivity activity;

    OperatorSelectedListener(MobileTopUpActivity activity) {
        this.activity = activity;
    }

    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        this.activity.onOperatorSelected(this.activity.operatorSpinner.getSelectedItem().toString());
    }

    public final void onNothingSelected(AdapterView parent) {
    }
}
