package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Handles the new transfer button of the history fragment   
 */
 
 final class NewTransferClickListener implements View.OnClickListener {

		final TransferHistoryFragment at;
		
		NewTransferClickListener(TransferHistoryFragment h) {
			at = h;
		}

		public final void onClick(View view) {
			MoneyTransferActivity att=(MoneyTransferActivity) at.getActivity();
			att.login();
		}		
	}
