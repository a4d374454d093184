/*
 * View click handler that opens the country selection screen from the signup activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.util.CountrySelectionActivity;

final class OpenCountrySelectionListener implements View.OnClickListener {
	final SignupActivity activity;
	OpenCountrySelectionListener(SignupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		// The chosen country comes back through the signup activity's onActivityResult, tagged
		// with request code 100.
		this.activity.startActivityForResult(new Intent(this.activity, CountrySelectionActivity.class), 100);
	}
}
