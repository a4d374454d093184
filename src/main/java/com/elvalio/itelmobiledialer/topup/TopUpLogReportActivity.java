package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

/**
 * Lists the logged top-ups through a loader. On each resume it also checks the status of those
 * still pending.
 */
public class TopUpLogReportActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks {
	TopUpEngine engine;
	String[] topUpIds = new String[0];
	Handler handler;
	Cursor cursor;
	CallLogDatabase statusUpdater;
	private TopUpLogAdapter adapter;
	private final BroadcastReceiver balanceReceiver = new BalanceUpdateReceiver(this);
	private final BroadcastReceiver statusReceiver = new TopUpCheckStatusReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtu_log_report);
		engine = TopUpEngine.getInstance(this);
		handler = new Handler();
		statusUpdater = CallLogDatabase.getInstance(this);
		adapter = new TopUpLogAdapter(this, "date");
		((ListView) findViewById(R.id.top_up_history)).setAdapter(adapter);
		// Balance updates come through the local broadcast manager and status checks through a
		// system-wide broadcast. Each is unregistered the same way in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(balanceReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		registerReceiver(statusReceiver, new IntentFilter("com.elvalio.itelmobiledialer.topup.TOP_UP_CHECK_STATUS"));
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is refreshed before the check task starts, so every resume works from the log as it
		// stands now.
		topUpIds = pendingTopUpIds();
		new CheckTopUpStatusTask(this).execute();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(balanceReceiver);
		unregisterReceiver(statusReceiver);
		new Thread(new LogoutRunnable(this)).start();
		super.onDestroy();
	}

	// ids of the logged top-ups whose status is neither 1 (done) nor 0 (failed)
	private String[] pendingTopUpIds() {
		ArrayList ids = new ArrayList();
		Cursor log = statusUpdater.getCursor();
		while (log.moveToNext()) {
			int status = log.getInt(log.getColumnIndex("status"));
			if (status != 0 && status != 1) {
				ids.add(log.getString(log.getColumnIndex("topupid")));
			}
		}
		// An empty log yields an empty array.
		log.close();
		return (String[]) ids.toArray(new String[ids.size()]);
	}

	public void openTopUp(View view) {
		// The old dialog is dismissed before a new one is shown, so only one stays on screen.
		// progressDialog must already be non-null here, or this throws.
		TopUpEngine.progressDialog.dismiss();
		TopUpEngine.progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
		new TopUpOpenTask(this).execute();
	}

	final void updateBalance(String text) {
		// Posting through the handler made in onCreate keeps view changes on the main thread.
		handler.post(new SetInfoTextRunnable(this, text));
	}

	final void updateRegistrationImage(boolean registered) {
		handler.post(new SetRegistrationImageRunnable(this, registered ? R.drawable.active : R.drawable.inactive));
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new TopUpLogCursorLoader(this, this);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The loader's result is always a Cursor.
		adapter.setCursor((Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Dropping the cursor here stops the adapter from reading one the loader is about to
		// close.
		adapter.setCursor(null);
	}
}
