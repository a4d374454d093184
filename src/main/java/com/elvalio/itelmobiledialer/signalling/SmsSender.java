/*
 * Builds one SMS request packet from the provider's credentials and the given destination and
 * text, and sends it to the SMS server up to three times. The constructor raises the shared
 * pendingSmsCount, and the send loop stops early once it reads 0. After three unanswered tries the
 * thread posts a status, stores provider.pendingSms with status 1 and lowers the count itself.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.text.Html;

import com.elvalio.itelmobiledialer.sms.SmsRecord;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

/**
 * Sends an SMS request to the SMS server, retrying up to three times
 */
final class SmsSender extends Thread {

	final SIPProvider provider;
	private String destination;
	private String message;

	public SmsSender(SIPProvider provider, String destination, String message) {
		this.provider = provider;
		provider.pendingSmsCount++;
		this.destination = destination;
		this.message = message;
	}

	@Override
	public final void run() {
		// pendingSms is a single provider field, so a later SmsSender replaces the record this one
		// started.
		provider.pendingSms = new SmsRecord();

		provider.pendingSms.number = destination;
		provider.pendingSms.time = System.currentTimeMillis();
		provider.pendingSms.content = message;

		ByteArray buffer = new ByteArray(2000);
		buffer.appendByte(1); // version
		buffer.appendByte(1); // type

		// Placeholder for the body length, filled in once all fields are appended.
		buffer.appendByte(0).appendByte(0); // length

		// Each field is a two-byte tag (1, n) and a big-endian two-byte length, followed by the
		// bytes; a 5-byte username gives 01 05 00 05 and then the name.
		buffer.appendByte(1).appendByte(4); // account_id
		buffer.appendByte((provider.accountId.length >> 8) & 255);
		buffer.appendByte(provider.accountId.length & 255);
		buffer.append(provider.accountId);

		buffer.appendByte(1).appendByte(5); // username
		buffer.appendByte((provider.userName.length >> 8) & 255);
		buffer.appendByte(provider.userName.length & 255);
		buffer.append(provider.userName);

		if (provider.dialerService.getString(R.string.sms_auth).equalsIgnoreCase("true")) {
			buffer.appendByte(1).appendByte(7); // password
			buffer.appendByte((provider.password.length >> 8) & 255);
			buffer.appendByte(provider.password.length & 255);
			buffer.append(provider.password);
		}

		if (provider.displayName.length == 0) {
			buffer.appendByte(1).appendByte(6); // display
			buffer.appendByte((provider.userName.length >> 8) & 255);
			buffer.appendByte(provider.userName.length & 255);
			buffer.append(provider.userName);
		} else {
			buffer.appendByte(1).appendByte(6); // display
			buffer.appendByte((provider.displayName.length >> 8) & 255);
			buffer.appendByte(provider.displayName.length & 255);
			buffer.append(provider.displayName);
		}

		buffer.appendByte(1).appendByte(2); // destination
		ByteArray name = new ByteArray(destination);

		buffer.appendByte((name.length >> 8) & 255);
		buffer.appendByte(name.length & 255);
		buffer.append(name);

		buffer.appendByte(1).appendByte(3); // content
		ByteArray content = new ByteArray(message);
		buffer.appendByte((content.length >> 8) & 255);
		buffer.appendByte(content.length & 255);
		buffer.append(content);

		// The length excludes the 4 header bytes, so a 60-byte packet stores 0x00 0x38.
		buffer.arr[2] = (byte) (((buffer.length - 4) >> 8) & 255);
		buffer.arr[3] = (byte) ((buffer.length - 4) & 255);
		for (int i = 0; i < 3; i++) {
			// Each attempt sends a fresh 2000-byte copy of the finished packet.
			ByteArray resend = new ByteArray(2000);
			resend.copy(buffer);
			provider.sendEncrypted(provider.socket, resend, provider.smsServerAddress);
			try {
				Thread.sleep(3000);
				if (provider.pendingSmsCount == 0) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (provider.pendingSmsCount != 0) {
			String status = "<p>SMS could not be sent to " + destination + "</p><p>No response from Server!!</p>";
			String callStatus = Html.fromHtml(status).toString();
			provider.dialerService.postCallStatus(callStatus);
			provider.pendingSms.status = 1;
			provider.pendingSms.number = destination;
			provider.database.saveMessage(provider.pendingSms);
			provider.pendingSmsCount--;
		}
	}
}
