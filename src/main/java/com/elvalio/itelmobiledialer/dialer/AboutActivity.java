package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppInfo;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.Calendar;

public class AboutActivity extends Activity implements View.OnClickListener{
	
	private Handler handler;

	private BroadcastReceiver dialpadReceiver = new DialpadStatusReceiver(this);
	
	/**
	 * Posting defers the text change to the thread that created the handler in onCreate; before
	 * that, the handler is null.
	 */
	public final void setStatusText(String text) {
		handler.post(new AboutStatusTextRunnable(this, text));
	}
	
	public final void setRegistrationStatus(boolean registered) {
		int resId = registered ? R.drawable.active : R.drawable.inactive;
		handler.post(new AboutRegistrationIconRunnable(this, resId));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.facebookpagelink_button:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_page_link))));

			break;
		case R.id.twitterpagelink_button:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_page_link))));

			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_about);
		handler = new Handler();
		((TextView) findViewById(R.id.aboutAppVersion)).setText(getString(R.string.version_number, AppInfo.versionName));
		((TextView) findViewById(R.id.copyrightText)).setText(getString(R.string.copyright_text, Calendar.getInstance().get(Calendar.YEAR)));
		
		((ImageButton)findViewById(R.id.facebookpagelink_button)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.twitterpagelink_button)).setOnClickListener(this);
		
		
		
		// After registration, the first values come from the static
		// ITelMobileDialerGUI.statusMessage and SIPProvider.registered rather than from a
		// broadcast.
		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		setStatusText(ITelMobileDialerGUI.statusMessage);
		setRegistrationStatus(SIPProvider.registered);

		// Without VOIP in the STUN info the registration status view is hidden, and INVISIBLE
		// keeps its layout space.
		if(! SIPProvider.getStunInfo().VOIP){
			findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);
		}

	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
		super.onDestroy();
	}
	
	public void onUpdate(View view){
		// An available update is passed on as a splash_intent broadcast carrying an empty
		// check_for_update extra; otherwise a toast is shown.
		if (DeviceUtils.isUpdateAvailable()) {
			Intent intent = new Intent("splash_intent");
			intent.putExtra("check_for_update", "");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} else {
			Toast.makeText(this, R.string.no_update_available, Toast.LENGTH_LONG).show();
		}
	}
	
}
