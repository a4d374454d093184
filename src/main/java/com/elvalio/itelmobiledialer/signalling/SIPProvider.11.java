package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.util.Log;

import com.elvalio.itelmobiledialer.filetransfer.FileSendQueue;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.media.MediaDataReceiver;
import com.elvalio.itelmobiledialer.media.CallMediaState;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.newMessaging.MessageProcessor;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.sms.CallLogEntry;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.AppInfo;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class SIPProvider implements Runnable {
	public static int sendRtpLen;
	public static int rcvRtpLen;
	static StunInfo stunInfo;
	public static CallState callState;
	public static boolean callActive;
	public static boolean debugEnabled;

	public static DialerType dialerType = DialerType.EXPRESS_PLATINUM;

	public static volatile boolean registered = false;
	public static List blockedAddresses = new ArrayList();
	public static List extraServers = new ArrayList();
	private MessageProcessor groupMessenger;
	private int callIdSeed;
	private int callIdNumber;

	private int localPort; // the port for sending signalling messages

	private int fixedPort;
	private int cseq;
	private int cseq2;
	private SubscriptionThread callInfoSender;
	private int tagSeed;
	private int branchSeed;
	private int nonceSeed;
	private int callIdValue;

	private ByteArray localHost;

	volatile DatagramSocket socket;
	volatile int networkState;
	volatile boolean running = true;
	int dnsServerCount;
	int dnsServerIndex;
	private ByteArray remoteTag = new ByteArray(75);
	long lastKeepAliveTime;
	private int errorCount;
	private InCallRetransmissionThread retransmissionThread;
	private boolean hasAuthChallenge;

	private boolean authPending2;

	private int registerCSeq;
	private int registerStatusCode;
	private RegistrationThread authManager;
	boolean sessionReady;
	ByteArray userName;
	ByteArray password;
	ByteArray accountId;
	public ByteArray responseBuffer = new ByteArray(2000);
	private ByteArray pingBuffer = new ByteArray(2000);
	CallLogDatabase groupStore;
	public MediaDataReceiver audioSession;
	public CallMediaState mediaStream;
	SipRecvThread mainReceiver;
	public int callType = 0;
	public volatile InetSocketAddress switchAddress;
	public volatile InetSocketAddress smsServerAddress;
	public volatile InetSocketAddress balanceServerAddress;
	public volatile InetSocketAddress autoSignupAddress;
	public volatile InetSocketAddress topUpServerAddress;
	public volatile InetSocketAddress rateServerAddress;
	public volatile InetSocketAddress fallbackAddress;
	public volatile InetSocketAddress fallbackAddress2;
	public int mediaPort;
	public int videoPort2;
	public int accountId2;
	public volatile boolean connected;
	public volatile boolean connected2;
	public int retryAttempts;
	volatile int addressMatched;
	volatile InetSocketAddress[] serverAddresses;
	DialerService dialerService;
	ByteArray imei;
	Context context;
	int expires;
	volatile boolean authenticated;
	private ByteArray incomingUri = null;
	private boolean authPending = false;
	public int dtmfPayloadType;
	private boolean needsAuth = false;
	private int cseq3;
	private CallLogEntry callRecord;
	public FileSendQueue callIdFilter;
	private Object waitLock = new Object();
	int lastFailureCode;
	public final int getCallStatus() {
		if (this.incomingUri == null) {
			return 0;
		} else {
			return 1;
		}
	}

	public final void processGroupUpdate(Message message) {
		ArrayList newMembers = new ArrayList();
		message.getGroupMembers();
		String[] memberIds = message.getGroupMembers().split(";");
		String[] ids = memberIds;
		int count = memberIds.length;

		String value;
		for (int index = 0; index < count; ++index) {
			String member = ids[index];
			if (!newMembers.contains(member)) {
				newMembers.add(member);
			}
		}

		ArrayList existingMembers = new ArrayList();
		String[] storedMembers = this.groupStore.getGroupMembers(message.getGroupId());
		if (storedMembers != null) {
			String[] stored = storedMembers;
			int storedCount = storedMembers.length;

			for (int index = 0; index < storedCount; ++index) {
				String member = stored[index];
				existingMembers.add(member);
			}
		}

		if (!this.groupStore.groupExists(message.getGroupId())) {
			CallLogDatabase database = this.groupStore;
			message.getCallID();
			database.addGroup(message.getGroupId(), message.getGroupName(), message.getGroupMembers(), 0);
			this.queryGroupInfo(message.getGroupId());
		}

		if (newMembers.contains(this.userName.toString()) && this.groupStore.getGroupState(message.getGroupId()) == 1) {
			value = ContactLookup.getContactName(this.dialerService, message.getFromUser());
			if (value == null) {
				value = message.getFromUser();
			}

			String notification = String.format(this.dialerService.getMessageText(16), new Object[]{value});
			if (message.getFromUser().equals(this.userName.toString())) {
				notification = this.dialerService.getMessageText(17);
			}

			this.groupStore.removeGroupMembership(message.getGroupId());
			value = message.getCallID();
			String notificationText = notification;
			this.groupStore.addGroupNotice(value, message.getGroupId(), notificationText);
		} else {
			boolean removed = existingMembers.removeAll(newMembers);
			Log.d("removed", "Length: " + newMembers.size() + "Existing: " + existingMembers.size());
			if (removed) {
				value = ContactLookup.getContactName(this.dialerService, message.getFromUser());
				if (value == null) {
					value = message.getFromUser();
				}

				String joinedMembers = DeviceUtils.joinStrings(";", (String[]) ((String[]) existingMembers.toArray(new String[existingMembers.size()])));
				this.groupStore.setGroupMembers(message.getGroupId(), joinedMembers);
				this.dialerService.refreshGroup(message.getGroupId());
				CallLogDatabase database;
				String notificationText;
				if (newMembers.size() == 1 && ((String) newMembers.get(0)).equals(message.getFromUser())) {
					database = this.groupStore;
					notificationText = String.format(this.dialerService.getMessageText(18), new Object[]{value});
					database.addGroupNotice(message.getCallID(), message.getGroupId(), notificationText);
				} else if (message.getFromUser().equals(this.userName.toString())) {
					database = this.groupStore;
					notificationText = String.format(this.dialerService.getMessageText(19),
							new Object[]{
									DeviceUtils.joinContactNames(this.dialerService, ", ",
											(String[]) ((String[]) newMembers.toArray(new String[newMembers.size()])))});
					database.addGroupNotice(message.getCallID(), message.getGroupId(), notificationText);
				} else {
					database = this.groupStore;
					notificationText = String.format(this.dialerService.getMessageText(20),
							new Object[]{value, DeviceUtils.joinContactNames(this.dialerService, ", ", (String[]) ((String[]) newMembers.toArray(new String[newMembers.size()])))});
					database.addGroupNotice(message.getCallID(), message.getGroupId(), notificationText);
				}
			}
		}

	}

	public final void sendGroupUpdateAdd(String groupId, String members) {
		this.groupMessenger.queueGroupMessage(groupId, "", groupId, members, Message.MessageStatus.IM_GROUP_UPDATE_ADD,
				Message.MessageType.IM_GROUP_UPDATE_SEND);
	}

	public final void sendPingToServers() {
		this.pingBuffer.reset();
		this.pingBuffer.append("PING2U=").append(this.userName).append("\r\n");
		this.pingBuffer.append("P=").append(this.password).append("\r\n");
		this.pingBuffer.append("O=").append(this.accountId).append("\r\n");
		this.pingBuffer.append("ANDROID\r\n");
		this.pingBuffer.append("V=").append(AppInfo.VERSION).append("\r\n");
		this.openSocket(0);
		if (stunInfo.useXorEncoding) {
			this.switchAddress = new InetSocketAddress(this.switchAddress.getAddress(),
					stunInfo.SWITCH_PORT + 2 + DeviceUtils.randomId() % 20);
			Log.i("SIPProvider", " sending invite to switch port " + this.switchAddress.getPort());
		}

		ByteArray packet = (new ByteArray()).append(this.pingBuffer);
		this.sendEncrypted(this.socket, packet, this.switchAddress);
		if (extraServers.size() > 0) {
			Iterator iterator = extraServers.iterator();

			while (iterator.hasNext()) {
				InetSocketAddress address = (InetSocketAddress) iterator.next();
				packet = (new ByteArray()).append(this.pingBuffer);
				this.sendEncrypted(this.socket, packet, address);
			}
		}

	}

	public final void sendGroupUpdateRemove(String groupId, String members) {
		this.groupMessenger.queueGroupMessage(groupId, "", groupId, members, Message.MessageStatus.IM_GROUP_UPDATE_REMOVE,
				Message.MessageType.IM_GROUP_UPDATE_SEND);
	}

	public final void resendIfDue() {
		if (blockedAddresses.size() > 0) {
			long interval;
			if (this.addressMatched == 1) {
				interval = (long) (15000 * (2 + (new Random()).nextInt(3)));
			} else {
				interval = 1000L;
			}

			long elapsed = System.currentTimeMillis() - this.lastKeepAliveTime;
			if (elapsed - interval >= 0L) {
				this.sendKeepAlive();
				this.lastKeepAliveTime = System.currentTimeMillis();
			}
		}

	}

	public final synchronized void initialize() {
		this.stopSession(true);
		this.running = true;
		this.hasAuthChallenge = false;
		this.authPending = false;
		this.needsAuth = false;
		this.authPending2 = false;
		this.sessionReady = false;
		debugEnabled = false;
		this.dialerService.resetSession();
		stunInfo = getStunInfo();
		this.registerCSeq = 0;
		this.expires = 60;
		registered = false;
		this.retryAttempts = 0;
		this.callIdNumber = DeviceUtils.randomId() % 14279 + 5157;
		this.callIdSeed = DeviceUtils.randomId();
		this.localHost = new ByteArray(DeviceUtils.getLocalIpAddress());

		this.localPort = DeviceUtils.randomId() % 1000 + 4000;

		// pick distinct ports for signalling and media
		do {
			this.mediaPort = DeviceUtils.randomId() % 1000 + 4000;
		} while (this.mediaPort == this.localPort);
		do {
			this.videoPort2 = DeviceUtils.randomId() % 10000 + 20000;
		} while (this.videoPort2 == localPort || this.videoPort2 == mediaPort);
		do {
			this.accountId2 = DeviceUtils.randomId() % 1000 + 4000;
		} while (this.accountId2 == localPort || this.accountId2 == mediaPort || this.accountId2 == videoPort2);
		this.cseq2 = 0;
		this.cseq = 0;
		this.fixedPort = 11111;
		callState = CallState.INITIATING;
		callActive = false;
		this.authPending2 = false;
		this.authPending = false;
		this.hasAuthChallenge = false;
		this.errorCount = 0;
		this.registerStatusCode = 0;
		this.authManager = new RegistrationThread(this);
		this.accountId = new ByteArray(this.dialerService.getOperatorCode());
		this.switchAddress = new InetSocketAddress(0);
		this.smsServerAddress = new InetSocketAddress(0);
		this.rateServerAddress = new InetSocketAddress(0);
		this.topUpServerAddress = new InetSocketAddress(0);
		this.balanceServerAddress = new InetSocketAddress(0);
		this.fallbackAddress2 = new InetSocketAddress(0);
		this.fallbackAddress = new InetSocketAddress(0);
		this.loadStunServers();
		if (this.dnsServerCount == 0) {
			this.dnsServerCount = 8;
			this.serverAddresses = new InetSocketAddress[this.dnsServerCount];
			this.serverAddresses[0] = new InetSocketAddress("216.146.36.36", 53);
			this.serverAddresses[1] = new InetSocketAddress("156.154.71.1", 53);
			this.serverAddresses[2] = new InetSocketAddress("156.154.70.1", 53);
			this.serverAddresses[3] = new InetSocketAddress("216.146.35.35", 53);
			this.serverAddresses[4] = new InetSocketAddress("8.8.4.4", 53);
			this.serverAddresses[5] = new InetSocketAddress("198.153.192.1", 53);
			this.serverAddresses[6] = new InetSocketAddress("8.8.8.8", 53);
			this.serverAddresses[7] = new InetSocketAddress("198.153.194.1", 53);
		}

		this.dnsServerIndex = DeviceUtils.randomId() % this.dnsServerCount;
		this.imei = new ByteArray(DeviceUtils.getDeviceIdOrMac(this.context));
		this.networkState = 1;
		this.loadCredentials();
		if (stunInfo == null) {
			stunInfo = getStunInfo();
		}

		stunInfo.SWITCH_IP = new ByteArray(this.dialerService.getSwitchIp());
		stunInfo.SWITCH_PORT = this.dialerService.getSwitchPort();
		if (stunInfo.switchIPInt != 0) {
			this.switchAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.switchIPInt),
					stunInfo.SWITCH_PORT);
		} else if (stunInfo.outboundServerIP != 0) {
			this.switchAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.outboundServerIP),
					stunInfo.outboundServerPort);
		}

		stunInfo.IVR_EXTENSION.copy(this.dialerService.getIvrExtension());
		this.callRecord = null;
		this.dtmfPayloadType = 101;
		this.cseq3 = 0;
		this.tagSeed = 0;
		this.branchSeed = DeviceUtils.randomId();
		this.nonceSeed = DeviceUtils.randomId();
		this.callIdValue = DeviceUtils.randomId();
		this.callInfoSender = new SubscriptionThread(this);
		this.groupMessenger = new MessageProcessor(this.context, this);
		this.callIdFilter = new FileSendQueue(this);
		this.retransmissionThread = new InCallRetransmissionThread(this);
		this.addressMatched = 0;
		this.lastFailureCode = 0;
		this.lastKeepAliveTime = 0L;
		this.startThread();
		if (stunInfo != null) {
			stunInfo.accessNumbers.clear();
			stunInfo.languageId.clear();
			stunInfo.language.clear();
			stunInfo.country.clear();
		}

	}

	public final void acceptIncomingCall() {
		if (this.incomingUri != null) {
			this.sendOkResponse(this.incomingUri);
			callState = CallState._200_OK;
			this.fireConnectedEvent2();
			this.dialerService.setCallStatusText("");
		}

	}

	public final void stopService() {
		registered = false;
		debugEnabled = false;
		this.loadCredentials();
		synchronized (this.waitLock) {
			ActivityTracker.notifyReady();
			this.waitLock.notify();
		}

		if (this.authManager != null) {
			this.authManager.stopRegistration();
			this.authManager.wakeUp();
		}

	}

	public final void sendIm() {
		if (stunInfo.IM) {
			++this.cseq3;
			this.responseBuffer.reset();
			this.buildPublish(this.responseBuffer, "", "", 1);
			this.sendDefault(this.socket);
		}

	}

	public final DialerService getDialerService() {
		return this.dialerService;
	}

	public final void pauseKeepAlive() {
		if (this.authManager != null) {
			this.authManager.pauseRegistration();
		}

	}

	public final void resumeKeepAlive() {
		if (this.authManager != null) {
			this.authManager.resumeRegistration();
		}

	}

	public final boolean isRegistrationActive() {
		return this.authManager != null && this.authManager.isActive();
	}

	public final boolean isRegistrationAlive() {
		return this.authManager != null && this.authManager.isAlive();
	}

	public final boolean isRegistrationBusy() {
		return this.authManager != null && this.authManager.isBusy();
	}

	public final String getPhoneNumber() {
		return this.userName.toString();
	}

	@Override
	public final void run() {
		while (true) {
			// once a socket is bound on a port other than the media port, start the receiver
			if (this.socket != null && this.localPort != this.mediaPort) {
				this.mainReceiver = new SipRecvThread(this, "mainReceiver", this.socket);
				this.mainReceiver.start();
				if (ITelMobileDialerGUI.hasBundledProfile) {
					stunInfo = getStunInfo();

					try {
						InputStream input = this.dialerService.getAssets().open("profile.txt");
						ObjectInputStream objectInput = new ObjectInputStream(input);
						stunInfo = (StunInfo) objectInput.readObject();
						objectInput.close();
					} catch (IOException e) {
						stunInfo = null;
					} catch (Exception e) {
						stunInfo = null;
					}

					if (stunInfo != null) {
						if (stunInfo.SWITCH_PORT == 0 && stunInfo.switchIPInt == 0) {
							this.dialerService.showStatus(this.dialerService.getMessageText(5));
							if (this.dialerService.getMessageText(22).length() == 0) {
								this.dialerService.handleMissingConfiguration();
							}

							this.stopSession(false);
							this.dialerService.showStatus("");
						} else {
							if (stunInfo.switchIPInt != 0) {
								this.switchAddress = new InetSocketAddress(
										DeviceUtils.intToIpString(stunInfo.switchIPInt), stunInfo.SWITCH_PORT);
							} else if (stunInfo.outboundServerIP != 0) {
								this.switchAddress = new InetSocketAddress(
										DeviceUtils.intToIpString(stunInfo.outboundServerIP),
										stunInfo.outboundServerPort);
							}

							if (stunInfo.useXorEncoding) {
								int switchPort = stunInfo.SWITCH_PORT + 2 + DeviceUtils.randomId() % 20;
								this.switchAddress = new InetSocketAddress(this.switchAddress.getAddress(), switchPort);
							}

							this.dialerService.setOperatorName(stunInfo.operatorName.toString());
							this.smsServerAddress = new InetSocketAddress(
									DeviceUtils.intToIpString(stunInfo.smsServerIP), stunInfo.smsServerPort);
							this.rateServerAddress = new InetSocketAddress(
									DeviceUtils.intToIpString(stunInfo.rateServerIP), stunInfo.rateServerPort);
							this.topUpServerAddress = new InetSocketAddress(
									DeviceUtils.intToIpString(stunInfo.mobileTopUpServerIP),
									stunInfo.mobileTopUpServerPort);
							this.balanceServerAddress = new InetSocketAddress(
									DeviceUtils.intToIpString(stunInfo.balanceServerIP), stunInfo.balanceServerPort);
							if (!stunInfo.isAutoSignupIpInvalid()) {
								this.autoSignupAddress = new InetSocketAddress(
										DeviceUtils.intToIpString(stunInfo.signupInt), stunInfo.AUTOSIGNUP_PORT);
							}

							if (stunInfo.outboundServerPort > 0) {
								this.switchAddress = new InetSocketAddress(
										DeviceUtils.intToIpString(stunInfo.outboundServerIP),
										stunInfo.outboundServerPort);
							}

							this.authenticated = false;
							this.saveStunInfo();
							synchronized (this.waitLock) {
								ActivityTracker.notifyReady();
								this.waitLock.notify();
							}

							stunInfo.VOIP = true;
							stunInfo.VIDEO = stunInfo.IM;
							stunInfo.FILE_TRANSFER = stunInfo.IM;
						}
					} else {
						stunInfo = getStunInfo();
						stunInfo.VOIP = true;
						stunInfo.VIDEO = stunInfo.IM;
						stunInfo.FILE_TRANSFER = stunInfo.IM;
					}
				} else {
					stunInfo = getStunInfo();

					try {
						ObjectInputStream objectInput = new ObjectInputStream(
								this.context.openFileInput("STUN_INFO.txt"));
						stunInfo = (StunInfo) objectInput.readObject();
						objectInput.close();
					} catch (Exception e) {
						stunInfo = null;
					}

					stunInfo = getStunInfo();
					stunInfo.VOIP = true;
					stunInfo.VIDEO = stunInfo.IM;
					stunInfo.FILE_TRANSFER = stunInfo.IM;
				}

				if (!ITelMobileDialerGUI.hasBundledProfile || stunInfo.isSwitchIpIntAndPortInvalid()) {
					if (stunInfo.byteSaver == 2 && !stunInfo.isSwitchIpIntAndPortInvalid()) {
						this.loadStunInfo();
					} else {
						stunInfo.reset();
						this.startReceiver();
						synchronized (this.waitLock) {
							try {
								this.waitLock.wait();
							} catch (InterruptedException e) {
								return;
							}
						}
					}
				}

				this.dialerService.onProviderReady();
				if (stunInfo.VOIP) {
					this.mediaStream = new CallMediaState(this);
					this.audioSession = new MediaDataReceiver(this);
					if (this.authManager != null && !this.authManager.isAlive()
							|| this.authManager.getState() == Thread.State.NEW) {
						this.authManager.start();
					}
				}
				return;
			}

			try {
				this.socket = new DatagramSocket(this.localPort);
				this.socket.setSoTimeout(60000);
			} catch (SocketException e) {
				++this.localPort;
			}
		}
	}

	public final String getSessionName() {
		return this.remoteTag.toString();
	}

	public final void rebindSocket() {
		DatagramSocket previousSocket = this.socket;
		if (this.localHost != null) {
			try {
				this.localHost = new ByteArray(DeviceUtils.getLocalIpAddress());

				while (this.socket == null) {
					try {
						this.socket = new DatagramSocket(this.localPort);
						this.socket.setSoTimeout(60000);
					} catch (SocketException e) {
						++this.localPort;
					}
				}

				if (this.mainReceiver != null && previousSocket != this.socket) {
					this.mainReceiver.replaceSocket(this.socket);
				}

				this.authManager.wakeUp();
			} catch (Exception e) {
				Log.d("SIPProvider", "md1 crash got\n" + e.toString());
			}
		}

	}

	// picks one of seven domains by the byte sum of the operator code
	final String getSwitchDomain() {
		String empty = "";
		int checksum = 0;
		for (int index = 0; index < this.accountId.length; ++index) {
			int value = this.accountId.arr[index];
			checksum += value;
		}

		checksum %= 7;
		String domain;
		switch (dialerType) {
		case EXPRESS_GOLD:
		case PLUS_GOLD:
			switch (checksum) {
			case 0:
				domain = "relay1.example";
				break;
			case 1:
				domain = "relay2.example";
				break;
			case 2:
				domain = "relay3.example";
				break;
			case 3:
				domain = "relay4.example";
				break;
			case 4:
				domain = "relay5.example";
				break;
			case 5:
				domain = "relay6.example";
				break;
			case 6:
				domain = "relay7.example";
				break;
			default:
				domain = "";
			}
			break;
		case EXPRESS_PLATINUM:
		case PLUS_PLATINUM:
			switch (checksum) {
			case 0:
				domain = "gateway1.example";
				break;
			case 1:
				domain = "gateway2.example";
				break;
			case 2:
				domain = "gateway3.example";
				break;
			case 3:
				domain = "gateway4.example";
				break;
			case 4:
				domain = "gateway5.example";
				break;
			case 5:
				domain = "gateway6.example";
				break;
			case 6:
				domain = "gateway7.example";
				break;
			default:
				domain = empty;
			}
			break;
		default:
			domain = empty;
		}

		return domain;
	}

	final void saveLastContact() {
		DialerService service = this.dialerService;

		try {
			ObjectOutputStream output = new ObjectOutputStream(
					service.openFileOutput("LAST_CONTACT.txt", Context.MODE_PRIVATE));
			output.writeObject(DialerService.pendingItems);
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
