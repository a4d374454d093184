/*
 * Hosts the money transfer pages and the state they share. onCreate passes the stored username and
 * password and the STUN-provided server address and port to MobileMoneyConnector. It also creates
 * a fresh transfer info, quote and country list, builds the three page fragments and opens the
 * history page. The show methods swap one fragment at a time into a single container and reuse the
 * same instances. Tasks, receivers and fragments read the static fields directly, and
 * moneyManager, transferInfo and transferQuote are set in onCreate, so that code relies on
 * onCreate having run.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

/**
 * This Activity will hold all the fragments of mobile money transfer  
 */


public class MoneyTransferActivity extends FragmentActivity {

	// Fragments of mobile money transfer application
	private TransferHistoryFragment reportFragment;
	private MoneyTransferInputFragment inputFragment;
	private MoneyTransferConfirmationFragment confirmFragment;

	/**
	 * Static so background tasks and receivers can reach the connection without a reference to the
	 * activity; it is set in onCreate and disconnected in onDestroy.
	 */
	public static MobileMoneyConnector moneyManager;

	public static TransferInfo transferInfo;
	public static TopupAmountResult transferQuote;

	private BroadcastReceiver actionReceiver = new MoneyTransferReceiver(this);
    
	public static ArrayList<CountryItem> countries;

	private RefreshTask pollTask = new RefreshTask(this);
	
	private SingleRequestTask refreshTask = new SingleRequestTask(this);

	Handler handler;

	/**
	 * Read by TransferHistoryFragment.onResume: while it is true, no pending-status check is
	 * started.
	 */
	public static boolean inProgress = false;


	/**
	 * Runs StatusCheckTask for the given pending transaction ids; TransferHistoryFragment calls
	 * this on resume when the database holds pending transfers.
	 */
	public final void startStatusTask(final String[] tranctionIds) {
		new StatusCheckTask(this,tranctionIds).execute("");

	}

	public final void showReportPage() {
		getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, reportFragment, "MoneyTransferReportFragment").commit();
	}

	public final void showInputPage(){
		getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, inputFragment, "MoneyTransferInputFragment").commit();
	}

	public final void showConfirmPage(){
		getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, confirmFragment, "MoneyTransferConfirmFragment").commit();
	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moneyManager = MobileMoneyConnector.getInstance(this);
		StunInfo stunInfo = SIPProvider.getStunInfo();
		SharedPreferences prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		MobileMoneyConnector.setConnectionInfo(prefs.getString("username", ""), prefs.getString("password", ""),
				stunInfo.moneyTransferIP.toString(), stunInfo.moneyTransferPort);
		transferQuote = new TopupAmountResult();
		transferInfo = new TransferInfo();
		handler = new Handler();
		countries = new ArrayList();
		// The layout must be set before showReportPage so the container view exists for the
		// fragment transaction.
		setContentView(R.layout.money_transfer_container);
		reportFragment = new TransferHistoryFragment();
		inputFragment = new MoneyTransferInputFragment();
		confirmFragment = new MoneyTransferConfirmationFragment();
		showReportPage();
	}

	protected void onDestroy() {
		super.onDestroy();
		moneyManager.disconnect();
		unregisterReceiver(actionReceiver);
	}

	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		// Each action string must match its sender's exactly, including this spelling.
		filter.addAction("counrty_list_action");		
		filter.addAction("login_success_action");
		filter.addAction("amount_action");
		filter.addAction("money_transfer_action");
		registerReceiver(actionReceiver, filter);
	}
	
    public final void login() {
        new LoginTask(this).execute();
    }
}
