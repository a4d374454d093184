/*
 * Listens to the input fragment's account type spinner, but both callbacks have empty bodies, so
 * picking an account changes nothing here; saveTransferInfo reads the spinner's current item
 * directly.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

final class AccountTypeSelectListener implements AdapterView.OnItemSelectedListener {

	final MoneyTransferInputFragment	fragment;

	AccountTypeSelectListener(final MoneyTransferInputFragment fragment) {

		this.fragment = fragment;

	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
	}

}
