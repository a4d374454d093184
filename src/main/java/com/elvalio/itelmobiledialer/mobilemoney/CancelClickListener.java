/*
 * Cancel button handler for the transfer history screen: a click calls onBackPressed on the
 * fragment's activity, so it acts like a back press.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Handles UI action of cancel button 
 */

final class CancelClickListener implements View.OnClickListener {

	 final TransferHistoryFragment owner;
	    	CancelClickListener (TransferHistoryFragment fragment)
	    	{
	    		owner = fragment;
	    	}
			public final void onClick(View view) {
				owner.getActivity().onBackPressed();
			}
			
	}
