package com.elvalio.itelmobiledialer.mobilemoney;

import static com.elvalio.itelmobiledialer.topup.TopUpFlowTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.dialer.MorePageActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.stubs.MoneyTransferServer;
import com.elvalio.itelmobiledialer.stubs.StandInSwitch;
import com.elvalio.itelmobiledialer.stubs.TlvServer;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The money-transfer fragments as a user goes through them, against the stand-in money-transfer server.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.RealTabHost.class, StartApp.RealTabSpec.class})
public class MoneyTransferFlowTest {
	private static final String USER = StartApp.USER;
	private static final String ACCOUNT = "01911000111";
	private MoneyTransferServer server;
	private StandInSwitch standIn;
	private ActivityController<RootActivity> root;
	private ServiceController<DialerService> service;
	private ActivityController<MoneyTransferActivity> controller;
	private MoneyTransferActivity activity;

	// The app started against the stand-ins: provisioning (attribute 0x9040) names the money-transfer server, which
	// holds the user's account.
	@Before
	public void startServer() throws Exception {
		server = new MoneyTransferServer(0);
		server.addAccount(USER, StartApp.PASSWORD, 50);
		standIn = StartApp.standIn(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		standIn.setMoneyTransferPort(server.getPort());
		root = Robolectric.buildActivity(RootActivity.class).setup();
		service = StartApp.startedService();
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered, 20000));
		// Tests share one JVM, so static state left by an earlier test is cleared before this one
		// starts.
		MobileMoneyConnector.instance = null;
		MoneyTransferActivity.inProgress = false;
		TransferHistoryFragment.checkingStatus = false;
	}

	@After
	public void stopServer() throws Exception {
		// The connector is closed before the server stops, so the next test starts without a live
		// connection.
		MoneyTransferActivity.moneyManager.disconnect();
		server.stop();
		root.destroy();
		service.destroy();
		standIn.stop();
		SIPProvider.registered = false;
		// The database singleton is cleared, so the next test opens its own database rather than
		// one bound to this test's application.
		Field instance = CallLogDatabase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	// From the More page's money-transfer entry, its history: new transfer (login), Bangladesh / bKash / Personal, account
	// and amount: the confirmation page.
	private void quote(String amount) {
		ActivityController<MorePageActivity> more = Robolectric.buildActivity(MorePageActivity.class);
		shadowOf(more.get()).setParent(root.get());
		more.setup().get().getListView().performItemClick(null, 1, 1);
		controller = Robolectric.buildActivity(MoneyTransferActivity.class, shadowOf(more.get()).getNextStartedActivity()).setup();
		activity = controller.get();
		activity.findViewById(R.id.new_money_transfer).performClick();
		waitUntil(() -> activity.findViewById(R.id.account_type) instanceof Spinner
				&& ((Spinner) activity.findViewById(R.id.account_type)).getCount() == 2);
		((TextView) activity.findViewById(R.id.transaction_number)).setText(ACCOUNT);
		((TextView) activity.findViewById(R.id.amount)).setText(amount);
		((TextView) activity.findViewById(R.id.notification_number)).setText("8801811222333");
		activity.findViewById(R.id.submit_button).performClick();
		waitUntil(() -> activity.findViewById(R.id.confirm_button) != null);
	}

	private void confirm(String password) {
		activity.findViewById(R.id.confirm_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.confirmation_password)).setText(password);
		dialog.findViewById(R.id.ok_button).performClick();
	}

	private View historyRow() {
		waitUntil(() -> activity.findViewById(R.id.money_transfer_history) != null);
		ListView list = (ListView) activity.findViewById(R.id.money_transfer_history);
		// Row 1 is read once two rows exist, so the transfer is the second row of the list.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return list.getAdapter().getView(1, null, list);
	}

	private int loggedStatus() {
		Cursor transfers = CallLogDatabase.getInstance(activity).getTransferHistory();
		// Exactly one transfer may be logged; a second row would mean the transfer was recorded
		// twice.
		assertEquals(1, transfers.getCount());
		transfers.moveToFirst();
		int status = transfers.getInt(transfers.getColumnIndex("status"));
		transfers.close();
		return status;
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void transferEndsInHistoryWithItsStatus() {
		server.setSplitReplies(true); // each reply reaches the app in two TCP segments
		quote("1000");
		// An amount of 1000 costs 12.50. Taken from the account's balance of 50, that leaves the
		// 37.5 checked below.
		assertEquals("12.50", text(activity.getWindow().getDecorView(), R.id.cost));
		confirm(StartApp.PASSWORD);

		View row = historyRow();
		assertEquals(ACCOUNT, text(row, R.id.pcl_name));
		assertEquals("Amount: 1000", text(row, R.id.pcl_duration));
		assertEquals(TlvServer.DONE, loggedStatus());
		TlvServer.Transaction transaction = server.getTransactions().get(0);
		assertEquals(ACCOUNT, transaction.destination);
		assertEquals(37.5, server.getBalance(USER), 0.001);
	}

	@Test
	public void wrongPasswordIsRefused() {
		quote("1000");
		confirm("wrong");

		assertEquals("Password is not correct", ShadowToast.getTextOfLatestToast());
		// A refused password must stop the transfer before anything reaches the server.
		assertTrue(server.getTransactions().isEmpty());
	}

	@Test
	public void pendingTransferIsUpdatedByTheStatusCheck() {
		server.setOutcome(TlvServer.PENDING);
		quote("400");
		confirm(StartApp.PASSWORD);
		historyRow();
		assertEquals(TlvServer.PENDING, loggedStatus());

		// Only the server's record changes here; the app learns of it through its own status
		// check.
		server.setStatus(server.getTransactions().get(0).id, TlvServer.DONE);
		// Sixty seconds of main-looper time pass, so any delayed work on that looper falls due
		// before the pause and resume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		controller.pause().resume();
		waitUntil(() -> loggedStatus() == TlvServer.DONE);
	}
}
