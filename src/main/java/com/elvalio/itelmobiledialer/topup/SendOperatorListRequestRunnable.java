/*
 * Sends the operator-list request over the engine socket with the country code at the country
 * spinner's position, so the spinner order must match topUpCountries.countries.
 */
package com.elvalio.itelmobiledialer.topup;

final class SendOperatorListRequestRunnable implements Runnable {
    final LoadOperatorListTask task;

    SendOperatorListRequestRunnable(LoadOperatorListTask task) {
        this.task = task;
    }

    public final void run() {
        TopUpProtocol.sendTopupOperatorListRequest(this.task.clickListener.activity.engine.getSocket(), this.task.clickListener.activity.engine.topUpCountries.challenge + TopUpEngine.username + TopUpEngine.password, ((OperatorItem) this.task.clickListener.activity.engine.topUpCountries.countries.get(this.task.clickListener.activity.countrySpinner.getSelectedItemPosition())).getCode(), TopUpEngine.username);
    }
}
