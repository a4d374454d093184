/*
 * Handles the country step's button. Once a country list has loaded, it moves MobileTopUpActivity
 * to stage 1, shows the operator and number sections, and starts LoadOperatorListTask for the
 * selected country.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class CountryClickListener implements View.OnClickListener {
    final MobileTopUpActivity activity;

    CountryClickListener(MobileTopUpActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        if (this.activity.engine.topUpCountries == null || this.activity.engine.topUpCountries.countries.size() == 0) {
            Toast.makeText(this.activity, R.string.country_not_loaded_please_restart, Toast.LENGTH_SHORT).show();
            return;
        }
        this.activity.stage = 1;
        this.activity.operatorSpinner.requestFocus();
        this.activity.countryNextButton.setVisibility(View.GONE);
        this.activity.operatorLayout.setVisibility(View.VISIBLE);
        this.activity.numberLayout.setVisibility(View.VISIBLE);
        new LoadOperatorListTask(this).execute(new String[]{""});
        // Locking the spinner stops the country whose code SendOperatorListRequestRunnable sends
        // from changing after this step.
        this.activity.countrySpinner.setEnabled(false);
    }
}
