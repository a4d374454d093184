/*
 * Click handler for the transfer button. It copies the account number, amount and notification
 * number from the input fields into the fragment. It starts TransferTask only when service types
 * exist and both the account number and the amount are non-empty.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

/**
 * Validates the money transfer input fields and starts a transfer  
 */

final class TransferClickListener implements android.view.View.OnClickListener {


	TransferClickListener(MoneyTransferInputFragment fragment)
	{
		owner = fragment;
	}

	public final void onClick(View view) {
		boolean valid;
		valid = owner.serviceTypeCodes.size() != 0;
		owner.transactionNumber = owner.transactionNumberEdit.getText().toString();
		valid = valid && owner.transactionNumber.length() != 0;
		owner.amountValue = owner.amountEdit.getText().toString();
		valid = valid && owner.amountValue.length() != 0;
		owner.notificationNumber = owner.notificationNumberEdit.getText().toString();

		if (valid) {
			new TransferTask(owner).execute();
			return;
		} else {
			// Only the first failing check is reported, in this order; with no service types and
			// an empty amount, only the not-available toast shows. The notification number is
			// never checked.
			if (owner.serviceTypeCodes.size() == 0) {
				Toast.makeText(owner.getActivity(),owner.getString(R.string.not_available), Toast.LENGTH_SHORT).show();
				return;
			}
			if (owner.transactionNumber.length() == 0) {
				Toast.makeText(owner.getActivity(),owner.getString(R.string.give_account_number), Toast.LENGTH_SHORT).show();
				return;
			}
			if (owner.amountValue.length() == 0) {
				Toast.makeText(owner.getActivity(),owner.getString(R.string.give_amount), Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	final MoneyTransferInputFragment owner;

}
