/*
 * Launches RootActivity like a launcher start when the int autostart preference in MobileDialer
 * equals the yes option.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

public class AutoStart extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int autostart = R.id.auto_start_yes;
		// If the stored value is not an int, the ClassCastException leaves the initial yes, so the
		// app still starts.
		try{
			autostart = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getInt("autostart", R.id.auto_start_no);
		}catch (ClassCastException e) {
		}
		if(R.id.auto_start_yes == autostart){
			Intent launchIntent = new Intent(context, RootActivity.class);
			launchIntent.setAction("android.intent.action.MAIN");
			launchIntent.addCategory("android.intent.category.LAUNCHER");
			// A receiver's context has no task of its own, so NEW_TASK is needed to start the
			// activity.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		}
	}
}
