/*
 * Runs 60 seconds after an accepted password. It closes the processing dialog, tells the user to
 * check the transaction status later and clears MoneyTransferActivity.inProgress.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class TransferTimeoutRunnable implements Runnable {

	final PasswordConfirmListener	listener;

	TransferTimeoutRunnable(final PasswordConfirmListener listener) {

		this.listener = listener;

	}

	@Override
	public final void run() {

		// When no dialog has been opened, nothing happens, and inProgress keeps its value.
		if (MoneyTransferConfirmationFragment.progressDialog != null) {

			MoneyTransferConfirmationFragment.progressDialog.dismiss();
			Toast.makeText(listener.fragment.context, R.string.your_transaction_is_processing_check_status_later, Toast.LENGTH_LONG)
					.show();
			MoneyTransferActivity.inProgress = false;

		}

	}

}
