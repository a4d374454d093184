package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.StandInCallLog;
import com.elvalio.itelmobiledialer.stubs.StandInContacts;
import com.elvalio.itelmobiledialer.stubs.StandInSwitch;
import com.elvalio.itelmobiledialer.video.CodecSupport;
import com.elvalio.itelmobiledialer.video.OutgoingVideoCallerAcitivity;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs with the tab host and tab spec shadows from StartApp in place of Robolectric's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.RealTabHost.class, StartApp.RealTabSpec.class})
public class StartJobsTest {
	private StandInSwitch standIn;
	private ServiceController<DialerService> service;
	private ActivityController<RootActivity> rootController;
	private ActivityController<ITelMobileDialerGUI> dialPadController;
	private RootActivity root;
	private ITelMobileDialerGUI dialPad;
	private String signupNumber;
	// Applied to the StandInSwitch before RootActivity starts, so what a test sets here is in
	// force for the first registration; it does nothing unless a test replaces it.
	private Consumer<StandInSwitch> provisioning = standIn -> {};
	// Screens opened through open(), all destroyed after each test.
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** The start as in StartApp: the stand-in, the stored settings, RootActivity, its service and the dial pad tab. */
	private void start(String opCode, String password) throws Exception {
		// Set before RootActivity is built; start() then waits up to 15000 ms for the app to clear
		// it.
		RootActivity.showSplash = true;
		standIn = StartApp.standIn(opCode, password);
		// Null unless a test sets signupNumber before calling start().
		standIn.setSignupNumber(signupNumber);
		provisioning.accept(standIn);
		rootController = Robolectric.buildActivity(RootActivity.class).setup();
		root = rootController.get();
		service = StartApp.startedService();
		StartApp.runUntil(() -> !RootActivity.showSplash, 15000);
		dialPadController = StartApp.dialPad(root);
		dialPad = dialPadController.get();
	}

	private String status() {
		return dialPad.statusView.getText().toString();
	}

	// Destroys the opened screens before the dial pad, root and service, and stops the switch
	// last.
	@After
	public void stop() {
		for (ActivityController<?> screen : screens) {
			screen.destroy();
		}
		dialPadController.destroy();
		rootController.destroy();
		service.destroy();
		standIn.stop();
		// These statics outlive a test; they are reset so the next test starts unregistered and
		// with no balance.
		SIPProvider.registered = false;
		SIPProvider.signupNumbersPresent = false;
		SIPProvider.signupNumbersFound = false;
		ITelMobileDialerGUI.balance = "";
	}

	@Test
	public void provisioningAndRegistrationTurnTheIconOn() throws Exception {
		start(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered, 15000));
		assertTrue(standIn.isRegistered(StartApp.USER));
		assertEquals(R.drawable.active, shadowOf(root.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId());
		assertEquals(root.getString(R.string.registered), status());
	}

	@Test
	public void aWrongPasswordShowsInvalidLogin() throws Exception {
		start(StandInSwitch.OPERATOR_CODE, "wrong");
		String invalid = root.getString(R.string.invalid_login);
		// The status is the failure message, so a timeout reports the last status shown.
		assertTrue(status(), StartApp.runUntil(() -> status().equals(invalid), 15000));
		assertTrue(!standIn.isRegistered(StartApp.USER));
	}

	@Test
	public void theBalanceShowsOnTheDialPadAfterRegistration() throws Exception {
		start(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		TextView balance = (TextView) dialPad.findViewById(R.id.balance);
		assertTrue(balance.getText().toString(), StartApp.runUntil(() -> balance.getText().toString().contains("10.00"), 15000));
	}

	@Test
	public void theRateShowsWhileTypingANumber() throws Exception {
		start(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered, 15000));
		// Typing "44" brings up the rate StandInSwitch gives for it: 0.02, with a duration of 500.
		ITelMobileDialerGUITest.press(dialPad, "4");
		ITelMobileDialerGUITest.press(dialPad, "4");
		String rate = dialPad.getString(R.string.rate) + "0.02";
		assertTrue(dialPad.rateView.getText().toString(), StartApp.runUntil(() -> dialPad.rateView.getText().toString().equals(rate), 15000));
		assertEquals(dialPad.getString(R.string.duration) + "500", dialPad.durationView.getText().toString());
		// A long click on delete clears the number, and the rate with it.
		dialPad.findViewById(R.id.delete).performLongClick();
		assertEquals("", dialPad.rateView.getText().toString());
	}

