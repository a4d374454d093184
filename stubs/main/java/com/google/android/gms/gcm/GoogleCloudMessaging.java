package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

/*
 * Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm, not on this build's
 * classpath). No push service is rebuilt: register answers as on a device without Google Play services.
 */
public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		throw new IOException("SERVICE_NOT_AVAILABLE");
	}
}
