/*
 * Fetches a GCM registration id in the background and stores it in the MobileDialer preferences
 * under gcm_registration_id. An IOException or NullPointerException yields an empty string instead
 * of an error. The write happens on the main thread in onPostExecute, only when the id differs
 * from the stored one.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public final class RegistrationIdTask extends AsyncTask {
	final GcmRegistrationHelper owner;

	public RegistrationIdTask(GcmRegistrationHelper owner) {
		this.owner = owner;
	}

	private String fetchRegistrationId() {
		String id = "";
		try {
			id = GoogleCloudMessaging.getInstance(owner.context).register(
					"YOUR_GCM_SENDER_ID");
		} catch (IOException ex) {
		} catch (NullPointerException exc) {
		}
		return id;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return fetchRegistrationId();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String regId = (String) result;

		String oldRegId = owner.context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE)
				.getString("gcm_registration_id", "");
		// a failed registration (no id) keeps the id of the last one that succeeded
		if (regId.length() != 0 && !oldRegId.equals(regId)) {
			owner.context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
					.putString("gcm_registration_id", regId).commit();
		}
	}
}