	@Test
	public void withoutAnOperatorCodeTheDialogAsksForItAndTheAppRegistersWithIt() throws Exception {
		// An empty operator code brings up the op code dialog; entering the known code and
		// confirming is enough to register.
		start("", StartApp.PASSWORD);
		assertTrue(StartApp.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(root.getString(R.string.opcode_message), shadowOf(dialog).getMessage().toString());
		ITelMobileDialerGUITest.editTextIn(dialog.getWindow().getDecorView()).setText(StandInSwitch.OPERATOR_CODE);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered, 15000));
	}

	@Test
	public void anUnknownOperatorCodeShowsInvalidCodeAndAsksAgain() throws Exception {
		List<String> statuses = new CopyOnWriteArrayList<String>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				statuses.add(String.valueOf(intent.getStringExtra("com.elvalio.itelmobiledialer.message.update_display_status")));
			}
		};
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		// Registered before start() so the status broadcasts sent during the start are caught.
		broadcasts.registerReceiver(receiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		start("1111", StartApp.PASSWORD);
		boolean asked = StartApp.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
		// Unregistered before asserting so later broadcasts cannot add to the list.
		broadcasts.unregisterReceiver(receiver);
		assertTrue(asked);
		// The invalid-code status must have been broadcast, and the op code dialog shown again.
		assertTrue(statuses.toString(), statuses.contains(root.getString(R.string.invalid_code)));
		assertEquals(root.getString(R.string.opcode_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(!SIPProvider.registered);
	}

	/** The intent of the activity the app starts next of that class, waiting for it. */
	private static Intent shown(Class<?> activity) throws InterruptedException {
		// A one-element array so the lambda keeps the match between polls.
		Intent[] shown = new Intent[1];
		assertTrue(StartApp.runUntil(() -> {
			// getNextStartedActivity removes what it returns, so activities of other classes
			// started meanwhile are dropped.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(activity.getName())) {
				shown[0] = next;
			}
			return shown[0] != null;
		}, 15000));
		return shown[0];
	}

	/** The screen of that class the app starts next, destroyed after the test as Android does after its finish(). */
	private <T extends Activity> T open(Class<T> screen) throws InterruptedException {
		// Built with the intent the app started it with, so it sees the extras the app sent.
		ActivityController<T> controller = Robolectric.buildActivity(screen, shown(screen)).setup();
		screens.add(controller);
		return controller.get();
	}

	/** The sign-up screen the service opens when no password is stored, with number typed and its PIN request acknowledged. */
	private SignupActivity signupRequested(String number, boolean pinInReply) throws Exception {
		// With an empty password stored, the service opens SignupActivity.
		start(StandInSwitch.OPERATOR_CODE, "");
		standIn.setPinInReply(pinInReply);
		SignupActivity signup = open(SignupActivity.class);
		signup.inputField.setText(number);
		signup.onSignUp(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A PIN in the reply leaves nothing to acknowledge, so only the other case waits for
		// acknowledged.
		assertTrue(StartApp.runUntil(() -> pinInReply || signup.acknowledged, 15000));
		return signup;
	}

	/** The PIN SMS as the phone delivers it: an SMS-DELIVER PDU from sender with a UCS-2 body. */
	private static void receiveSms(SignupActivity signup, String sender, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(0x04);
		// The address length counts digits, not bytes.
		pdu.write(sender.length());
		pdu.write(0x81);
		// Two digits per byte, the second in the high nibble; an odd count is padded with F, so
		// "12345" is written as 0x21 0x43 0xF5.
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
		pdu.write(0);
		pdu.write(0x08);
		pdu.writeBytes(new byte[] {0x62, 0x21, 0x01, 0x21, 0, 0, 0});
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// UTF-16BE takes two bytes per char, so a four-digit body has length 8; write keeps only
		// the low byte, so a body over 127 chars wraps the length.
		pdu.write(text.length);
		pdu.writeBytes(text);
		// The PDU array goes under "pdus" of an SMS_RECEIVED broadcast.
		signup.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()}));
	}

	@Test
	public void signUpByThePinSmsVerifiesItAndStoresItAsThePassword() throws Exception {
		SignupActivity signup = signupRequested("8801722000002", false);
		String pin = standIn.pin("8801722000002");
		receiveSms(signup, signup.getString(R.string.signup_sms_token), pin);
		// A verified PIN finishes the screen and is stored as the password, with the number as
		// username.
		assertTrue(StartApp.runUntil(signup::isFinishing, 15000));
		assertEquals(pin, signup.sharedPrefs.getString("password", ""));
		assertEquals("8801722000002", signup.sharedPrefs.getString("username", ""));
		// Registering with the new number shows the service restarted with the stored credentials.
		assertTrue(standIn.received().toString(), StartApp.runUntil(() -> standIn.isRegistered("8801722000002"), 15000));
		TextView balance = (TextView) dialPad.findViewById(R.id.balance);
		// The balance ends in " USD" once the new session has queried it.
		assertTrue(balance.getText().toString(), StartApp.runUntil(() -> balance.getText().toString().endsWith(" USD"), 15000));
		// the session before the restart (and those of the services before) took their SIP receivers with them
		assertTrue(StartApp.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getClass().getSimpleName().equals("SipRecvThread")).count() == 1, 5000));
	}

	@Test
	public void aPinInTheSignupReplyIsVerifiedWithoutTheSms() throws Exception {
		SignupActivity signup = signupRequested("8801722000004", true);
		assertTrue(StartApp.runUntil(signup::isFinishing, 15000));
		// Only the length of the PIN from the reply is known here.
		assertEquals(4, signup.sharedPrefs.getString("password", "").length());
		assertTrue(standIn.received().contains("SIGNUP type=3 user=8801722000004"));
	}

	@Test
	public void aWrongPinIsRefused() throws Exception {
		SignupActivity signup = signupRequested("8801722000003", false);
		String pin = standIn.pin("8801722000003");
		// A PIN that always differs from the real one: "0000", or "1111" when the real one is
		// "0000".
		receiveSms(signup, signup.getString(R.string.signup_sms_token), pin.equals("0000") ? "1111" : "0000");
		assertTrue(StartApp.runUntil(() -> {
			// Each poll advances the main looper 500 ms so the refusal alert can appear.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return signup.getString(R.string.invalid_password).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		}, 15000));
		// Nothing is stored when the PIN is refused.
		assertEquals("", signup.sharedPrefs.getString("password", ""));
	}

	@Test
	public void aTypedNumberAsksForThePinByACall() throws Exception {
		start(StandInSwitch.OPERATOR_CODE, "");
		SignupActivity signup = open(SignupActivity.class);
		signup.inputField.setText("8801722000005");
		signup.onVoice(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(StartApp.runUntil(() -> standIn.received().contains("SIGNUP type=2 user=8801722000005"), 15000));
	}

	@Test
	public void signUpBySmsSendsTheImeiToTheSignupNumberAndRegistersWithTheNumberAndPinTheServerReturns() throws Exception {
		signupNumber = "8801700000000";
		start(StandInSwitch.OPERATOR_CODE, "");
		SignupActivityWithSMS signup = open(SignupActivityWithSMS.class);
		// The SIM is set ready first, so the first attempt below is refused only for the unchecked
		// terms.
		shadowOf((TelephonyManager) signup.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		signup.onSignUp(null);
		assertEquals(signup.getString(R.string.please_accept_before_signup), ShadowToast.getTextOfLatestToast());
		// The refusal happens before any SMS goes out.
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		((CheckBox) signup.findViewById(R.id.terms_checkbox)).setChecked(true);
		signup.onSignUp(null);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(signupNumber, sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().startsWith("IMEI:"));
		// StandInSwitch gets the sent SMS; the number it replies with becomes the username.
		standIn.receiveSms("8801722000006", sms.getDestinationAddress(), sms.getText());
		// Runs the main-looper tasks due within 15 s so the reply is processed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(StartApp.runUntil(signup::isFinishing, 15000));
		assertEquals("8801722000006", signup.preferences.getString("username", ""));
		assertTrue(standIn.received().toString(), StartApp.runUntil(() -> standIn.isRegistered("8801722000006"), 15000));
	}

	@Test
	public void aCallDialledOnTheDialPadConnectsEndsRequeriesTheBalanceAndShowsInTheCallLogTabWhoseRowDialsItAgain() throws Exception {
		start(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered, 15000));
		// StandInSwitch answers the call after 8000 ms.
		standIn.setAnswerDelay(8000);
		for (char digit : "8801912345".toCharArray()) {
			ITelMobileDialerGUITest.press(dialPad, String.valueOf(digit));
		}
		dialPad.findViewById(R.id.call).performClick();
		Intent[] shown = new Intent[1];
		// Once found, the intent is kept; the short circuit stops later polls from calling
		// getNextStartedActivity, which would remove intents.
		assertTrue(StartApp.runUntil(() -> shown[0] != null || (shown[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
		CallFrameGUIActivity screen = Robolectric.buildActivity(CallFrameGUIActivity.class, shown[0]).setup().get();
		TextView callStatus = (TextView) screen.findViewById(R.id.statustview);
		assertTrue(StartApp.runUntil(() -> callStatus.getText().toString().equals(screen.getString(R.string.connected)), 20000));
		TextView timer = (TextView) screen.findViewById(R.id.timertview);
		TextView quality = (TextView) screen.findViewById(R.id.link_quality);
		assertTrue(StartApp.runUntil(() -> timer.getText().length() > 0, 5000));
		// Shortly after connecting, the timer reads 1 to 3 s.
		assertTrue(timer.getText().toString(), timer.getText().toString().matches("Duration: 0[1-3]s"));
		assertEquals("", quality.getText().toString());
		// Link quality shows up later; by then the timer reads between 6 and 19 s.
		assertTrue(StartApp.runUntil(() -> quality.getText().length() > 0, 15000));
		assertTrue(timer.getText().toString(), timer.getText().toString().matches("Duration: (0[6-9]|1\\d)s"));
		assertTrue(standIn.mediaPackets() > 0);
		// Cleared so the BYE and BALANCE checks see only messages sent after hanging up.
		standIn.clearReceived();
		screen.findViewById(R.id.endcall_button).performClick();
		assertTrue(StartApp.runUntil(() -> standIn.received().stream().anyMatch(message -> message.startsWith("BYE ")), 5000));
		assertTrue(StartApp.runUntil(() -> standIn.received().stream().anyMatch(message -> message.startsWith("BALANCE ")), 5000));
		String ended = timer.getText().toString();
		// The condition is always false, so this waits the full 1500 ms; the timer must not move
		// after the call ends.
		StartApp.runUntil(() -> false, 1500);
		assertEquals(ended, timer.getText().toString());

		ActivityController<CallLogActivity> callLog = Robolectric.buildActivity(CallLogActivity.class);
		// The parent is set before setup so the call log runs as a tab of root.
		shadowOf(callLog.get()).setParent(root);
		callLog.setup();
		assertTrue(StartApp.runUntil(() -> {
			TextView name = (TextView) callLog.get().findViewById(R.id.pcl_name);
			return name != null && name.getText().toString().equals("8801912345");
		}, 5000));
		// tapping the row shows the dial pad tab with the number (the tab's activity set by hand: Robolectric runs no tab activities)
		dialPad.findViewById(R.id.delete).performLongClick();
		// The number is cleared first so the row tap below is what fills it again.
		assertEquals("", dialPad.getDialedNumber());
		((ShadowActivityGroup) Shadow.extract(root)).setCurrentActivity(dialPad);
		callLog.get().findViewById(R.id.log_item).performClick();
		assertEquals("8801912345", dialPad.getDialedNumber());
		callLog.destroy();
	}

	@Test
	public void aContactCalledFromThePhonebookTabReachesTheSwitch() throws Exception {
		StandInContacts.install();
		// The contact's "+880 1912-345678" is dialled as sip:8801912345678: plus, space and dash
		// dropped.
		long friend = StandInContacts.addContact(RuntimeEnvironment.getApplication(), "Friend", "+880 1912-345678");
		start(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered, 15000));
		ActivityController<PhoneBookContainerActivity> phonebook = Robolectric.buildActivity(PhoneBookContainerActivity.class);
		shadowOf(phonebook.get()).setParent(root);
		phonebook.setup();
		ListView[] contacts = new ListView[1];
		assertTrue(StartApp.runUntil(() -> {
			// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
			// pages; position 0 here holds the contacts list.
			Fragment page = phonebook.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
			contacts[0] = page == null ? null : ((ListFragment) page).getListView();
			return contacts[0] != null && contacts[0].getChildCount() > 0;
		}, 5000));
		// The item id passed is the contact id addContact returned.
		contacts[0].performItemClick(contacts[0].getChildAt(0), 0, friend);
		// Always false: a 500 ms wait for the contact's numbers to show.
		StartApp.runUntil(() -> false, 500);
		((ListView) phonebook.get().findViewById(R.id.phoneno)).getChildAt(0).performClick();
		phonebook.get().findViewById(R.id.call_button).performClick();
		assertTrue(StartApp.runUntil(() -> standIn.received().stream().anyMatch(message -> message.startsWith("INVITE sip:8801912345678@")), 10000));
		phonebook.destroy();
	}

	@Test
	public void theDialPadsVideoButtonPlacesAVideoCall() throws Exception {
		// The encoder name and one camera are set before start; the wait below also needs
		// CodecSupport.hasH264Encoder.
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
				.putString("video_available_mediacodec_h264_encoder_name", "OMX.standin.h264").commit();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		start(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered && CodecSupport.hasH264Encoder, 15000));
		dialPad.findViewById(R.id.add_contact).performClick();
		// With no number typed, the video button starts nothing within 2 s.
		assertTrue(!StartApp.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 2000));
		for (char digit : "8801912345".toCharArray()) {
			ITelMobileDialerGUITest.press(dialPad, String.valueOf(digit));
		}
		dialPad.findViewById(R.id.add_contact).performClick();
		Intent[] shown = new Intent[1];
		assertTrue(StartApp.runUntil(() -> shown[0] != null || (shown[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
		assertEquals(OutgoingVideoCallerAcitivity.class.getName(), shown[0].getComponent().getClassName());
		// m=video is the SDP media line for video, so the INVITE offers a video stream.
		assertTrue(StartApp.runUntil(() -> standIn.received().stream().anyMatch(message -> message.startsWith("INVITE sip:8801912345@") && message.contains("m=video")), 10000));
	}

	/** The next activity the app starts for action, waiting for it. */
	private static Intent started(String action) throws InterruptedException {
		// Each poll advances the main looper 100 ms; started intents with another action are
		// removed and dropped.
		Intent[] started = new Intent[1];
		assertTrue(StartApp.runUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			started[0] = next != null && action.equals(next.getAction()) ? next : started[0];
			return started[0] != null;
		}, 15000));
		return started[0];
	}

	/** About's "Check for update" button, the last on its page. */
	private static void checkForUpdate() {
		ViewGroup page = (ViewGroup) Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.copyrightText).getParent();
		page.getChildAt(page.getChildCount() - 1).performClick();
	}

	@Test
	public void withCallThroughProvisionedTheDialPadOffersItAndItsCallDialsTheAccessNumberAndShowsOnTheAccessNumberPage() throws Exception {
		StandInCallLog.install();
		// The access number is set on the switch before the first registration.
		provisioning = standIn -> standIn.setCallThrough("8801000111");
		start(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered, 15000));
		checkForUpdate();
		// No dialer update is provisioned here, so About reports none.
		assertEquals(root.getString(R.string.no_update_available), ShadowToast.getTextOfLatestToast());
		for (char digit : "8801912345".toCharArray()) {
			ITelMobileDialerGUITest.press(dialPad, String.valueOf(digit));
		}
		dialPad.findViewById(R.id.call).performClick();
		AlertDialog callVia = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(root.getString(R.string.call_via), shadowOf(callVia).getTitle().toString());
		// The negative button picks call-through: an ACTION_CALL to the access number.
		callVia.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent call = started(Intent.ACTION_CALL);
		// A comma separates the access number from the dialled number, and the dial pad is emptied
		// afterwards.
		assertEquals("tel:8801000111,8801912345", call.getDataString());
		assertEquals("", dialPad.getDialedNumber());
		StandInCallLog.dial(root, call, 42);
		ActivityController<CallLogActivity> callLog = Robolectric.buildActivity(CallLogActivity.class);
		shadowOf(callLog.get()).setParent(root);
		callLog.setup().get().findViewById(R.id.access_number_tab).performClick();
		View[] row = new View[1];
		assertTrue(StartApp.runUntil(() -> {
			// Page 2 of the call log pager is the access number page.
			Fragment page = callLog.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":2");
			row[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.log_item);
			return row[0] != null && ((TextView) row[0].findViewById(R.id.pcl_name)).getText().toString().equals("8801912345");
		}, 5000));
		// its row fills the dial pad again (the tab's activity set by hand: Robolectric runs no tab activities), whose VoIP choice reaches the switch
		((ShadowActivityGroup) Shadow.extract(root)).setCurrentActivity(dialPad);
		row[0].performClick();
		dialPad.findViewById(R.id.call).performClick();
		callVia.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(StartApp.runUntil(() -> standIn.received().stream().anyMatch(message -> message.startsWith("INVITE sip:8801912345@")), 10000));
		callLog.destroy();
	}

	@Test
	public void aNewerDialerProvisionedIsOfferedAfterTheStartAndByAboutAndUpdateOpensItsUrl() throws Exception {
		// The newer version and its URL are provisioned; the prompt is already showing when
		// start() returns.
		provisioning = standIn -> standIn.setDialerUpdate("9.0.0", "http://127.0.0.1/dialer.apk");
		start(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		((CheckBox) prompt.findViewById(R.id.dont_ask_again_button)).setChecked(true);
		prompt.findViewById(R.id.update_button).performClick();
		// Update opens the URL with ACTION_VIEW and closes the prompt.
		assertEquals("http://127.0.0.1/dialer.apk", started(Intent.ACTION_VIEW).getDataString());
		assertTrue(!prompt.isShowing());
		// "don't ask again" holds when the screens start again
		Robolectric.buildActivity(RootActivity.class).setup().destroy();
		// The latest dialog is still the old prompt, so the restart showed no new one.
		assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
		checkForUpdate();
		assertTrue(StartApp.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt, 5000));
		// Asked from About, the prompt hides the don't-ask-again box.
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dont_ask_again_button).getVisibility());
	}
}
