/*
 * Checks the password typed in the confirmation dialog against the one saved under "password" in
 * the MobileDialer shared preferences. On a match it closes the dialog, shows a processing dialog,
 * sets MoneyTransferActivity.inProgress, arms a timeout and starts ConfirmTransferTask; otherwise
 * a long toast reports the wrong password.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class PasswordConfirmListener implements View.OnClickListener {

	final MoneyTransferConfirmationFragment	fragment;

	PasswordConfirmListener(final MoneyTransferConfirmationFragment fragment) {

		this.fragment = fragment;

	}

	@Override
	public final void onClick(final View v) {

		final String inputPassword = fragment.passwordEdit.getText().toString();
		final String correctPassword = fragment.getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("password", "");

		if (inputPassword.equals(correctPassword)) {

			fragment.passwordDialog.dismiss();
			// Stored in the static field so TransferTimeoutRunnable can close this dialog later.
			MoneyTransferConfirmationFragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "", "", true);
			MoneyTransferConfirmationFragment.progressDialog.setMessage(fragment.getString(R.string.your_transaction_is_processing));
			MoneyTransferActivity.inProgress = true;
			// 60000 ms gives the transfer 60 seconds before TransferTimeoutRunnable closes the
			// dialog and clears inProgress. The timeout is posted before the task starts.
			fragment.handler.postDelayed(new TransferTimeoutRunnable(this), 60000);
			new ConfirmTransferTask(fragment).execute();

		} else {

			Toast.makeText(fragment.getActivity(), R.string.password_is_not_correct, Toast.LENGTH_LONG).show();

		}

	}

}
