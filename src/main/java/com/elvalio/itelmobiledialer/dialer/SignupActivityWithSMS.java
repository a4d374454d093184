/*
 * Signup screen that registers the device by sending an SMS with its device ID to the first signup
 * number from the STUN info, then shows a progress dialog and schedules a follow-up runnable 15
 * seconds later. One receiver object is registered both for local signup broadcasts and for system
 * SMS_RECEIVED broadcasts, and both registrations are undone in onDestroy. It reaches the dialer
 * and splash screens only through local broadcasts. Voice, SMS and exit confirmation dialogs are
 * built by numeric id in onCreateDialog, and the back key opens the exit dialog.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.CountryCodes;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.itelmobiledialer.util.TelephonyInfo;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

public class SignupActivityWithSMS extends Activity {
    CountDownTimer countDownTimer;
    boolean activating;
    /**
     * Holds at most one progress dialog; showProgress dismisses the old one before showing a new
     * one.
     */
    private ProgressDialog progressDialog;
    boolean signedUp = false;
    Button signupButton;
    Button resendButton;
    /**
     * Created in onCreate, so nothing may post to it before then.
     */
    Handler handler = null;
    /**
     * Set to the SIM's ISO country by loadPhoneNumbers and to the CountryCode extra by
     * onActivityResult, so its content depends on which ran last.
     */
    private String countryCode;
    /**
     * One receiver instance serves both the local and the system registration made in onCreate.
     */
    private BroadcastReceiver smsReceiver = new SignupResultReceiver(this);
    /**
     * Set by onSmsAck and cleared by onResend; volatile so a write on one thread is seen by reads
     * on others.
     */
    volatile boolean acknowledged = false;
    /**
     * The number shown in the voice and SMS confirmation dialogs; onSignUp resets it to empty.
     */
    String pickedNumber;
    ArrayList<String> phoneNumbers;
    SharedPreferences preferences;

    // Loads the SIM's line numbers without a leading "+" and without the SIM country's dialing code
    private void loadPhoneNumbers() {
        TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        countryCode = tManager.getSimCountryIso();
        int ccodeIndex = CountryCodes.indexOfIso(countryCode);
        // If the SIM country is not in the table, phoneNumbers keeps the value it had before the
        // call.
        if (ccodeIndex != -1) {
            String ccode = CountryCodes.dialingCodes[ccodeIndex];
            // From here phoneNumbers is whatever TelephonyInfo returns, possibly null, replacing
            // the empty list set in onCreate; the loop below edits that list's entries through
            // set.
            phoneNumbers = TelephonyInfo.getInstance(this).getPhoneNumbers();

            if (phoneNumbers != null) {
                for (int i = 0; i < phoneNumbers.size(); i++) {
                    String phoneNumber = phoneNumbers.get(i);
                    if (phoneNumber.startsWith("+"))
                        phoneNumber = phoneNumber.substring(1);

                    // With dialing code 44, "+447700" loses the plus and then the 44, leaving
                    // "7700"; a number without those prefixes is kept as it is.
                    if (phoneNumber.startsWith(ccode))
                        phoneNumber = phoneNumber.substring(ccode.length());
                    phoneNumbers.set(i, phoneNumber);
                }
            }
        }
    }

    /**
     * Asks the splash screen to exit by sending an "exit" extra on the splash_intent action that
     * SplashScreen listens for, then finishes this activity.
     */
    static void exitApplication(SignupActivityWithSMS activity) {
        Intent intent = new Intent("splash_intent");
        intent.putExtra("exit", "");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.finish();
    }

    /**
     * Passes one string key and value to the dialer screen on the same local action that
     * restartSipProvider uses.
     */
    static void sendToDialer(SignupActivityWithSMS activity, String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    final void showProgress(String message) {
        // The dialog is indeterminate with an empty title, and repeated calls replace the dialog
        // rather than stacking a second one.
        if (progressDialog == null) progressDialog = ProgressDialog.show(this, "", message, true);
        else {
            dismissProgress();
            progressDialog = ProgressDialog.show(this, "", message, true);
        }
    }

    /**
     * Shows the signup button and hides resend; showResendButton does the reverse.
     */
    private void showSignupButton() {
        signupButton.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.INVISIBLE);
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field turns any later call, from showProgress or onDestroy, into a
            // no-op.
            progressDialog = null;
        }
    }

    /**
     * Asks the dialer screen, through a local broadcast, to restart its SIP provider; SplashScreen
     * has an identical method.
     */
    final synchronized void restartSipProvider() {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("restart_sip_provider", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Marks the signup SMS as acknowledged and always returns true.
     */
    static boolean onSmsAck(SignupActivityWithSMS activity) {
        activity.acknowledged = true;
        return true;
    }

    static void showResendButton(SignupActivityWithSMS activity) {
        activity.signupButton.setVisibility(View.INVISIBLE);
        activity.resendButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data changes nothing.
        if (data == null) {
            return;
        }

        // A result whose Return Action names the multiple-number picker sets pickedNumber; every
        // other result with data is read as a country choice.
        if (data.hasExtra("Return Action") && data.getStringExtra("Return Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
            pickedNumber = data.getStringExtra("NumberPicked");

        } else {
            countryCode = data.getStringExtra("CountryCode");
            int ccodeIndex = CountryCodes.indexOfCountryCode(countryCode);

            int flagResource = CountryCodes.flagResources[ccodeIndex];

            Drawable flag = getResources().getDrawable(flagResource);
            flag.setBounds(0, 0, 60, 40);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_signup_with_sms);
        // The handler is bound to the main thread's looper, so the 15-second follow-up posted in
        // onSignUp runs on the UI thread.
        handler = new Handler();
        signupButton = (Button) findViewById(R.id.signup);
        resendButton = (Button) findViewById(R.id.resend);
        // Same preference file name as SplashScreen uses, so both screens share those settings.
        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);

        // Setup broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
        // System SMS_RECEIVED broadcasts are delivered to the same receiver as the local signup
        // intents.
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        phoneNumbers = new ArrayList<String>();
        loadPhoneNumbers();

        Display display = getWindowManager().getDefaultDisplay();
        int screenHeight;
        // Display.getSize exists only from Honeycomb MR2 on; older versions read the height
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenHeight = display.getHeight();
        } else {
            Point p = new Point();
            display.getSize(p);
            screenHeight = p.y;
        }

        // Screens under 480 pixels tall hide the info bar: a height of 800 keeps it, a height of
        // 320 hides it.
        if (screenHeight < 480) {
            View infoBarLayout = findViewById(R.id.infobar);
            infoBarLayout.setVisibility(View.GONE);
        }
        showSignupButton();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1: {
                /* Voice call confirmation dialog box */
                dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.continue_button).setMessage(String.format(getString(R.string.signup_message_send_pass_by_ivr), pickedNumber, getString(R.string.app_name)))
                        .setPositiveButton(R.string.ok_button, new VoiceCallClickListener(this)).setNegativeButton(R.string.cancel, new NoOpClickListener(this)).create();
                break;
            }
            case 4: {
                /* SMS call confirmation dialog box */
                String appName = getString(R.string.app_name);
                // The format arguments here are the app name first and then the number, the
                // reverse of the order used for dialog 1.
                dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.continue_button).setMessage(String.format(getString(R.string.signup_message_send_pass_by_sms), appName, pickedNumber))
                        .setPositiveButton(R.string.ok_button, new SignupSendClickListener(this)).setNegativeButton(R.string.cancel, new SignupDismissClickListener(this)).create();
                break;
            }
            case 3: {
                // The No button has a null listener, so tapping it only closes the dialog.
                dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setMessage(R.string.exit_confirmation).setTitle(R.string.exit_title)
                        .setPositiveButton(R.string.yes_button, new SignupWithSmsExitClickListener(this)).setNegativeButton(R.string.no_button, null).create();
                break;
            }
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the activity is torn down so its window does not
        // outlive the activity.
        dismissProgress();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
        // Both registrations of the single receiver are undone, the local one and the system one.
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        KeyCharacterMap kmap = KeyCharacterMap.load(event.getDeviceId());
        kmap.getNumber(keyCode);
        // Back shows the exit confirmation (dialog 3); every key, back included, is reported as
        // not consumed.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            showDialog(3);
        }
        return false;
    }

    public void onResend(View v) {
        // Clears the acknowledgement and shows the signup button again so a new attempt starts
        // fresh.
        acknowledged = false;
        showSignupButton();
    }

    public void onSignUp(View v) {
        showSignupButton();
        pickedNumber = "";
        // Without a ready SIM no SMS can be sent, so an information dialog is shown instead and
        // the method returns early.
        boolean simStateReady = ((TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY ? true : false;

        if (!simStateReady) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_signup);
            TextView positiveButton = (TextView) dialog.findViewById(R.id.dialog_positive_textview);
            positiveButton.setEnabled(true);
            TextView policy = (TextView) dialog.findViewById(R.id.terms);
            // The shared signup dialog layout is reused with its terms text and checkbox hidden,
            // leaving only the message and one button.
            policy.setVisibility(View.GONE);
            CheckBox termsCheckbox = (CheckBox) dialog.findViewById(R.id.terms_checkbox);
            termsCheckbox.setVisibility(View.GONE);

            TextView confirmYourTerms = (TextView) dialog.findViewById(R.id.dialog_confirm_textview);
            confirmYourTerms.setText(R.string.signup_message_sim_card_not_present);

            // Tapping the button and cancelling the dialog both lead to the retry listeners.
            positiveButton.setOnClickListener(new DismissAndRetryClickListener(this, dialog));
            dialog.setOnCancelListener(new RetryOnCancelListener(this));
            dialog.show();
            return;
        }
        // Here the flag is only raised, never lowered; an empty list leaves its earlier value in
        // place.
        if (SIPProvider.getStunInfo().signupNumbers.size() > 0)
            SIPProvider.signupNumbersPresent = true;

        // Nothing is sent until the dialer reports ready; the user just sees a toast and can tap
        // again.
        if (!ActivityTracker.isDialerReady()) {
            Toast.makeText(this, R.string.dialer_not_ready, Toast.LENGTH_LONG).show();
        } else if (SIPProvider.signupNumbersPresent) {
            CheckBox box = (CheckBox) this.findViewById(R.id.terms_checkbox);
            // The terms checkbox on the screen must be ticked before anything is sent.
            if (box.isChecked()) {
                // The body is the literal prefix IMEI: followed by whatever
                // DeviceUtils.getDeviceIdOrMac returns.
                String smsText = "IMEI:" + DeviceUtils.getDeviceIdOrMac(this);

                try {
                    SmsManager smsManager = SmsManager.getDefault();
                    // Only the first signup number is used, and with null sent and delivery
                    // intents no send status comes back.
                    smsManager.sendTextMessage(SIPProvider.getStunInfo().signupNumbers.get(0), null, smsText, null, null);
                    Log.w("SignupBySMS", "Sending SMS to: " + SIPProvider.getStunInfo().signupNumbers.get(0) + " Text: " + smsText);
                    showProgress("SMS Sent. Waiting for response from server.");
                    pickedNumber = "";
                    // After 15000 ms, that is 15 seconds, the signup request runnable runs on the
                    // main thread, and nothing in this class removes it even if an answer arrives
                    // first.
                    handler.postDelayed(new SignupRequestRunnable(this), 15000);
                } catch (Exception e) {
                    // A failed send shows a retry toast; no progress dialog appears because
                    // showProgress comes after the send.
                    Toast.makeText(getApplicationContext(), R.string.sms_failed_try_again, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, R.string.please_accept_before_signup, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onVoice(View v) {
        // Removing the cached dialog first rebuilds it, so its message uses the current
        // pickedNumber.
        removeDialog(1);
        showDialog(1);
    }
}
