/*
 * Tracks incoming file transfers by call ID. startReceiving creates a FileReceiver, opens its
 * socket on a new thread, records a file message in the call log database and takes a Wi-Fi lock.
 * The receiver's callback later reports the result through onFileReceived or onFileTransferFailed.
 * Each of these stops the receiver, sets the message's delivery status to 200 or 404, removes the
 * entry from the map, sends BYE for the call and releases the Wi-Fi lock.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.MessageRecord;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;

public final class FileReceiveManager {

	private CallLogDatabase callHistory;

	private WifiManager.WifiLock wifiLock;

	private boolean receiving = false;
	/**
	 * Holds one receiver per call ID, present from startReceiving until the success or failure
	 * handler removes it.
	 */
	private HashMap<String, FileReceiver> receivers = new HashMap<>();
	private SIPProvider provider;

	public FileReceiveManager(SIPProvider providerInstance) {
		super();
		provider = providerInstance;
		callHistory = CallLogDatabase.getInstance(provider.getDialerService());
		WifiManager wifimanager = (WifiManager) provider.getDialerService()
				.getSystemService(Context.WIFI_SERVICE);
		// Full Wi-Fi mode keeps the radio active for the transfer; the lock is acquired when a
		// transfer starts and released when it ends either way.
		wifiLock = wifimanager.createWifiLock(WifiManager.WIFI_MODE_FULL,
				"MobileDialer");
	}

	public final void startReceiving(FileInfo fileinfo, int port,
			InetSocketAddress address, String remoteUserIdentity,
			String callID) {

		// The request is ignored when there is no address or the call already has a receiver, so a
		// repeated start for the same call is dropped.
		if (address != null && receivers.get(callID) == null) {

			Log.i("FileReceiverQueue", "File receiving started :  CallID: "
					+ callID);

			receiving = true;
			try {
				receivers.put(callID, new FileReceiver(
						fileinfo, port, address, new FileReceiverCallback(
								this, remoteUserIdentity, callID)));
				
				FileReceiver receiver = receivers
						.get(callID);
				
				// The socket is bound on a separate thread, which then starts the keep-alive and
				// packet receiving threads.
				new Thread(new SocketOpener(receiver)).start();
				
				final MessageRecord entry = new MessageRecord();

				entry.timestamp = System.currentTimeMillis();
				entry.number = remoteUserIdentity;
				entry.groupId = "";
				try {
					// Marks the message read when the chat screen is resumed and shows this peer.
					// Because groupId was just set to empty, the group clause matches only when
					// the screen's group ID is empty too. An exception, such as a null remote
					// identity, falls back to read.
					if (SendMessageActivity.isResumed
							&& entry.groupId.length() == 0
							&& entry.number
									.equalsIgnoreCase(SendMessageActivity.peerNumber)
							|| SendMessageActivity.isResumed
							&& entry.groupId
									.equalsIgnoreCase(SendMessageActivity.groupId))
						entry.readStatus = 1;
					else
						entry.readStatus = 0;
				} catch (Exception e) {
					entry.readStatus = 1;
				}
				// The message text is a file marker followed by the local path where the file is
				// being stored.
				entry.content = "[file]:"
						+ receivers.get(callID)
								.getFilePath();
				entry.messageType = 1;
				entry.callId = callID;
				// This is the initial delivery status, later replaced with 200 on success or 404
				// on failure.
				entry.deliveryStatus = 1000;
				callHistory.insertMessage(entry);

				try {
					// A failure to take the lock is only logged, and the transfer goes on without
					// it.
					wifiLock.acquire();
				} catch (Exception e) {
					Log.e("MobileDialer", "WifiLock: ", e);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}

	/**
	 * Reached through the receiver callback when the packet loop ends with the transfer marked
	 * complete.
	 */
	public final void onFileReceived(String senderID, String callID) {
		Log.i("FileReceiverQueue", "onFileReceived :  CallID: " + callID);
		try {
			receiving = false;

			FileReceiver receiver = receivers.get(callID);

			if (receiver != null) {
				receiver.stop();
				File receivedFile = new File (receiver.getFilePath());
				provider.getDialerService().postPauseCheck();
				callHistory.updateDeliveryStatus(callID, (short) 200);
				
				// Removing the entry lets a later startReceiving with the same call ID create a
				// new receiver.
				receivers.remove(callID);
				provider.sendBye(callID);
				provider.getDialerService().notifyNewMessage(senderID, "You have received a file.", "");
			}

			// The lock is released only if held, so a failed acquire does not make release throw.
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True from startReceiving until either outcome handler removes the call.
	 */
	public final boolean hasReceiver(String callID) {
		return receivers.containsKey(callID);
	}

	/**
	 * Mirrors onFileReceived, but sets status 404, flags the transfer as failed in the log and
	 * posts no new-message notification.
	 */
	public final void onFileTransferFailed(String senderID, String callid) {
		Log.i("FileReceiverQueue", "onFileTransferFailed :  CallID: " + callid);
		try {
			receiving = false;

			FileReceiver receiver = receivers.get(callid);

			if (receiver != null) {
				receiver.stop();
				File failedToReceiveFile = new File (receiver.getFilePath());
				provider.getDialerService().postPauseCheck();
				callHistory.updateDeliveryStatus(callid, (short) 404);
				callHistory.markTransferFailed(senderID, callid);

				receivers.remove(callid);
				provider.sendBye(callid);
			}

			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
