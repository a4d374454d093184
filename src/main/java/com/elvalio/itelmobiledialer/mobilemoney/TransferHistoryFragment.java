/*
 * History page of money transfer: shows past transfers from CallLogDatabase and offers
 * new-transfer and cancel buttons. The support LoaderManager fills the list: it creates a
 * TransferHistoryLoader and passes its cursor to onLoadFinished, which builds the adapter. On each
 * resume the page starts a status check for pending transfers and listens for check_status_action.
 * StatusCheckReceiver handles that broadcast by updating rows and reloading the list. The receiver
 * is registered in onResume and removed in onPause.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

/**
 * This class loads the transfer history and lets you start a new transfer   
 */

public final class TransferHistoryFragment extends Fragment implements
android.support.v4.app.LoaderManager.LoaderCallbacks {

	ListView historyList;

	private ImageButton newTransferButton;

	private ImageButton cancelButton;

	private BroadcastReceiver statusReceiver = new StatusCheckReceiver(this);

	/**
	 * Static and shared with StatusCheckReceiver: true while a status check started here waits for
	 * its broadcast.
	 */
	public static boolean checkingStatus = false; 

	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View myView=inflater.inflate(R.layout.money_transfer_log, container, false);
		historyList = (ListView)myView.findViewById(R.id.money_transfer_history);

		newTransferButton = (ImageButton)myView.findViewById(R.id.new_money_transfer);
		newTransferButton.setOnClickListener(new NewTransferClickListener(this));

		cancelButton = (ImageButton)myView.findViewById(R.id.cancel_money_transfer);
		cancelButton.setOnClickListener(new CancelClickListener(this));

		return myView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0; onCreateLoader ignores the id and always returns a TransferHistoryLoader.
		getLoaderManager().initLoader(0, null, this);
	}

	@SuppressWarnings("rawtypes")
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		// Drops the adapter so the list no longer holds the cursor the loader is releasing.
		historyList.setAdapter(null);
	}

	@SuppressWarnings("rawtypes")
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		Cursor history = (Cursor) data;
		TransferHistoryAdapter adapter = new TransferHistoryAdapter(this, history, "date");
		historyList.setAdapter(adapter);
	}


	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		return new TransferHistoryLoader(this, getActivity());
	}
	
	
	public final void onResume() {
		
		checkingStatus = false;
		
		ActivityTracker.activityResumed();
		CallLogDatabase db = CallLogDatabase.getInstance(getActivity());
		String transactionIds[] = db.getPendingTransactionIds();

		// No check starts when nothing is pending or while a transfer is in progress.
		if (transactionIds.length > 0 && !MoneyTransferActivity.inProgress) {
			checkingStatus = true;
			((MoneyTransferActivity) getActivity()).startStatusTask(transactionIds);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("check_status_action");
		getActivity().registerReceiver(statusReceiver, filter);
		
		super.onResume();
	}

	public final void onPause() 
	{
		getActivity().unregisterReceiver(statusReceiver);
		super.onPause();
	}
}
