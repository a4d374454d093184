/*
 * Starts GCM registration in the background for the given context. On API level 15 and below a
 * Google account is required; without one, a toast asks the user to sign in and nothing runs. From
 * Honeycomb on, the task runs on the thread-pool executor rather than being queued on the serial
 * default executor.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

public final class GcmRegistrationHelper {
	Context context;

	public GcmRegistrationHelper(Context context) {
		this.context = context;
	}

	public final void registerWithGcm() {
		int deviceLevel = android.os.Build.VERSION.SDK_INT;
		Log.d("debug", "device level " + deviceLevel);
		if (deviceLevel <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			if (AccountManager.get(context).getAccountsByType("com.google").length <= 0) {
				Toast.makeText(context,
						R.string.you_need_to_login_to_your_google_account,
						Toast.LENGTH_LONG).show();
				return;
			}

		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new RegistrationIdTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		} else {
			new RegistrationIdTask(this).execute((Object[]) null);
		}
	}
}
