/*
 * When a country is picked in the input spinner, records its id on the fragment and starts
 * ServiceListTask for that fragment.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

final class CountrySelectListener implements AdapterView.OnItemSelectedListener {

	final MoneyTransferInputFragment			fragment;

	CountrySelectListener(final MoneyTransferInputFragment fragment) {

		this.fragment = fragment;

	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

		// The spinner position works as an index into MoneyTransferActivity.countries because
		// populateCountries fills the adapter list in that list's order.
		fragment.selectedCountryId = MoneyTransferActivity.countries.get(position).getId();

		new ServiceListTask(fragment).execute();

	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
	}

}
