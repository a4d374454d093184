/*
 * Hosts the app's main tabs (call history, contacts, dial pad, messages or settings, and a more
 * page) and owns the dialer service's lifetime: onCreate starts and binds DialerService and
 * registers a splash receiver, and onDestroy unregisters, unbinds and stops it. initUi builds the
 * tabs from onCreate only when showSplash is false; otherwise only the splash layout is set and
 * initUi must be called later. Commands reach the service as Message objects with numeric what
 * codes or as direct calls, and reach other components as local broadcasts on the dialerguiintent
 * action. Request code 100010 and dialogs 12, 100, 100011 and 100012 link the credential check,
 * the Options result and the operator-code reset.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.DialerServiceConnector;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.ContactInfo;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

public class RootActivity extends TabActivity {
	/**
	 * Static, so it holds for every instance in the process; while true, onCreate sets only the
	 * splash layout.
	 */
	public static boolean showSplash = true;
	/**
	 * Static copy of SIPProvider's STUN info, refreshed each time initUi runs.
	 */
	static StunInfo stunInfo;
	private ShowOpCodeDialogRunnable pendingTask;
	private ImageView registrationView;
	private Intent serviceIntent;
	TextView notificationView;
	TextView infoView;
	TabHost tabHost;
	/**
	 * One per activity; showNetworkUnavailable posts this same runnable each time.
	 */
	ShowNetworkDialogRunnable networkDialogTask = new ShowNetworkDialogRunnable(this);
	String operatorName;

	/**
	 * loadingStatus 1, used by checkForUpdate, hides the don't-ask-again box; 0, used by initUi's
	 * automatic check, shows it. Touches outside the dialog do not dismiss it.
	 */
	private void showUpdateDialog(int loadingStatus) {
		AlertDialog.Builder updateBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View customLayout = inflater.inflate(R.layout.dialogue_update_dialer, null);
		updateBuilder.setView(customLayout);
		Button updateButton = (Button) customLayout.findViewById(R.id.update_button);
		Button doNotUpdateButton = (Button) customLayout.findViewById(R.id.dont_update_button);
		CheckBox dontAskAgainButton = (CheckBox) customLayout.findViewById(R.id.dont_ask_again_button);

		if (loadingStatus == 1) {
			dontAskAgainButton.setVisibility(View.GONE);
		}

		AlertDialog updateDialog = updateBuilder.create();
		updateDialog.setCanceledOnTouchOutside(false);

		updateButton.setOnClickListener(new UpdateClickListener(this, updateDialog));
		doNotUpdateButton.setOnClickListener(new DismissDialogClickListener(this, updateDialog));

		dontAskAgainButton.setOnCheckedChangeListener(new AutoUpdateCheckedListener(this));

		updateDialog.show();
	}

	private void addTab(TabHost.TabSpec tabSpec, String tabname, int label, Drawable icon, Intent activityinTent) {
		// Inflating with the tab widget as parent but attachToRoot false gives the view the
		// widget's layout params without adding it to the widget.
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		((TextView) tabIndicator.findViewById(R.id.label)).setText(label);

		ImageView iview = (ImageView) tabIndicator.findViewById(R.id.icon);
		iview.setImageDrawable(icon);
		iview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Only the tab named "im" captures the badge view that updateImBadge uses; when no IM tab
		// is built, notificationView stays null.
		if (tabname.equals("im")) {
			notificationView = (TextView) tabIndicator.findViewById(R.id.notification);
		}
		tabSpec.setIndicator(tabIndicator);
		tabSpec.setContent(activityinTent);
		tabHost.addTab(tabSpec);
	}

	/**
	 * Sends a broadcast with one extra through LocalBroadcastManager, so only receivers in this
	 * process get it.
	 */
	private void broadcastExtra(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	final void initUi() {
		setContentView(R.layout.root);
		registrationView = (ImageView) findViewById(R.id.registration_status);

		// When VOIP is off the icon is hidden, but setRegistrationStatus still updates its
		// background.
		if (!SIPProvider.getStunInfo().VOIP) {
			registrationView.setVisibility(View.INVISIBLE);
		}
		infoView = (TextView) findViewById(R.id.info);

		stunInfo = SIPProvider.getStunInfo();
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		// Tags only need to be unique; tab indices follow addTab order: 0 history, 1 contacts, 2
		// dial pad, 3 messages or settings, 4 more. selectDialerTab (2), onNewIntent (3 and 0),
		// openMoreTab (4) and the listeners set below (1 and 4) rely on that order.
		TabSpec tabSpec1 = tabHost.newTabSpec("tide1");
		TabSpec tabSpec2 = tabHost.newTabSpec("tid2");
		TabSpec tabSpec3 = tabHost.newTabSpec("tid3");
		TabSpec tabSpec4 = tabHost.newTabSpec("tid4");
		TabSpec tabSpec5 = tabHost.newTabSpec("tid5");

		addTab(tabSpec1, "", R.string.call_history, getResources().getDrawable(R.drawable.history), new Intent(this, CallLogActivity.class));
		addTab(tabSpec2, "", R.string.contacts, getResources().getDrawable(R.drawable.contacts), new Intent(this, PhoneBookContainerActivity.class));

		addTab(tabSpec3, "", R.string.dial_pad, getResources().getDrawable(R.drawable.dialpad), new Intent(this, ITelMobileDialerGUI.class));

		// Index 3 is the messages tab when IM is enabled and the settings tab otherwise.
		if (stunInfo.IM) {
			addTab(tabSpec4, "im", R.string.messages_tab, getResources().getDrawable(R.drawable.messages), new Intent(this, IMSFragmentActivity.class));
		} else {
			addTab(tabSpec4, "", R.string.settings, getResources().getDrawable(R.drawable.settings_tab), new Intent(this, Options.class));
		}
		addTab(tabSpec5, "", R.string.more, getResources().getDrawable(R.drawable.more), new Intent(this, MorePageActivity.class));

		selectDialerTab();

		// prefs must already be set here; onCreate assigns it before calling initUi.
		String username = prefs.getString("username", "");
		String password = prefs.getString("password", "");
		String PIN = prefs.getString("PIN", "");
		String PASS = prefs.getString("pass", "");

		// Credentials count as missing when username or password is empty and auto-provisioning is
		// off; call-through also needs a PIN for authentication type 1, and a PIN and a pass for
		// type 2. For example, type 2 with PIN "1234" and an empty pass opens Options.
		boolean credentialsMissing = false;
		if (!stunInfo.AUTO_PROVISION && (username.length() == 0 || password.length() == 0)) {
			credentialsMissing = true;
		}

		// Settings Validation
		// CALLTHROUGH
		if (stunInfo.CALLTHROUGH) {
			if (stunInfo.DID_AUTHENTICATION_TYPE == 1) {
				if (PIN.length() == 0) {
					credentialsMissing = true;
				}
			} else if (stunInfo.DID_AUTHENTICATION_TYPE == 2) {
				if (PIN.length() == 0 || PASS.length() == 0) {
					credentialsMissing = true;
				}
			}
		}
		if (credentialsMissing) {
			// The result comes back through case 100010 in onActivityResult.
			startActivityForResult(new Intent(this, Options.class), 100010);
		}

		updateImBadge();

		TabWidget tabWidgets = tabHost.getTabWidget();
		// The child indices match the tab order: 1 is contacts and 4 is more.
		tabWidgets.getChildAt(1).setOnTouchListener(new TabTouchListener(this));
		tabWidgets.getChildAt(4).setOnClickListener(new MoreTabClickListener(this));

		// The automatic check is on by default when the preference has never been stored.
		if (DeviceUtils.isUpdateAvailable() && prefs.getBoolean("check_update_automatically", true)) {
			showUpdateDialog(0);
		}
	}

	final synchronized void restartSipProvider() {
		Intent broadCastIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		broadCastIntent.putExtra("restart_sip_provider", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
	}

	public final void selectDialerTab() {
		// Whenever the dial pad is selected while Options.opCodeChanged is set, dialog 100012 is
		// shown.
		tabHost.setCurrentTab(2);
		if (Options.opCodeChanged)
			showDialog(100012);
	}

	/**
	 * getCurrentActivity returns the dial pad's activity only after the tab switch above, so the
	 * cast depends on this order.
	 */
	public final void openDialerWith(String num) {
		selectDialerTab();
		((ITelMobileDialerGUI) getCurrentActivity()).updateNumber(num);
	}

	public final void sendMessageToService(String data, int what) {
		// Builds the Message from the connected service's obtainMessage, sets the code and the
		// string payload, then sends it through the same object.
		Message msg = serviceClient.getConnectedService().obtainMessage();
		msg.what = what;
		msg.obj = data;
		serviceClient.getConnectedService().sendMessage(msg);
	}

	int lastTab = 2;

	public final void setRegistrationStatus(boolean status) {
		int icon = status ? R.drawable.active : R.drawable.inactive;
		if (registrationView != null) {
			registrationView.setBackgroundResource(icon);
		}
	}

	public final void sendNetworkRequest() {
		selectDialerTab();
		Message msg = serviceClient.getConnectedService().obtainMessage();
		msg.what = 12;
		serviceClient.getConnectedService().sendMessage(msg);
	}

	public final void postStatusText(String status) {
		// Posts through uiHandler so callers on other threads can use it.
		uiHandler.post(new SetRootInfoTextRunnable(this, status));
	}

	/**
	 * The dial pad is selected first, which may show dialog 100012, before the top-up request and
	 * the switch to tab 4.
	 */
	public final void openMoreTab() {
		selectDialerTab();
		serviceClient.getConnectedService().sendTopUp();
		tabHost.setCurrentTab(4);
	}

	public final void forwardToSip(String msg) {
		// Presence updates are dropped while SIP is not registered.
		if (SIPProvider.registered) {
			serviceClient.getConnectedService().updatePresence(msg);
		}
	}

	public final void updateImBadge() {
		CallLogDatabase callLog = CallLogDatabase.getInstance(this);
		int unreadMessageCount = callLog.getUnreadMessageCount();
		// The badge is hidden when the unread count is zero and no badge exists without an IM tab;
		// otherwise it shows the count, so 3 unread messages show "3".
		if (notificationView == null || unreadMessageCount == 0) {
			if (notificationView != null) {
				notificationView.setVisibility(View.GONE);
			}
		} else {
			notificationView.setVisibility(View.VISIBLE);
			notificationView.setText(String.valueOf(unreadMessageCount));
		}
	}

	public final void requestSync() {
		Message msg = serviceClient.getConnectedService().obtainMessage();
		msg.what = 10;
		serviceClient.getConnectedService().sendMessage(msg);
	}

	public final void exitApp() {
		serviceClient.getConnectedService().obtainMessage();
		finish();
	}

	/**
	 * These static helpers take the activity as a parameter; finishWifiSetup only sets
	 * needsRestart, so the restart happens on the next onResume.
	 */
	static void showNetworkUnavailable(RootActivity activity) {
		activity.uiHandler.post(activity.networkDialogTask);
	}

	static void checkForUpdate(RootActivity activity) {
		activity.showUpdateDialog(1);
	}

	static void finishWifiSetup(RootActivity activity) {
		activity.needsRestart = true;
	}

	public final void refresh() {
		updateImBadge();
	}

	public final String getOperatorName() {
		return operatorName;
	}

	/**
	 * Built while the activity is constructed, so it posts to the thread that builds the activity,
	 * the main thread.
	 */
	Handler uiHandler = new Handler();

	public final void runPendingTask() {
		// Posts the operator-code dialog task created in onCreate, so it is meant to be called
		// after onCreate.
		uiHandler.post(pendingTask);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Options launch from initUi is handled: OK with a changed operator code shows
		// the reset dialog 100012, OK otherwise sends what code 11 to the service, and cancel
		// shows the credential prompt 100011; other result codes do nothing.
		switch (requestCode) {
		case 100010:
			if (resultCode == Activity.RESULT_OK) {
				if (Options.opCodeChanged) {
					showDialog(100012);
				} else {
					Message msg = serviceClient.getConnectedService().obtainMessage();
					msg.what = 11;
					serviceClient.getConnectedService().sendMessage(msg);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				showDialog(100011);
			}
		}
	}

	BroadcastReceiver splashReceiver = new RootBroadcastReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// prefs must be assigned before initUi runs below.
		prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		ITelMobileDialerGUI.firstLaunch = prefs.getBoolean("first_launch", true);

		serviceIntent = new Intent(this, DialerService.class);
		startService(serviceIntent);
		this.serviceClient = new DialerServiceConnector(this).bind();
		LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));

		// Seeds op_code from the string resource whenever the stored value is empty.
		if (prefs.getString("op_code", "").length() == 0) {
			prefs.edit().putString("op_code", getString(R.string.opcode)).commit();
		}

		// Writes back autostart and integratewithdialer with their stored value or the default
		// "no" view ids, so later reads always find a stored value.
		int onLaunchProperty = prefs.getInt("autostart", R.id.auto_start_no);
		int integrateDialerProperty = prefs.getInt("integratewithdialer", R.id.integrate_native_no);

		prefs.edit().putInt("autostart", onLaunchProperty).putInt("integratewithdialer", integrateDialerProperty).commit();

		pendingTask = new ShowOpCodeDialogRunnable(this);

		// With the splash shown, tabHost, registrationView and the other views stay null until
		// initUi runs.
		if (showSplash)
			setContentView(R.layout.splash);
		else {
			initUi();
		}
		// The registration status request is sent whether or not the splash is shown.
		Intent statusRequest = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		statusRequest.putExtra("GET_REGISTRATION_STATUS", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(statusRequest);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids leave myDialog null, so no dialog appears.
		AlertDialog myDialog = null;
		switch (id) {
		case 12:
			myDialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setMessage(R.string.network_dialog_content)
					.setTitle(R.string.network_dialog_title).setPositiveButton(R.string.network_dialog_connect, new OpenWifiSettingsClickListener(this))
					.setNegativeButton(R.string.network_dialog_work_offlie, new EnableServiceClickListener(this)).setOnCancelListener(new RootCancelListener(this))
					.create();
			break;
		case 100:
			// Dialog 100 takes a numeric operator code; the EditText is attached after create()
			// with 10 pixels of spacing on each side.
			EditText input = new EditText(this);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setIcon(R.drawable.icon);
			alert.setTitle(R.string.operator_code);
			alert.setTitle(R.string.opcode_title);
			alert.setMessage(R.string.opcode_message);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setHint(R.string.operator_code_hint);
			alert.setPositiveButton(android.R.string.ok, new SaveOpCodeClickListener(this, input));
			alert.setOnCancelListener(new RootCancelListener(this));
			myDialog = alert.create();
			myDialog.setView(input, 10, 10, 10, 10);
			break;
		case 100011:
			myDialog = new AlertDialog.Builder(this).setTitle(R.string.empty_credential_title).setIcon(R.drawable.icon).setMessage(R.string.empty_credential_alert)
					.setPositiveButton(R.string.yes_button, new OpenOptionsClickListener(this)).setNegativeButton(R.string.no_button, new FinishOnClickListener(this))
					.setOnCancelListener(new FinishOnCancelListener(this)).create();
			break;
		case 100012:
			// Not cancelable, so the OK button and its reset listener are the only way to close
			// it.
			myDialog = new AlertDialog.Builder(this).setTitle(R.string.opcode_changed_title).setIcon(R.drawable.icon).setMessage(R.string.opcode_changed_alert)
					.setPositiveButton(R.string.ok_button, new ResetAppClickListener(this)).setCancelable(false).create();
			break;
		}
		return myDialog;
	}

	@Override
	protected void onDestroy() {
		// Releases in reverse order of onCreate: the receiver, the binding, then the service
		// started with serviceIntent.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
		serviceClient.unbind();
		stopService(serviceIntent);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String intentAction = intent.getAction();
		// For a VIEW intent, the contact row's MIME type picks a call or an IM broadcast carrying
		// the looked-up number; a failed lookup or any other MIME type does nothing.
		if (intentAction != null && intentAction.equals(Intent.ACTION_VIEW)) {
			Log.d("DATA", intent.getDataString());
			ContactInfo info = ContactLookup.lookup(RootActivity.this, intent.getData());
			if (info != null) {
				Log.d("DATA", "name: " + info.name + "number: " + info.number + "mimetype: " + info.mimeType + "summery: " + info.summary + "details: " + info.details);
				if (info.mimeType != null) {
					if (info.mimeType.equalsIgnoreCase("vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_call")) {
						broadcastExtra("startcall", info.number);
					} else if (info.mimeType.equalsIgnoreCase("vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_im")) {
						broadcastExtra("startims", info.number);
					}
				}
			}
		}
		// Extras are checked whatever the action is: "hi" opens tab 3 and "missed" opens call
		// history at tab 0, and "hi" wins when both are present.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("hi")) {
				tabHost.setCurrentTab(3);
			} else if (extras.containsKey("missed")) {
				tabHost.setCurrentTab(0);
			}
		}
	}

	SharedPreferences prefs;
	private DialerServiceConnector serviceClient = null;

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared after one restart, so each finishWifiSetup leads to one restart
		// request.
		if (needsRestart) {
			restartSipProvider();
			needsRestart = false;
		}
		// Shown on every resume while Options.opCodeChanged stays true.
		if (Options.opCodeChanged) {
			showDialog(100012);
		}
		// Refreshes the icon from the static SIPProvider.registered flag each time the activity
		// returns.
		setRegistrationStatus(SIPProvider.registered);
	}

	boolean needsRestart = false;

	@Override
	protected void onUserLeaveHint() {

		super.onUserLeaveHint();
		// Runs when the user chooses to leave, for example by pressing Home, but not for
		// interruptions such as an incoming call.
		ActivityTracker.activityLeft();
	}
}
