package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.media.CallMediaState;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

// requests of the screens (broadcast "com.elvalio.itelmobiledialer.dialerguiintent") to the service
final class DialerGuiReceiver extends BroadcastReceiver {
	final DialerService service;

	DialerGuiReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		// One broadcast may carry several keys, and they are handled in no set order.
		for (String key : extras.keySet()) {
			Object extra = extras.get(key);
			// Non-string extras give a null value; string arrays reach only the provider cases
			// below.
			String value = extra instanceof String ? (String) extra : null;
			switch (key) {
				case "restart_sip_provider":
					service.startRegistration();
					break;
				case "GET_REGISTRATION_STATUS":
					service.postRefresh();
					break;
				case "startcall":
					// Mode 0 is a voice call and mode 1 is a video call.
					service.startCall(value, 0);
					break;
				case "startvideocall":
					service.startCall(value, 1);
					break;
				case "startims":
					service.openChat(value);
					break;
				case "startsms":
					service.openSms(value);
					break;
				case "changestatus":
					service.serviceHandler.post(service.presenceRunnable);
					break;
				case "requesttype":
					// Other request types are ignored.
					if ("signup".equals(value)) {
						service.serviceHandler.post(service.signupRunnable);
					} else if ("pinverification".equals(value)) {
						service.serviceHandler.post(service.pinRunnable);
					} else if ("voicecall".equals(value)) {
						service.serviceHandler.post(service.voiceCallRunnable);
					}
					break;
				default:
					// Any other key needs a running provider and is dropped when there is none.
					if (service.sipProvider != null) {
						forwardToProvider(service.sipProvider, key, value,
								extra instanceof String[] ? (String[]) extra : null);
					}
			}
		}
	}

	private static void forwardToProvider(SIPProvider provider, String key, String value, String[] pair) {
		switch (key) {
			case "from_call":
				// "from_call" needs a string value: a switch on null throws.
				forwardCallAction(provider, value);
				break;
			case "send_dtmf":
				// Only the first character is sent; a null or empty value throws.
				provider.mediaStream.sendDtmf(value.charAt(0));
				break;
			case "creategroup":
				// The group keys need a string array of at least two items; without one they
				// throw.
				provider.createGroup(pair[0], pair[1]);
				break;
			case "changegroupname":
				provider.updateGroupSubject(pair[0], pair[1]);
				break;
			case "addgroupmember":
				provider.sendGroupUpdateAdd(pair[0], pair[1]);
				break;
			case "removegroupmember":
				provider.sendGroupUpdateRemove(pair[0], pair[1]);
				break;
			case "leavegroup":
				// Leaving a group removes the user's own number from the group named by value.
				provider.sendGroupUpdateRemove(value, provider.getPhoneNumber());
				break;
			case "outgoingmessage":
				// false marks a private message and true a group message, through the same call.
				provider.sendGroupMessage(pair[0], pair[1], false);
				break;
			case "outgoinggroupmessage":
				provider.sendGroupMessage(pair[0], pair[1], true);
				break;
			case "outgoingfile":
				provider.fileSendQueue.queueFile(pair[0], pair[1]);
				break;
			case "outgoingsms":
				provider.sendSms(pair[0], pair[1]);
				break;
		}
	}

	private static void forwardCallAction(SIPProvider provider, String action) {
		switch (action) {
			case "accept":
				provider.acceptIncomingCall();
				break;
			case "reject":
				provider.hangUp();
				break;
			case "start_bluetooth":
				provider.audioSession.enableBluetoothSco();
				break;
			case "stop_bluetooth":
				provider.audioSession.disableBluetoothSco();
				break;
			case "start_speaker":
				provider.audioSession.enableSpeakerphone();
				break;
			case "stop_speaker":
				provider.audioSession.disableSpeakerphone();
				break;
			case "start_mute":
				// Mute is a static media state: 1 while muted, 0 otherwise.
				CallMediaState.mediaState = 1;
				break;
			case "stop_mute":
				CallMediaState.mediaState = 0;
				break;
			case "start_sound":
				// The sound flags invert: "start_sound" clears playbackPaused.
				provider.playbackPaused = false;
				break;
			case "stop_sound":
				provider.playbackPaused = true;
				break;
		}
	}
}
