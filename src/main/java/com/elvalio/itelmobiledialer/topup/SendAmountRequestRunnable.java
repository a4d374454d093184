/*
 * Finds the index of the selected operator, then sends the amount request with the entered number,
 * the operator code and the chosen amount option's code.
 */
package com.elvalio.itelmobiledialer.topup;

import java.util.ArrayList;
import java.util.Iterator;

final class SendAmountRequestRunnable implements Runnable {
    final LoadAmountTask task;

    SendAmountRequestRunnable(LoadAmountTask task) {
        this.task = task;
    }

    public final void run() {
        // Find the index of the operator currently chosen in the spinner
        Iterator it = this.task.clickListener.activity.engine.operatorList.operators.iterator();
        // Starting from 0, the index grows once for each name that does not match. With operators
        // A, B, C and B selected, the index ends at 1.
        while (it.hasNext() && !((OperatorItem) it.next()).getName().equals(this.task.clickListener.activity.operatorSpinner.getSelectedItem().toString())) {
            this.task.clickListener.activity.operatorIndex++;
        }
        // The amount option comes from topUpOptions at operatorIndex, picked by the amount
        // spinner's position. That spinner must list this operator's options in the same order.
        TopUpProtocol.sendTopupAmountRequest(this.task.clickListener.activity.engine.getSocket(), this.task.clickListener.activity.numberInput.getText().toString(), ((OperatorItem) this.task.clickListener.activity.engine.operatorList.operators.get(this.task.clickListener.activity.operatorIndex)).getCode(), ((OperatorItem) ((ArrayList) this.task.clickListener.activity.engine.operatorList.topUpOptions.get(this.task.clickListener.activity.operatorIndex)).get(this.task.clickListener.activity.amountSpinner.getSelectedItemPosition())).getCode(), TopUpEngine.username, this.task.clickListener.activity.engine.topUpCountries.challenge + TopUpEngine.username + TopUpEngine.password);
    }
}
