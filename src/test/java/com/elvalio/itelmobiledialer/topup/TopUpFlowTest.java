package com.elvalio.itelmobiledialer.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.dialer.MorePageActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.stubs.StandInSwitch;
import com.elvalio.itelmobiledialer.stubs.TlvServer;
import com.elvalio.itelmobiledialer.stubs.TopUpServer;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

// The top-up screens as a user goes through them, against the stand-in top-up server.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.RealTabHost.class, StartApp.RealTabSpec.class})
public class TopUpFlowTest {
	private static final String USER = StartApp.USER;
	private static final String NUMBER = "8801811222333";
	private TopUpServer server;
	private StandInSwitch standIn;
	private ActivityController<RootActivity> root;
	private ServiceController<DialerService> service;
	private ActivityController<TopUpLogReportActivity> history;

	@Before
	public void startServer() throws Exception {
		server = new TopUpServer(0);
		// Fresh engine and splash for each test, so the engine connects to this test's server.
		TopUpEngine.instance = null;
		RootActivity.showSplash = true;
	}

	@After
	public void stopServer() throws Exception {
		TopUpEngine.getInstance(RuntimeEnvironment.getApplication()).disconnect();
		server.stop();
		root.destroy();
		service.destroy();
		standIn.stop();
		SIPProvider.registered = false;
		// Clears the database singleton so the next test opens one in its own application.
		Field instance = CallLogDatabase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	public static void waitUntil(BooleanSupplier condition) {
		// Advances the main looper and sleeps in 20 ms steps so both UI and background work
		// progress; fails after 10 s.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	// The history as a user opens it: the app started against the stand-ins (provisioning names the top-up server, which
	// holds the user's account with password), the More tab, its top-up entry.
	private void openHistory(String password) throws Exception {
		server.addAccount(USER, password, 20);
		standIn = StartApp.standIn(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		standIn.setTopUpPort(server.getPort());
		root = Robolectric.buildActivity(RootActivity.class).setup();
		service = StartApp.startedService();
		assertTrue(StartApp.runUntil(() -> !RootActivity.showSplash && SIPProvider.registered, 20000));
		TabHost tabs = (TabHost) root.get().findViewById(android.R.id.tabhost);
		// Tab 4 is the More tab.
		tabs.getTabWidget().getChildTabViewAt(4).performClick();
		assertEquals(4, tabs.getCurrentTab());
		ActivityController<MorePageActivity> more = Robolectric.buildActivity(MorePageActivity.class);
		// Parented to the root so the More page behaves as a tab inside it.
		shadowOf(more.get()).setParent(root.get());
		// Position 0 is the top-up entry.
		more.setup().get().getListView().performItemClick(null, 0, 0);
		history = Robolectric.buildActivity(TopUpLogReportActivity.class, shadowOf(more.get()).getNextStartedActivity()).setup();
	}

	private MobileTopUpActivity newTopUp() {
		history.get().findViewById(R.id.new_top_up).performClick();
		// A one-element array lets the lambda hand the intent out.
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(history.get()).getNextStartedActivity()) != null);
		MobileTopUpActivity topUp = Robolectric.buildActivity(MobileTopUpActivity.class, started[0]).setup().get();
		// Two countries; Next takes the default selection.
		waitUntil(() -> topUp.countrySpinner.getCount() == 2);
		topUp.findViewById(R.id.country_next).performClick();
		return topUp;
	}

	// Bangladesh, then the operator and amount at these positions, then the number: the quote screen.
	private ConfirmTopUpActivity quote(MobileTopUpActivity topUp, int operator, int amount) {
		waitUntil(() -> topUp.operatorSpinner.getCount() == 2);
		topUp.operatorSpinner.setSelection(operator);
		// The amount list is the chosen operator's amounts from TopUpServer.OPERATORS.
		waitUntil(() -> topUp.amountSpinner.getCount() == TopUpServer.OPERATORS[operator].amounts.length);
		topUp.amountSpinner.setSelection(amount);
		topUp.numberInput.setText(NUMBER);
		topUp.findViewById(R.id.operator_next).performClick();
		IntentForResult[] started = new IntentForResult[1];
		// the for-result list also holds the start of this screen (code -1)
		waitUntil(() -> (started[0] = shadowOf(topUp).getNextStartedActivityForResult()) != null && started[0].requestCode == 0);
		ActivityController<ConfirmTopUpActivity> screen = Robolectric.buildActivity(ConfirmTopUpActivity.class, started[0].intent).setup();
		ConfirmTopUpActivity confirm = screen.get();
		confirm.findViewById(R.id.confirm_button).performClick();
		waitUntil(confirm::isFinishing);
		// Hands the confirm screen's result back, which finishes the top-up screen.
		shadowOf(topUp).receiveResult(started[0].intent, shadowOf(confirm).getResultCode(), null);
		assertTrue(topUp.isFinishing());
		// destroyed as Android does after finish(): its result receiver leaves the process-wide LocalBroadcastManager
		screen.destroy();
		return confirm;
	}

	private int loggedStatus() {
		Cursor log = CallLogDatabase.getInstance(history.get()).getCursor();
		// Exactly one top-up is logged.
		assertEquals(1, log.getCount());
		log.moveToFirst();
		int status = log.getInt(log.getColumnIndex("status"));
		log.close();
		return status;
	}

	private View historyRow() {
		ListView list = (ListView) history.get().findViewById(R.id.top_up_history);
		// The top-up is adapter row 1 of 2.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		return list.getAdapter().getView(1, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void topUpOfChosenOperatorAndAmountEndsInHistoryWithItsStatus() throws Exception {
		server.setOutcome(TlvServer.PENDING);
		server.setSplitReplies(true); // each reply reaches the app in two TCP segments
		openHistory("secret");
		ConfirmTopUpActivity confirm = quote(newTopUp(), 1, 1);

		// The quote costs 1.25 USD, so the balance drops from 20 to 18.75.
		assertEquals("1.25 USD", text(confirm.getWindow().getDecorView(), R.id.cost));
		TlvServer.Transaction transaction = server.getTransactions().get(0);
		assertEquals(NUMBER, transaction.destination);
		assertEquals(100, transaction.amount, 0);
		assertEquals(18.75, server.getBalance(USER), 0.001);
		View row = historyRow();
		assertEquals(NUMBER, text(row, R.id.pcl_name));
		assertEquals("Amount: 100", text(row, R.id.pcl_duration));
		assertEquals(TlvServer.PENDING, loggedStatus());

		server.setStatus(transaction.id, TlvServer.DONE);
		// Pausing and resuming the history makes it fetch the new status into the log.
		history.pause().resume();
		waitUntil(() -> loggedStatus() == TlvServer.DONE);
	}

	@Test
	public void wrongPasswordFailsTheLogin() throws Exception {
		// The server holds the account under "other", not the password the app logs in with.
		openHistory("other");
		MobileTopUpActivity topUp = newTopUp();
		waitUntil(topUp::isFinishing);

		assertEquals("Invalid login", ShadowToast.getTextOfLatestToast());
		assertTrue(server.getTransactions().isEmpty());
	}

	@Test
	public void refusedTopUpIsLoggedAsFailed() throws Exception {
		server.setOutcome(TlvServer.REFUSED);
		openHistory("secret");
		quote(newTopUp(), 0, 2);

		assertEquals("Refused", ShadowToast.getTextOfLatestToast());
		// A refused top-up leaves the balance at 20.
		assertEquals(20, server.getBalance(USER), 0);
		historyRow();
		assertEquals(TlvServer.REFUSED, loggedStatus());
	}
}
