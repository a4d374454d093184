package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Handles the new transfer button of the history fragment   
 */
 
 final class NewTransferClickListener implements View.OnClickListener {

		final TransferHistoryFragment fragment;
		
		NewTransferClickListener(TransferHistoryFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Assumes the host activity is a MoneyTransferActivity; any other host throws
		 * ClassCastException.
		 */
		public final void onClick(View view) {
			((MoneyTransferActivity) fragment.getActivity()).login();
		}		
	}
