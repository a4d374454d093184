/*
 * Handles the confirmation page's back button by calling onBackPressed on the activity that hosts
 * the fragment, so it behaves like the system back key.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;

	BackClickListener(final MoneyTransferConfirmationFragment fragment) {

		this.fragment = fragment;

	}

	@Override
	public final void onClick(final View v) {

		fragment.getActivity().onBackPressed();

	}

}
