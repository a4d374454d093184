/*
 * Receives Google Cloud Messaging pushes and wakes the dialer service for them. Only the RECEIVE
 * action with a non-null type extra is acted on. Type "1" is logged as a text message and type "0"
 * sets audioCallPushed. Any type starts DialerService with a got_push extra through
 * startWakefulService, which holds a wake lock until the service completes the wakeful intent.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GCMMessageReceiver extends WakefulBroadcastReceiver {

	public static String pushText="push_text", pushSender="push_sender", pushCallId="push_callid";
	public static boolean audioCallPushed = false;
	public static boolean serviceStartedByPush = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction() != null)
			if ((intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))) {
				
				String msg_type = intent.getStringExtra("type");
				String sender = intent.getStringExtra("number");
				String text = intent.getStringExtra("message");
				intent.getStringExtra("CallID");
				Log.d("GCM", "received message action " + msg_type + " " + sender + " " + text);
				// A push with no type extra starts nothing.
				if (msg_type != null) {
					Log.d("GCMMessageListener", "GCM received message action " + (msg_type.equals("1")? "message" : "text") + " " + sender + " " + text);
					if (msg_type.equals("1")) {
						Log.i("GCMMessageListener", "GCM Got Push notification for Text Message from " + sender);
					} else if (msg_type.equals("0")) {
						Log.i("GCMMessageListener", "GCM Got Push notification for audio call from: " + sender);
						audioCallPushed = true;
					}

					Intent myIntent = new Intent(context, DialerService.class);
					myIntent.putExtra("got_push", "");
					startWakefulService(context, myIntent);
				}
			} 
	}
}
