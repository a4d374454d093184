/*
 * Launch screen that starts the dialer service, shows the splash layout and listens on the local
 * splash_intent action, the action that SignupActivityWithSMS.exitApplication broadcasts on. It
 * can build an operator-code dialog (id 100) whose OK button passes the entry box to a listener
 * and whose cancel goes to a cancel listener. A show-dialog task is created in onCreate and posted
 * on demand through runPendingTask, and a launch task is created along with the activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

public class SplashScreen extends Activity {

	/**
	 * Assigned at the end of onCreate, so runPendingTask depends on onCreate having run.
	 */
	private SplashShowDialogRunnable pendingTask;
	SplashLaunchRunnable launchTask = new SplashLaunchRunnable(this);
    /**
     * Created when the activity is constructed on the main thread, so every posted task runs on
     * that thread.
     */
    Handler handler = new Handler();

    BroadcastReceiver splashReceiver = new SplashBroadcastReceiver(this);
    /**
     * Same preference file name as the SMS signup screen uses.
     */
    SharedPreferences preferences;

    final synchronized void restartSipProvider() {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("restart_sip_provider", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public final void runPendingTask() {
		handler.post(pendingTask);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        // Each onCreate asks the system to start the dialer service; starting a service that is
        // already running delivers another start command rather than creating a second instance.
        startService(new Intent(this, DialerService.class));
	    setContentView(R.layout.splash);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(splashReceiver, new IntentFilter(
                        "splash_intent"));
	    pendingTask = new SplashShowDialogRunnable(this);
	}

    @Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case 100: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon).setTitle(R.string.operator_code);
			EditText textBoxOperatorCode = new EditText(this);
			// The number input type brings up a numeric keyboard for the operator code.
			textBoxOperatorCode.setInputType(InputType.TYPE_CLASS_NUMBER);
			textBoxOperatorCode
				.setHint(R.string.operator_code_hint);
			
			builder.setPositiveButton(android.R.string.ok, new SplashOpCodeClickListener(this, textBoxOperatorCode));
			builder.setOnCancelListener(new SplashCancelListener (this));
			dialog = builder.create();
			// The entry box is placed with 10 pixels of spacing on every side, set on the created
			// dialog rather than on the builder.
			dialog.setView(textBoxOperatorCode, 10, 10, 10, 10);
			break;
		}
		}
		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the local receiver registration made in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// onUserLeaveHint fires when the user sends the activity to the background, for example
		// with Home, and the tracker is told so.
		ActivityTracker.activityLeft();
	}
}
