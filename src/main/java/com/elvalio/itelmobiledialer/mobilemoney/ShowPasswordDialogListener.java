/*
 * Opens the password dialog built in MoneyTransferConfirmationFragment.onCreateView when the
 * confirm button is clicked; the transfer starts only after PasswordConfirmListener accepts the
 * password.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

final class ShowPasswordDialogListener implements View.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;

	ShowPasswordDialogListener(final MoneyTransferConfirmationFragment fragment) {

		this.fragment = fragment;

	}

	@Override
	public final void onClick(final View v) {

		fragment.passwordDialog.show();

	}

}
