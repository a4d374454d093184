package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.filetransfer.FileInfo;
import com.elvalio.itelmobiledialer.filetransfer.FileReceiveManager;
import com.elvalio.itelmobiledialer.filetransfer.FileSendQueue;
import com.elvalio.itelmobiledialer.media.CallMediaState;
import com.elvalio.itelmobiledialer.media.MediaDataReceiver;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.newMessaging.MessageProcessor;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.sms.CallLogEntry;
import com.elvalio.itelmobiledialer.sms.SmsRecord;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.AppInfo;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.ByteArrayUtil;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.itelmobiledialer.video.CodecSupport;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SIPProvider implements Runnable {
    public static boolean balanceFound;
    public static int rcvRtpLen = 0;
    public static int sendRtpLen = 0;
    public static boolean signupVerifyFlag;
    public static String currency;
    public static String balance;
    public static String balanceChange;
    public static long callDurationMs;
    public static String previousBalance;
    static StunInfo stunInfo;
    public static String localHostAddress;
    public static CallState callState;
    public static boolean callActive;
    public static volatile DatagramSocket videoSocket;
    public static volatile InetSocketAddress videoAddress;
    public static DialerType dialerType = DialerType.EXPRESS_PLATINUM;
    public static volatile boolean registered = false;
    private static volatile int videoCodec = 264;
    public static List incomingMediaAddresses = new ArrayList<>();
    public static List mediaAddresses = new ArrayList<>();
    public static List<InetSocketAddress> extraServers = new ArrayList<>();
    public static boolean signupNumbersPresent = false;
    public static boolean signupNumbersFound = false;
    public static boolean imReady = false;
    public MediaDataReceiver audioSession;
    public int dtmfPayloadType;
    int lastFailureCode;
    volatile int addressMatched;
    long lastKeepAliveTime;
    public FileSendQueue fileSendQueue;
    private int callIdSeed;
    private ByteArray callIdSuffixBuffer;
    private int localPort;
    private int publishStatusCode;
    int dnsServerIndex;
    private int inviteCSeq;
    private boolean authPending = false;
    private int byeStatusCode;
    private int cseq;
    private int callIdNumber;
    int expires;
    ByteArray accountId;
    ByteArray userName;
    ByteArray password;
    ByteArray displayName;
    volatile InetSocketAddress[] dnsServers;
    volatile boolean authenticated;
    volatile DatagramSocket socket;
    private Thread mainThread;
    private CallLogEntry callRecord;
    volatile int stunMode;
    private int inviteStatusCode;
    private int expiresValue = 0;
    private int publishCSeq;
    private int tagSeed;
    private int publishCallId;
    private RegistrationThread registrationThread;
    private MessageProcessor messageProcessor;
    private InCallRetransmissionThread retransmissionThread;
    private boolean byeAuthPending = false;
    private boolean hasAuthChallenge;
    private int nonceSeed;
    private int registerStatusCode;
    private SubscriptionThread subscriptionThread;
    int subscribeCallId;
    private int startServerIndex;
    int registerCSeq;
    private boolean publishAuthPending;
    boolean isIvrCall;
    private FileInfo fileInfo;
    public volatile InetSocketAddress switchAddress;
    public volatile InetSocketAddress smsServerAddress;
    public volatile InetSocketAddress balanceServerAddress;
    public volatile InetSocketAddress autoSignupAddress;
    public volatile InetSocketAddress topUpServerAddress;
    public volatile InetSocketAddress rateServerAddress;
    public volatile InetSocketAddress fallbackAddress;
    public volatile InetSocketAddress remoteAudioAddress;
    public int mediaPort;
    public int signallingPort;
    public int localVideoPort;
    public volatile boolean connected;
    public volatile boolean playLocalRingback;
    public volatile boolean playbackPaused;
    public int retryAttempts;
    int infoCSeq;
    public volatile DatagramSocket mediaSocket;
    public CallMediaState mediaStream;
    public ByteArray responseBuffer = new ByteArray(2000);
    private ByteArray inviteMessage = null;
    volatile ArrayList<ServerEntry> candidates = new ArrayList<>();
    private ByteArray contactUri = new ByteArray(200);
    private ByteArray routeHeader = new ByteArray(200);
    private ByteArray calledNumber = new ByteArray(100);
    private ByteArray callerId = new ByteArray(100);
    private ByteArray callId = new ByteArray(100);
    private ByteArray branchId = new ByteArray(100);
    private ByteArray localTag = new ByteArray(50);
    private ByteArray fromTag = new ByteArray(50);
    private ByteArray callQop = new ByteArray(15);
    private ByteArray incomingInvite = null;
    private ByteArray remoteBuffer = null;
    private boolean inviteSent = false;
    private boolean ackSent = false;
    private ByteArray realm = new ByteArray(50);
    private ByteArray nonce = new ByteArray(100);
    private ByteArray qop = new ByteArray(15);
    private ByteArray opaque = new ByteArray(50);
    private ByteArray callRealm = new ByteArray(50);
    private ByteArray callNonce = new ByteArray(100);
    private ByteArray callOpaque = new ByteArray(50);
    private ByteArray registerRealm = new ByteArray(50);
    private ByteArray registerNonce = new ByteArray(100);
    private ByteArray registerQop = new ByteArray(15);
    private ByteArray registerOpaque = new ByteArray(50);
    private ByteArray publishRealm = new ByteArray(50);
    private ByteArray publishNonce = new ByteArray(100);
    private ByteArray publishQop = new ByteArray(15);
    private ByteArray publishOpaque = new ByteArray(50);
    private ByteArray remoteHost = new ByteArray(16);
    private ByteArray localHost = new ByteArray(16);
    private int videoPort = 0;
    private int audioPort = 0;
    private int pendingPort = 0;
    boolean switchInfoReceived;
    private boolean busyCall = false;
    private String callIdSuffix = "" + DeviceUtils.randomId();
    private ByteArray branch = new ByteArray(20);
    volatile boolean running = true;
    private Object waitLock = new Object();
    private ByteArray eTag = new ByteArray(10);
    private int publishNcCounter = 0;
    private String userAgent = "iTelMobileDialer-" + AppInfo.versionName;
    public int callType = 0;
    private final boolean isLegacy;
    private ByteArray xorHeader;
    private int nonceCount;
    ByteArray ha1Input;
    ByteArray ha2Input;
    ByteArray ha1;
    ByteArray ha2;
    ByteArray digestResponse;
    ByteArray digestInput;
    String cnonce;
    private int registerNcCounter;
    private int publishNonceCount;
    ByteArray lineBuffer;
    boolean callPending;
    ByteArray headerBuffer;
    ByteArray balanceBuffer;
    ByteArray balanceReply;
    private ByteArray requestPacket = new ByteArray(2000);
    volatile SipRecvThread mainReceiver;
    SipRecvThread keepAliveThread;
    private ByteArray lastSmsReply;
    volatile int pendingSmsCount;
    private ByteArray passwordNonce;
    private ByteArray encryptedPassword;
    private ByteArray signupPhoneNumber;
    private ByteArray subscribeBuffer;
    ByteArray billingHeader;
    ByteArray rateBuffer;
    Set knownServerIps;
    private boolean firstRun;
    long startTime;
    private Timer durationTimer;
    DialerService dialerService;
    Context context;
    ByteArray imei;
    CallLogDatabase database;
    public FileReceiveManager fileReceiveManager;
    private ByteArray remoteTag = new ByteArray(75);
    public static boolean presencePublished;
    private ByteArray calledPartyBuffer = new ByteArray(100);
    ByteArray additionalInfo;
    volatile int stateCode;
    volatile boolean connectionFlag;
    boolean awaitingReply;
    ByteArray packetBuffer;
    private boolean ackPending;
    public int fileTransferPort;
    private FileInfo transferFile;
    private boolean imThreadsStarted;
    public int mediaPort2;
    private int incomingInviteCSeq;
    SmsRecord pendingSms;
    ByteArray currencyBuffer;
    int dnsServerCount;
    public int mode;
    boolean sessionReady;
    private ByteArray pingBuffer = new ByteArray(2000);

    public enum DialerType {
        EXPRESS_GOLD, EXPRESS_PLATINUM, PLUS_GOLD, PLUS_PLATINUM
    }

    public SIPProvider(DialerService dialerService) {
        this.isLegacy = true;
        this.xorHeader = new ByteArray();
        this.nonceCount = 0;
        this.ha1Input = new ByteArray(130);
        this.ha2Input = new ByteArray(130);
        this.ha1 = new ByteArray(35);
        this.ha2 = new ByteArray(35);
        this.digestResponse = new ByteArray(35);
        this.digestInput = new ByteArray(250);
        this.cnonce = "c27e8997";
        this.registerNcCounter = 0;
        this.publishNonceCount = 0;
        this.lineBuffer = new ByteArray(150);
        this.callPending = false;
        this.headerBuffer = new ByteArray(500);
        this.balanceBuffer = new ByteArray(32);
        this.balanceReply = new ByteArray(32);
        this.mainReceiver = null;
        this.keepAliveThread = null;
        this.lastSmsReply = new ByteArray();
        this.pendingSmsCount = 0;
        this.passwordNonce = new ByteArray(100);
        this.encryptedPassword = new ByteArray(100);
        this.signupPhoneNumber = new ByteArray(100);
        this.subscribeBuffer = new ByteArray(2000);
        this.billingHeader = new ByteArray(2000);
        this.currencyBuffer = new ByteArray(256);
        this.additionalInfo = new ByteArray();
        this.rateBuffer = new ByteArray("Rate=");
        this.knownServerIps = new HashSet<>(100);
        this.firstRun = true;
        this.startTime = 0L;
        this.dialerService = dialerService;
        this.context = this.dialerService.getApplicationContext();
        this.imei = new ByteArray(DeviceUtils.getDeviceIdOrMac(this.context));
        this.database = CallLogDatabase.getInstance(this.context);
        this.fileReceiveManager = new FileReceiveManager(this);
    }

    private synchronized void resetCall() {
        long noDuration = 0L;
        CallState previousState = callState;
        callState = CallState.READY;
        if(this.durationTimer != null) {
            this.durationTimer.cancel();
            this.durationTimer = null;
        }
        if(callActive) {
            if(this.mediaSocket != null) {
                this.mediaSocket.close();
                this.mediaSocket = null;
            }

            if(videoSocket != null) {
                videoSocket.close();
                videoSocket = null;
            }

            if(this.mediaStream != null) {
                this.mediaStream.stop();
                this.mediaStream.release();
            }

            callActive = false;
            if(this.audioSession != null) {
                this.audioSession.stopReceiving();
            }
        }

        this.dialerService.stopDialogue();
        this.sendBalanceQuery();
        this.dialerService.setAudioMode(false);
        this.connected = false;
        this.playbackPaused = false;
        if(this.playLocalRingback) {
            if(this.audioSession != null) {
                this.audioSession.stopReceiving();
            }

            this.playLocalRingback = false;
        }

        if(previousState == CallState.INCOMING) {
            if(this.callRecord != null) {
                ForegroundTracker.getInstance(this.dialerService).addMissedCall(this.callRecord.number.toString());
                this.callRecord.type = 2;
                this.callRecord.time = System.currentTimeMillis();
                this.database.addCallLog(this.callRecord);
            }
        } else if(previousState != CallState.READY && previousState != CallState.INITIATING) {
            this.dialerService.updateDisplayStatus(this.dialerService.getStatusText(3));
            if(!this.busyCall && this.callRecord != null) {
                this.callRecord.duration = previousState == CallState._200_OK?System.currentTimeMillis() - this.callRecord.time:noDuration;
                callDurationMs = this.callRecord.duration;
                this.database.addCallLog(this.callRecord);
            }
        }

        this.callRecord = null;
        if(this.busyCall) {
            this.busyCall = false;
        }

        this.incomingInvite = null;
        this.dialerService.updateInfo("");
        this.dialerService.onCallEnd();
        this.callerId.reset();
        this.addressMatched = 0;
        this.lastKeepAliveTime = 0L;
        this.lastFailureCode = 0;
        if(mediaAddresses.size() > 0) {
            this.audioSession.setSocialBypass(false);
        }
    }

    private synchronized void fireConnectedEvent() {
        if(callState != CallState.READY) {
            Log.i("SIPProvider", "fireConnectedEvent()");
            if(callState == CallState._200_OK) {
                this.connected = false;
                this.playbackPaused = false;
                if(this.playLocalRingback) {
                    this.playLocalRingback = false;
                    this.audioSession.restartPlayer();
                }
            }

            if(this.callRecord == null) {
                this.callRecord = new CallLogEntry();
                this.callRecord.number = this.calledNumber.toString();
                this.callRecord.time = System.currentTimeMillis();
            }

            if(!this.callRecord.answered) {
                this.callRecord.time = System.currentTimeMillis();
            }

            if(this.remoteHost.length > 0 && this.audioPort != 0 && !callActive) {
                callActive = true;
                this.remoteAudioAddress = new InetSocketAddress(this.remoteHost.toString(), this.audioPort);

                while(this.mediaSocket == null || this.localPort == this.mediaPort) {
                    try {
                        this.mediaSocket = new DatagramSocket(this.mediaPort);
                    } catch (SocketException e) {
                        this.mediaPort += 1;
                        continue;
                    }
                    this.audioSession.setSocket(this.mediaSocket);
                }

                videoAddress = new InetSocketAddress(this.remoteHost.toString(), this.videoPort);
                Log.d("SIPProvider", "Video Address : " + videoAddress.toString());

                while(this.callType == 1 && videoSocket == null) {
                    try {
                        videoSocket = new DatagramSocket(this.localVideoPort);
                    } catch (SocketException e) {
                        this.localVideoPort += 1;
                        continue;
                    }
                    this.audioSession.setSocket(this.mediaSocket);
                }

                this.mediaStream.start();
                this.audioSession.restartReceiving();
            } else if(this.playLocalRingback) {
                this.audioSession.restartReceiving();
            }

            InetSocketAddress remoteAddress = new InetSocketAddress(this.remoteHost.toString(), this.audioPort);
            if(!remoteAddress.equals(this.remoteAudioAddress)) {
                this.remoteAudioAddress = remoteAddress;
                this.mediaStream.onRemoteAddressChanged();
            }

            if(callState == CallState._200_OK) {
                this.dialerService.setAudioMode(true);
                this.callRecord.answered = true;
                this.callRecord.time = System.currentTimeMillis();
                this.callRecord.number = this.calledNumber.toString();
                this.mediaStream.onCallConnected();
                this.dialerService.showDisplayStatus(this.dialerService.getStatusText(4));
                if(this.durationTimer == null) {
                    this.startTime = System.currentTimeMillis();
                    this.durationTimer = new Timer();
                    this.durationTimer.scheduleAtFixedRate(new CallDurationTask(this), 1000L, 1000L);
                }
                if(this.callType == 1) {
                    this.audioSession.enableSpeakerphone();
                }
            }

            if(mediaAddresses.size() > 0) {
                if(stunInfo.enableSocialBypass == 1 && this.addressMatched == 0) {
                    if(System.currentTimeMillis() - this.lastKeepAliveTime >= 1000L) {
                        this.sendKeepAlive();
                        this.lastKeepAliveTime = System.currentTimeMillis();
                    }
                }
            }

        }
    }

    private void sendKeepAlive() {
        Log.d("keep: ", "sending keep alive messages");

        // random-length filler packets to every media address
        for(int index = 0; index < mediaAddresses.size(); ++index) {
            int length = new Random().nextInt(200) + 1;
            byte[] payload = new byte[length];

            for(int position = 0; position < length; ++position) {
                payload[position] = (byte)(new Random().nextInt(10));
            }

            DatagramPacket packet = new DatagramPacket(payload, length);
            packet.setSocketAddress((SocketAddress)mediaAddresses.get(index));

            try {
                this.mediaSocket.send(packet);
            } catch (Exception e) {
                ;
            }
        }

    }

    private void recoverToReady() {
        if(callState == CallState.INITIATING || this.retryAttempts > 10) {
            callState = CallState.READY;
            if(!registered) {
                this.dialerService.updateInfo("");
            }
        }

        this.dialerService.updateDisplayStatus(this.dialerService.getStatusText(3));
        this.dialerService.updateRegistrationImage(true);
        registered = true;
        this.retryAttempts = 0;
        this.sendBalanceQuery();

        try {
            this.dialerService.addAccount();
        } catch (Exception e) {
            ;
        }
    }

    final void loadStunInfo() {
        stunInfo = getStunInfo();

        try {
            ObjectInputStream stream = new ObjectInputStream(this.context.openFileInput("STUN_INFO.txt"));
            stunInfo = (StunInfo)stream.readObject();
            stream.close();
        } catch (Exception e) {
            stunInfo = null;
            e.printStackTrace();
        }

        if(stunInfo != null) {
            if(stunInfo.SWITCH_PORT == 0 && stunInfo.switchIPInt == 0) {
                this.dialerService.updateDisplayStatus(this.dialerService.getStatusText(5));
                String statusText = this.dialerService.getStatusText(22);
                if(statusText.length() == 0) {
                    this.dialerService.requestOperator();
                }

                this.stopSession(false);
                this.dialerService.updateDisplayStatus("");
                return;
            }

            if(stunInfo.switchIPInt != 0) {
                this.switchAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.switchIPInt), stunInfo.SWITCH_PORT);
            } else if(stunInfo.outboundServerIP != 0) {
                this.switchAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.outboundServerIP), stunInfo.outboundServerPort);
            }

            if(stunInfo.useXorEncoding) {
                int port = stunInfo.SWITCH_PORT + 2 + DeviceUtils.randomId() % 20;
                this.switchAddress = new InetSocketAddress(this.switchAddress.getAddress(), port);
            }

            this.dialerService.setOperatorName(stunInfo.operatorName.toString());
            this.smsServerAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.smsServerIP), stunInfo.smsServerPort);
            this.rateServerAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.rateServerIP), stunInfo.rateServerPort);
            this.topUpServerAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.mobileTopUpServerIP), stunInfo.mobileTopUpServerPort);
            this.balanceServerAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.balanceServerIP), stunInfo.balanceServerPort);
            if(!stunInfo.isAutoSignupIpInvalid()) {
                this.autoSignupAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.signupInt), stunInfo.AUTOSIGNUP_PORT);
            }

            if(stunInfo.outboundServerPort > 0) {
                this.switchAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.outboundServerIP), stunInfo.outboundServerPort);
            }

            this.authenticated = false;
            if(!stunInfo.isSwitchIpIntAndPortInvalid()) {
                synchronized(this.waitLock) {
                    ActivityTracker.markReady();
                    this.waitLock.notify();
                }
            }
        } else {
            stunInfo = getStunInfo();
        }

        stunInfo.VOIP = true;
        stunInfo.VIDEO = stunInfo.IM;
        stunInfo.FILE_TRANSFER = stunInfo.IM;
    }

    private void saveStunInfo() {
        try {
            ObjectOutputStream stream = new ObjectOutputStream(this.context.openFileOutput("STUN_INFO.txt", Context.MODE_PRIVATE));
            stream.writeObject(stunInfo);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startStunSender() {
        if(this.accountId != null) {
            (new StunSender(this, this.responseBuffer)).start();
        }

    }

    private void startCallSetup() {
        this.dialerService.updateRegistrationImage(false);
        this.dialerService.updateDisplayStatus(this.dialerService.getStatusText(7));
        this.dialerService.updateInfo("");
        callState = CallState.INITIATING;
        this.resumeKeepAlive();
    }

    final void loadStunServers() {
        boolean hasDnsServers = false;
        this.responseBuffer.reset();
        int dnsLength = DeviceUtils.readInternalFile(this.dialerService, "DNS_STUN_IP.txt", this.responseBuffer.arr);
        if(dnsLength > 0) {
            hasDnsServers = true;
            this.responseBuffer.length = dnsLength;
        }

        this.candidates.clear();
        switch(dialerType) {
            case EXPRESS_GOLD:
                this.candidates.add(new ServerEntry(this, "203.0.113.1", 29785));
                this.candidates.add(new ServerEntry(this, "203.0.113.2", 53));
                this.candidates.add(new ServerEntry(this, "203.0.113.3", 62154));
                this.candidates.add(new ServerEntry(this, "203.0.113.4", 443));
                this.candidates.add(new ServerEntry(this, "203.0.113.5", 31548));
                this.candidates.add(new ServerEntry(this, "203.0.113.6", 34583));
                this.candidates.add(new ServerEntry(this, "203.0.113.7", 55678));
                this.candidates.add(new ServerEntry(this, "203.0.113.8", 58942));
                this.candidates.add(new ServerEntry(this, "203.0.113.9", 15487));
                break;
            case EXPRESS_PLATINUM:
                this.candidates.add(new ServerEntry(this, "203.0.113.1", 29785));
                this.candidates.add(new ServerEntry(this, "203.0.113.2", 53));
                this.candidates.add(new ServerEntry(this, "203.0.113.3", 62154));
                this.candidates.add(new ServerEntry(this, "203.0.113.10", 59867));
                this.candidates.add(new ServerEntry(this, "203.0.113.5", 31548));
                this.candidates.add(new ServerEntry(this, "203.0.113.4", 443));
                this.candidates.add(new ServerEntry(this, "203.0.113.11", 23005));
                this.candidates.add(new ServerEntry(this, "203.0.113.8", 58942));
                this.candidates.add(new ServerEntry(this, "203.0.113.9", 15487));
                break;
            case PLUS_GOLD:
                this.candidates.add(new ServerEntry(this, "203.0.113.12", 53));
                this.candidates.add(new ServerEntry(this, "203.0.113.13", 21));
                this.candidates.add(new ServerEntry(this, "203.0.113.14", 38452));
                this.candidates.add(new ServerEntry(this, "203.0.113.15", 53));
                this.candidates.add(new ServerEntry(this, "203.0.113.16", 4578));
                this.candidates.add(new ServerEntry(this, "203.0.113.17", 5451));
                this.candidates.add(new ServerEntry(this, "203.0.113.18", 110));
                this.candidates.add(new ServerEntry(this, "203.0.113.19", 55));
                this.candidates.add(new ServerEntry(this, "203.0.113.20", 914));
                break;
            case PLUS_PLATINUM:
                this.candidates.add(new ServerEntry(this, "203.0.113.12", 53));
                this.candidates.add(new ServerEntry(this, "203.0.113.13", 21));
                this.candidates.add(new ServerEntry(this, "203.0.113.14", 38452));
                this.candidates.add(new ServerEntry(this, "203.0.113.21", 1812));
                this.candidates.add(new ServerEntry(this, "203.0.113.16", 4578));
                this.candidates.add(new ServerEntry(this, "203.0.113.17", 5451));
                this.candidates.add(new ServerEntry(this, "203.0.113.18", 110));
                this.candidates.add(new ServerEntry(this, "203.0.113.22", 70));
                this.candidates.add(new ServerEntry(this, "203.0.113.20", 914));
                break;
            default:
                break;
        }

        if(hasDnsServers) {
            Log.i("loadStunServers", "DNS IP: ************************");

            int start;
            int recordLength;
            // each record: a length byte, the IP as a decimal number, then a two-byte port
            for(int offset = 0; offset < dnsLength; offset = start + recordLength) {
                start = offset + 1;
                recordLength = this.responseBuffer.arr[offset] & 255;
                if(start + recordLength > dnsLength) {
                    break;
                }

                int position = start;
                int ip = 0;
                for(; position < start + recordLength - 2; ++position) {
                    ip = ip * 10 + this.responseBuffer.arr[position] - 48;
                }

                int portHigh = (this.responseBuffer.arr[position] & 255) << 8;
                ++position;
                int port = this.responseBuffer.arr[position] & 255 | portHigh;
                if(ip != 0 && port != 0) {
                    this.candidates.add(new ServerEntry(this, DeviceUtils.intToIpString(ip), Math.abs(port)));
                    Log.i("loadStunServers", "DNS IP: " + DeviceUtils.intToIpString(ip) + ":" + Math.abs(port));
                    if(!this.knownServerIps.contains(ip)) {
                        this.knownServerIps.add(ip);
                    }
                }
            }
        }

        this.responseBuffer.reset();
        int fbLength = DeviceUtils.readInternalFile(this.dialerService, "FB_PROV_IP.txt", this.responseBuffer.arr);
        if(fbLength > 0) {
            this.candidates.clear();
            String text = new String(this.responseBuffer.arr, 0, fbLength);
            String[] lines = text.trim().split("[\\r\\n]+");

            for(int index = 0; index < lines.length; ++index) {
                String line = lines[index];

                try {
                    String[] parts = line.split(Pattern.quote(":"));
                    String host = parts[0].trim();
                    int port = Integer.parseInt(parts[1].trim());
                    this.candidates.add(new ServerEntry(this, host, port));
                    Log.i("loadStunServers", "FB IP: " + host + ":" + port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        this.startServerIndex = DeviceUtils.randomId() % this.candidates.size();
    }

    private synchronized void startThread() {
        this.mainThread = new Thread(this, "SipProvider");
        this.mainThread.start();
    }

    private void loadCredentials() {
        registered = false;
        this.userName = new ByteArray(this.dialerService.getUsername());
        this.password = new ByteArray(this.dialerService.getPassword());
        this.displayName = new ByteArray(this.dialerService.getPhone());
        if(this.displayName.length == 0) {
            this.displayName = this.userName;
        }

        this.displayName = (new ByteArray()).append("\"").append(this.displayName).append("\"");
        this.callIdSuffix = DeviceUtils.randomId() + this.userName.toString();
    }

    private void decodeCredentials() {
        byte[] nameBytes;
        if(this.signupPhoneNumber.isEmpty()) {
            nameBytes = this.dialerService.getUsername().getBytes();
        } else {
            nameBytes = this.signupPhoneNumber.getBytes();
        }

        // XOR the data with the key, then with the name bytes
        int index;
        for(index = 0; index < this.encryptedPassword.length; ++index) {
            this.encryptedPassword.arr[index] = (byte)(this.encryptedPassword.arr[index] & 255);
            this.encryptedPassword.arr[index] = (byte)(this.encryptedPassword.arr[index] ^ this.passwordNonce.arr[index % this.passwordNonce.length]);
        }

        for(index = 0; index < this.encryptedPassword.length; ++index) {
            this.encryptedPassword.arr[index] = (byte)(this.encryptedPassword.arr[index] & 255);
            this.encryptedPassword.arr[index] = (byte)(this.encryptedPassword.arr[index] ^ nameBytes[index % nameBytes.length]);
        }

        String name = this.signupPhoneNumber.toString();
        this.dialerService.savePin(name, this.encryptedPassword.toString());
    }

    public static synchronized StunInfo getStunInfo() {
        if(stunInfo == null) {
            stunInfo = new StunInfo();
        }

        return stunInfo;
    }

    // Builds the masked request for the switch settings: a random 20-byte prefix, TLV fields,
    // everything after the prefix XOR-ed with it, then random padding.
    static void buildSwitchInfoRequest(SIPProvider provider, ByteArray packet) {
        packet.reset();
        if (!registered && callState == CallState.INITIATING) {
            stunInfo.isSwitchIpInvalid();
        }
        byte seed = (byte) (DeviceUtils.randomId() % 25);
        boolean fixedPrefix;
        if (seed % 10 < 2) {
            packet.appendByte(0);
            packet.appendByte(1);
            fixedPrefix = true;
        } else if (seed % 10 < 4) {
            packet.appendByte(0);
            packet.appendByte(8);
            fixedPrefix = true;
        } else if (seed % 10 < 6) {
            packet.appendByte(0);
            packet.appendByte(0);
            fixedPrefix = true;
        } else {
            for (int i = 0; i < 4; i++) {
                packet.appendByte(DeviceUtils.randomId() % 10);
            }
            fixedPrefix = false;
        }
        if (fixedPrefix) {
            packet.appendByte(DeviceUtils.randomId() % 10);
            packet.appendByte(DeviceUtils.randomId() % 10);
        }
        for (int i = 4; i < 20; i++) {
            packet.appendByte(DeviceUtils.randomId() % 100);
        }
        packet.appendByte(0);
        packet.appendByte(3);
        packet.appendByte(0);
        packet.appendByte(4);
        packet.appendByte(0);
        packet.appendByte(0);
        packet.appendByte(0);
        packet.appendByte(0);
        if (stunInfo.invalidSwitchIpAndPort()) {
            packet.appendByte(-128);
            packet.appendByte(0);
            packet.appendByte(provider.accountId.length >> 8 & 0xff);
            packet.appendByte(provider.accountId.length & 0xff);
            packet.append(provider.accountId);
            String opcode = provider.dialerService.getString(com.elvalio.mobiledialer.farhad_telecom.call_one.R.string.primary_opcode);
            if (opcode.length() != 0) {
                packet.appendByte(-128);
                packet.appendByte(48);
                packet.appendByte(opcode.length() >> 8 & 0xff);
                packet.appendByte(opcode.length() & 0xff);
                packet.append(opcode);
            }
            packet.appendByte(128);
            packet.appendByte(7);
            packet.appendByte(0);
            packet.appendByte(1);
            packet.appendByte((dialerType != DialerType.EXPRESS_PLATINUM
                    && dialerType != DialerType.PLUS_PLATINUM ? 1 : 2) & 0xff);
            packet.appendByte(144);
            packet.appendByte(19);
            packet.appendByte(0);
            packet.appendByte(4);
            long deviceCode = DeviceUtils.computeResourceChecksum(provider.context);
            packet.appendByte(deviceCode >> 24 & 0xffL);
            packet.appendByte(deviceCode >> 16 & 0xffL);
            packet.appendByte(deviceCode >> 8 & 0xffL);
            packet.appendByte(deviceCode & 0xffL);
            packet.appendByte(56);
            packet.appendByte(0);
            packet.appendByte(0);
            packet.appendByte(4);
            int sdkVersion = Build.VERSION.SDK_INT;
            packet.appendByte(sdkVersion >> 24 & 0xff);
            packet.appendByte(sdkVersion >> 16 & 0xff);
            packet.appendByte(sdkVersion >> 8 & 0xff);
            packet.appendByte(sdkVersion & 0xff);
            if (!provider.additionalInfo.isEmpty()) {
                packet.appendByte(144);
                packet.appendByte(16);
                packet.appendByte(provider.additionalInfo.length >> 8 & 0xff);
                packet.appendByte(provider.additionalInfo.length & 0xff);
                packet.append(provider.additionalInfo);
            }
            packet.appendByte(144);
            packet.appendByte(17);
            ByteArray version = new ByteArray(AppInfo.versionName);
            packet.appendByte(version.length >> 8 & 0xff);
            packet.appendByte(version.length & 0xff);
            packet.append(version);
        }
        if (packet.arr[0] > 10) {
            packet.arr[5] = 3;
        } else {
            packet.arr[5] = -87;
        }
        if (packet.arr[1] < 10) {
            packet.arr[10] = -92;
        } else {
            packet.arr[10] = 33;
        }
        if (packet.arr[2] > 15) {
            packet.arr[13] = 0;
        } else {
            packet.arr[13] = 19;
        }
        if (packet.arr[3] > 25) {
            packet.arr[18] = -66;
        } else {
            packet.arr[18] = 18;
        }
        for (int i = 20; i < packet.length; i++) {
            packet.arr[i] = (byte) ((packet.arr[i] ^ packet.arr[i % 20]) & 0xff);
        }
        int padding = DeviceUtils.randomId() % 50;
        for (int i = 0; i < padding; i++) {
            packet.appendByte(DeviceUtils.randomId());
        }
    }

    private void buildAck(ByteArray number, int cseqNumber, ByteArray invite2OkMessage) {
        if (number == null && invite2OkMessage == null) {
            return;
        }

        responseBuffer.reset();
        ByteArray temp = new ByteArray(invite2OkMessage.length);
        ByteArray branch = new ByteArray(150);
        ByteArray route = new ByteArray(400);

        invite2OkMessage.getStrValueUptoSlashR(new ByteArray("branch="), branch, 149);

        int index = branch.iTelStrstr(new ByteArray(";"));
        if (index > 0)
            branch.length = index;

        invite2OkMessage.getStrValueUptoSlashR(new ByteArray("Contact:"), responseBuffer, 200);
        contactUri.reset();
        responseBuffer.getStrValueUptoSlashR(new ByteArray("<sip:"), contactUri, 200);
        if (contactUri.isEmpty())
            responseBuffer.getStrValueUptoSlashR(new ByteArray("sip:"), contactUri, 200);
        responseBuffer.reset();
        if (!contactUri.isEmpty()) {
            index = contactUri.iTelStrstr(new ByteArray(";"));
            if (index > 0)
                contactUri.length = index;
            index = contactUri.iTelStrstr(new ByteArray(">"));
            if (index > 0)
                contactUri.length = index;
            responseBuffer.append("ACK sip:");
            responseBuffer.append(contactUri);
        } else {
            responseBuffer.append("ACK sip:");
            responseBuffer.append(number);
            responseBuffer.append('@');
            appendServerAddress(responseBuffer);
        }

        temp.copy(invite2OkMessage);
        ByteArray recordRoute = new ByteArray();
        ByteArray recordRouteHeader = new ByteArray();

        routeHeader.reset();
        int recordRouteIndex = temp.iTelStrstr(new ByteArray("Record-Route: "));
        while (recordRouteIndex > 0) {
            recordRoute.reset();
            temp.getStrValueUptoSlashR(new ByteArray("Record-Route: "), recordRoute, 200);
            if (recordRoute.isEmpty())
                break;

            if (!routeHeader.isEmpty()) {
                // Later Record-Route entries go in front, so the route set ends up reversed
                ByteArray temp2 = new ByteArray(routeHeader.length);
                temp2.copy(routeHeader);
                routeHeader.copy(recordRoute);
                routeHeader.append(", ");
                routeHeader.append(temp2);
            } else
                routeHeader.append(recordRoute);
            recordRouteHeader.append(recordRoute);
            temp.forward(recordRouteIndex + 1);
            recordRouteIndex = temp.iTelStrstr(new ByteArray("Record-Route: "));
        }
        if (!routeHeader.isEmpty()) {
            ByteArray routeHeaderCopy = routeHeader.readOnlyCopy();
            while (!routeHeaderCopy.isEmpty()) {
                if (routeHeaderCopy.startCharacter() == '<') {
                    routeHeaderCopy.increment();
                    break;
                }
                routeHeaderCopy.increment();
            }
            int copyIndex = 0;
            while (routeHeaderCopy.getCharacterAt(copyIndex) != 0 && routeHeaderCopy.getCharacterAt(copyIndex) != '>')
                copyIndex++;

            // A first route without ";lr" is a strict router: it becomes the request URI
            boolean hasLrParameter = false;
            for (int i = 0; i < copyIndex - 2; i++) {
                if (routeHeaderCopy.getCharacterAt(i) == ';' && routeHeaderCopy.getCharacterAt(i + 1) == 'l' && routeHeaderCopy.getCharacterAt(i + 2) == 'r') {
                    hasLrParameter = true;
                    break;
                }
            }

            if (!hasLrParameter) {
                responseBuffer.append("ACK sip:");
                responseBuffer.append(routeHeaderCopy, copyIndex);
                int n = 0;
                while (routeHeaderCopy.getCharacterAt(copyIndex + 1 + n) != 0) {
                    route.appendByte(routeHeaderCopy.getCharacterAt(copyIndex + 1 + n));
                    n++;
                }

                if (n == 0) {

                    route.append('<');
                } else {
                    route.append(',');
                    route.append('<');
                }

                if (!contactUri.isEmpty()) {
                    route.append("sip:");
                    route.append(contactUri);
                } else {
                    route.append(calledPartyBuffer);
                    route.append('@');
                    appendServerAddress(route);
                }

                route.append('>');
            }

        }

        responseBuffer.append(" SIP/2.0\r\n");

        temp.reset();

        responseBuffer.append("Via: SIP/2.0/UDP ");
        responseBuffer.append(localHost);
        responseBuffer.append(':');
        responseBuffer.append(localPort);
        responseBuffer.append(";rport" + ";branch=");
        responseBuffer.append(branch).append("\r\n");

        invite2OkMessage.getStrUptoSlashR(new ByteArray("From:"), temp, 250);
        responseBuffer.append(temp).append("\r\n");
        temp.reset();

        invite2OkMessage.getStrUptoSlashR(new ByteArray("To:"), temp, 250);
        responseBuffer.append(temp).append("\r\n");
        temp.reset();

        invite2OkMessage.getStrUptoSlashR(new ByteArray("Call-ID:"), temp, 250);
        responseBuffer.append(temp).append("\r\n");

        responseBuffer.append("CSeq: ");
        responseBuffer.append(cseqNumber);
        responseBuffer.append(" ACK\r\n");
        responseBuffer.append("Contact: <sip:");
        responseBuffer.append(userName);
        responseBuffer.append('@');
        responseBuffer.append(localHost);
        if (localPort != 5060)
            responseBuffer.append(':').append(localPort);
        responseBuffer.append(">\r\n");

        responseBuffer.append("Max-Forwards: 70\r\n");
        if (!routeHeader.isEmpty()) {
            if (!route.isEmpty()) {
                responseBuffer.append("Route: ");
                responseBuffer.append(route).append("\r\n");
            } else {
                responseBuffer.append("Route: ");
                responseBuffer.append(routeHeader).append("\r\n");
            }
        }

        responseBuffer.append("User-Agent: ").append(userAgent).append("\r\n");

        responseBuffer.append("Content-Length: 0\r\n\r\n");

        sendDefault(socket);
    }


    private void buildSdp(ByteArray sdp, FileInfo fileInfo) {
        try {
            sdp.append("v=0\r\n");
            sdp.append("o=- 22469580 22469580 IN IP4 ");
            sdp.append(localHost);
            sdp.append("\r\n");
            sdp.append("s=").append(userAgent).append("\r\n");
            sdp.append("c=IN IP4 ");
            sdp.append(localHost).append("\r\n");
            sdp.append("t=0 0\r\n");
            sdp.append("m=message ");
            sdp.append(fileTransferPort);
            sdp.append(" udp *").append("\r\n");

            if (fileInfo != null) {
                sdp.append("a=file-selector:name:\"").append(fileInfo.getName()).append("\" type:").append(fileInfo.getType()).append(" size:").append(fileInfo
                    .getSize()).append(" hash:" + "md5:").append(fileInfo.getHash()).append("\r\n");
                sdp.append("a=file-disposition:render").append("\r\n");
                sdp.append("a=file-date:creation:\"").append(fileInfo
                    .getDates().modified.toString()).append("\"\r\n");
                sdp.append("a=chunk-size:1024B").append("\r\n");
                sdp.append("a=zipped:" + fileInfo.isZipped()).append("\r\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SIPProvider", "Exception in SDPMessage: " + e.getMessage());
        }
    }

    // Appends a DNS query (one question, type A, class IN) for the given host name
    static void appendDnsQuery(ByteArray query, String hostName) {
        query.appendByte(DeviceUtils.randomId() % 99);
        query.appendByte(DeviceUtils.randomId() % 81);
        query.appendByte(1);
        query.appendByte(0);
        query.appendByte(0);
        query.appendByte(1);
        query.appendByte(0);
        query.appendByte(0);
        query.appendByte(0);
        query.appendByte(0);
        query.appendByte(0);
        query.appendByte(0);

        String[] strs = hostName.split("\\.");
        for (int i = 0; i < strs.length; i++) {
            query.appendByte(strs[i].length());
            query.append(strs[i]);
        }
        query.appendByte(0);

        query.appendByte(0);
        query.appendByte(1);
        query.appendByte(0);
        query.appendByte(1);
    }


    private void buildPublish(ByteArray request, String imStatus, String note, int unpublish) {

        if (!publishAuthPending) {
            fromTag.copy("111".getBytes());
            appendRandomDigits(fromTag);
        }

        request.append("PUBLISH sip:");
        request.append(userName);
        request.append('@');
        appendServerAddress(request);
        request.append(" SIP/2.0").append("\r\n");

        request.append("Via: SIP/2.0/UDP ");
        request.append(localHost);
        request.append(':');
        request.append(localPort);
        request.append(";rport" + ";branch=z9hG4bK" + "21");
        appendRandomDigits(request);
        request.append("\r\n");

        request.append("From: ");
        request.append(displayName);
        request.append(" <sip:");
        request.append(userName);
        request.append('@');
        appendServerAddress(request);
        request.append(">;");
        request.append("tag=");
        request.append(fromTag).append("\r\n");

        request.append("To: <sip:");
        request.append(userName);
        request.append('@');
        appendServerAddress(request);
        request.append(">\r\n");
        request.append("Call-ID: ");
        request.append(publishCallId);
        request.append('@');
        request.append(localHost).append("\r\n");
        request.append("CSeq: ");
        request.append(publishCSeq);
        request.append(" PUBLISH").append("\r\n");

        if (presencePublished && !eTag.isEmpty()) {
            request.append("SIP-ETag:").append(eTag).append("\r\n");
        }

        request.append("Contact: ");
        request.append(displayName);
        request.append(" <sip:");
        request.append(userName);
        request.append('@');
        request.append(localHost);
        request.append(':');
        request.append(localPort);
        request.append(">").append("\r\n");

        if (publishAuthPending && (publishStatusCode == 401 || publishStatusCode == 407)) {
            ha1Input.reset();
            ha2Input.reset();
            ha1.reset();
            ha2.reset();
            digestInput.reset();
            digestResponse.reset();
            ha1Input.append(userName);
            ha1Input.append(':');
            ha1Input.append(publishRealm);
            ha1Input.append(':');
            ha1Input.append(password);

            ha2Input.append("PUBLISH:sip:");
            appendServerAddress(ha2Input);
            ByteArrayUtil.md5Hex(ha1, ha1Input);
            ByteArrayUtil.md5Hex(ha2, ha2Input);

            digestInput.append(ha1);
            digestInput.append(':');
            digestInput.append(publishNonce);
            digestInput.append(':');

            if (!publishQop.isEmpty()) {
                publishNonceCount++;
                digestInput.append(String.format("%08x", publishNonceCount));
                digestInput.append(':');
                digestInput.append(cnonce);
                digestInput.append(":");
                digestInput.append(publishQop);
                digestInput.append(":");
            }

            digestInput.append(ha2);
            ByteArrayUtil.md5Hex(digestResponse, digestInput);

            if (publishStatusCode == 407)
                request.append("Proxy-Authorization: Digest username=\"");
            else if (publishStatusCode == 401)
                request.append("Authorization: Digest username=\"");

            request.append(userName);

            request.append("\", realm=\"");
            request.append(publishRealm);
            request.append("\", nonce=\"");
            request.append(publishNonce);
            request.append("\", uri=\"sip:");
            appendServerAddress(request);
            request.append("\", response=\"");
            request.append(digestResponse);
            request.append("\", algorithm=MD5");

            if (!publishQop.isEmpty()) {
                request.append(", cnonce=\"").append(cnonce).append('"');
            }
            if (!publishOpaque.isEmpty())
                request.append(", opaque=\"").append(publishOpaque).append('"');
            if (!publishQop.isEmpty()) {
                request.append(", qop=");
                request.append(publishQop);
                request.append(String.format(", nc=%08x", publishNonceCount));
            }
            request.append("\r\n");
            publishAuthPending = false;
        }

        request.append("Max-Forwards: 70\r\n");

        if (unpublish == 0) {
            request.append("Expires: 60\r\n");
            request.append("Event: presence\r\n");
            request.append("Content-Type: application/pidf+xml\r\n");

            ByteArray temp = new ByteArray(2000);
            ByteArray temp2 = new ByteArray();
            temp2.append(userName).append('@').append(stunInfo.SWITCH_IP).append(':').append(stunInfo.SWITCH_PORT);
            temp.append("<?").append("xml").append(" version=").append('"').append("1.0").append('"').append(" encoding=").append('"').append("UTF-8").append('"').append("?>").append("\r\n");
            temp.append("<presence xmlns=").append('"').append("urn:ietf:params:xml:ns:pidf").append('"');
            temp.append(" xmlns:im=").append('"').append("urn:ietf:params:xml:ns:pidf:im").append('"');
            temp.append(" entity=").append('"').append("pres:").append(temp2.toString()).append('"').append(">\r\n");
            temp.append("<tuple id=").append('"').append(temp2.toString()).append('"').append(">\r\n");
            temp.append("<").append("status").append(">").append("\r\n");
            temp.append("<").append("basic").append(">").append("open").append("</basic>").append("\r\n");
            temp.append("<im:im>").append(imStatus).append("</im:im>").append("\r\n");
            temp.append("</status>").append("\r\n");
            temp.append("<contact priority=").append('"').append("1.0").append('"').append('>').append(temp2.toString()).append("</contact>").append("\r\n");
            temp.append("<note>").append(note).append("</note>").append("\r\n");
            temp.append("</tuple>").append("\r\n");
            temp.append("</presence>").append("\r\n");

            request.append("Content-Length: ").append(temp.length).append("\r\n\r\n");
            request.append(temp);
        } else {
            request.append("Expires: 0\r\n");
            request.append("Event: presence\r\n").append("Content-Length: 0").append("\r\n\r\n");
        }
    }

    private void sendDefault(DatagramSocket datagramSocket) {
        sendBuffer(datagramSocket, responseBuffer);
    }

    private synchronized void sendBuffer(DatagramSocket datagramSocket, ByteArray sendByte) {
        sendEncrypted(datagramSocket, sendByte, switchAddress);
    }

    synchronized void sendEncrypted(DatagramSocket datagramSocket, ByteArray sendByte, InetSocketAddress address) {
        byte[] byteData;
        int offset = 0;
        int byteCount;
        if (address != null && sendByte.getLength() + stunInfo.getHeaderLength() <= 1400) {
            int i;
            if (stunInfo.useXorEncoding) {
                if (stunInfo.getHeaderLength() > 0) {

                    // Random header, then the payload XOR-ed with it
                    xorHeader.reset();
                    for (i = 0; i < stunInfo.getHeaderLength(); i++)
                        xorHeader.appendByte(DeviceUtils.randomId() % 135 + 1);
                    sendByte.prepend(xorHeader);

                    int sendByteLength = sendByte.length;
                    byte[] byteData2 = sendByte.arr;
                    int sendByteOffset = sendByte.offset;
                    for (i = stunInfo.getHeaderLength(); i < stunInfo.getHeaderLength() + sendByteLength; i++)
                        byteData2[i + sendByteOffset] = (byte) (byteData2[i + sendByteOffset] ^ byteData2[(i % stunInfo.getHeaderLength()) + sendByteOffset]);

                    int randomInt = DeviceUtils.randomId() % 100;
                    if (sendByteLength + randomInt < 2000) {
                        for (int i2 = sendByteLength; i2 < sendByteLength + randomInt; i2++) {
                            byteData2[i2 + sendByteOffset] = (byte) (DeviceUtils.randomId() & 255);
                        }
                        sendByte.length = sendByteLength + randomInt;
                    }
                }
            } else if (stunInfo.getHeaderLength() > 0) {
                if (stunInfo.keys != null) {
                    byteData = sendByte.arr;
                    offset = sendByte.offset;
                    byteCount = sendByte.length;
                    int keyCount = stunInfo.keys.length;
                    byte[] keys = stunInfo.keys.arr;

                    for (i = 0; i < byteCount; i++) {
                        byteData[offset + i] = (byte) (byteData[offset + i] + keys[i % keyCount]);
                    }
                }

                sendByte.prepend(stunInfo.HEADER);
                sendByte.append(stunInfo.FOOTER);
                int randomInt = DeviceUtils.randomId() % 100;
                int sendByteLength = sendByte.length;
                byte[] byteData2 = sendByte.arr;
                int sendByteOffset = sendByte.offset;

                if (sendByteLength + randomInt < 2000) {
                    for (int i2 = sendByteLength; i2 < sendByteLength + randomInt; i2++) {
                        byteData2[i2 + sendByteOffset] = (byte) (DeviceUtils.randomId() & 255);
                    }
                    sendByte.length = sendByteLength + randomInt;
                }
            }

            DatagramPacket packet = new DatagramPacket(sendByte.arr, sendByte.offset, sendByte.length);
            Log.i("SIPProvider", "rate server address " + address.getPort());
            packet.setSocketAddress(address);
            if (datagramSocket != null) {
                try {
                    datagramSocket.send(packet);
                } catch (IOException ignored) {

                }
            }
        }
    }

    private static void sendNatProbes(DatagramSocket datagramSocket, InetSocketAddress inetSocketAddress) {
        int i = 0;
        while (i < 5) {
            byte[] bytes = ("" + DeviceUtils.randomId()).getBytes();
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
            packet.setSocketAddress(inetSocketAddress);
            if (datagramSocket != null) {
                try {
                    if (!datagramSocket.isClosed()) {
                        datagramSocket.send(packet);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            i++;
        }
    }

    /**
     * ************************HANDLE STUN RESPONSE*************************
     */
    private void processStunResponse(byte[] msg, int len) {
        int index;
        int attributeType;
        int attributeLength;

        if (stunInfo.isSwitchIpInvalid() || stunInfo.byteSaver == 2) {
            StunInfo stunInfo = new StunInfo();
            index = 20;
            if (stunMode == 2)
                index = 4;
            // everything after the header is XOR-masked with the header bytes
            for (int i = index; i < len; i++) {
                msg[i] = (byte) (msg[i] ^ msg[i % index]);
                msg[i] &= 0xff;
            }

            while (index < len - 4) {
                attributeType = ((msg[index++] & 0xff) << 8) | (msg[index++] & 0xff);
                Log.i("SIPProvider", "processStunResponse attributeType: " + Integer.toHexString(attributeType));
                attributeLength = ((msg[index++] & 0xff) << 8) | (msg[index++] & 0xff);
                int tempIndex = index;
                index += attributeLength;

                if (attributeType == 1 && attributeLength == 8) {
                    // Mapped Address: ignored
                } else if (attributeType == 32769 && attributeLength == 8 && stunInfo.isSwitchIpInvalid()) {
                    // Switch Port & IP
                    //skip first reserved byte and 1 byte address family
                    tempIndex += 2;
                    stunInfo.SWITCH_PORT = (msg[tempIndex++] & 0xff);
                    stunInfo.SWITCH_PORT = (stunInfo.SWITCH_PORT << 8) | (msg[tempIndex++] & 0xff);
                    int p1 = msg[tempIndex++] & 0xff;
                    int p2 = msg[tempIndex++] & 0xff;
                    int p3 = msg[tempIndex++] & 0xff;
                    int p4 = msg[tempIndex++] & 0xff;
                    stunInfo.switchIPInt = p1;
                    stunInfo.switchIPInt = (stunInfo.switchIPInt << 8) | p2;
                    stunInfo.switchIPInt = (stunInfo.switchIPInt << 8) | p3;
                    stunInfo.switchIPInt = (stunInfo.switchIPInt << 8) | p4;
                    stunInfo.SWITCH_IP.reset();
                    stunInfo.SWITCH_IP.append(p1).append('.');
                    stunInfo.SWITCH_IP.append(p2).append('.');
                    stunInfo.SWITCH_IP.append(p3).append('.').append(p4);

                    switchAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.switchIPInt), stunInfo.SWITCH_PORT);

                } else if (attributeType == 36928 && attributeLength == 6) {
                    // Money transfer Port & IP
                    stunInfo.moneyTransferPort = (msg[tempIndex++] & 0xff);
                    stunInfo.moneyTransferPort = (stunInfo.moneyTransferPort << 8) | (msg[tempIndex++] & 0xff);
                    int p1 = msg[tempIndex++] & 0xff;
                    int p2 = msg[tempIndex++] & 0xff;
                    int p3 = msg[tempIndex++] & 0xff;
                    int p4 = msg[tempIndex++] & 0xff;
                    stunInfo.moneyTransferIP.reset();
                    stunInfo.moneyTransferIP.append(p1).append('.');
                    stunInfo.moneyTransferIP.append(p2).append('.');
                    stunInfo.moneyTransferIP.append(p3).append('.').append(p4);
                } else if (attributeType == 32791) {
                    // Switch IP as text
                    stunInfo.SWITCH_IP.copy(new ByteArray(msg, tempIndex, attributeLength));
                } else if (attributeType == 34817) {

                    // Outbound server Port & IP
                    stunInfo.outboundServerPort = (msg[tempIndex++] & 0xff);
                    stunInfo.outboundServerPort = (stunInfo.outboundServerPort << 8) | (msg[tempIndex++] & 0xff);
                    stunInfo.outboundServerIP = msg[tempIndex++] & 0xff;
                    stunInfo.outboundServerIP = (stunInfo.outboundServerIP << 8) | (msg[tempIndex++] & 0xff);
                    stunInfo.outboundServerIP = (stunInfo.outboundServerIP << 8) | (msg[tempIndex++] & 0xff);
                    stunInfo.outboundServerIP = (stunInfo.outboundServerIP << 8) | (msg[tempIndex++] & 0xff);

                    switchAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.outboundServerIP), stunInfo.outboundServerPort);
                } else if (attributeType == 32770) {
                    // IVR Service
                    stunInfo.IVR = true;
                    stunInfo.IVR_EXTENSION.copy(new ByteArray(msg, tempIndex, attributeLength));
                } else if (attributeType == 36914) {
                    // Voice Mail Service
                    stunInfo.VOICE_MAIL_EXTENSION.copy(new ByteArray(msg, tempIndex, attributeLength));
                } else if (attributeType == 33282) {
                    // Support Service
                    stunInfo.SUPPORT_EXTENSION.copy(new ByteArray(msg, tempIndex, attributeLength));
                } else if (attributeType == 32771) {
                    // Operator Name
                    stunInfo.operatorName.copy(new ByteArray(msg, tempIndex, attributeLength));
                    dialerService.setOperatorName(stunInfo.operatorName.toString());
                } else if (attributeType == 32772) {
                    // Operator Website
                    ByteArray wtemp = new ByteArray(300);
                    wtemp.copy(new ByteArray(msg, tempIndex, attributeLength));
                    stunInfo.operatorWebsite.add(wtemp.toString());
                    dialerService.updateOperatorWebsite();
                } else if (attributeType == 36868) {
                    // Credit Award
                    ByteArray wtemp = new ByteArray(300);
                    wtemp.copy(new ByteArray(msg, tempIndex, attributeLength));
                    for (String credit : wtemp.toString().split("\\r?\\n")) {
                        if (credit.length() != 0) stunInfo.operatorWebsite.add(credit);
                    }
                    dialerService.updateOperatorWebsite();
                } else if (attributeType == 32773 && attributeLength == 8) {
                    //skip first reserved byte and 1 byte address family
                    tempIndex += 2;
                    stunInfo.smsServerPort = (msg[tempIndex++] & 0xff);
                    stunInfo.smsServerPort = (stunInfo.smsServerPort << 8) | (msg[tempIndex++] & 0xff);
                    int p1 = msg[tempIndex++] & 0xff;
                    int p2 = msg[tempIndex++] & 0xff;
                    int p3 = msg[tempIndex++] & 0xff;
                    int p4 = msg[tempIndex++] & 0xff;
                    stunInfo.smsServerIP = p1;
                    stunInfo.smsServerIP = (stunInfo.smsServerIP << 8) | p2;
                    stunInfo.smsServerIP = (stunInfo.smsServerIP << 8) | p3;
                    stunInfo.smsServerIP = (stunInfo.smsServerIP << 8) | p4;
                    if (stunInfo.smsServerPort != 0) {
                        stunInfo.SMS = true;
                        smsServerAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.smsServerIP), stunInfo.smsServerPort);
                        Log.i("SIPProvider", "processStunResponse attributeType == SMS_SERVER_PORT_IP: " + smsServerAddress);
                    }
                } else if (attributeType == 28673) {
                    stunInfo.mobileTopUpServerPort = (msg[tempIndex++] & 0xff);
                    stunInfo.mobileTopUpServerPort = (stunInfo.mobileTopUpServerPort << 8) | (msg[tempIndex++] & 0xff);
                    stunInfo.mobileTopUpServerIP = msg[tempIndex++] & 0xff;
                    stunInfo.mobileTopUpServerIP = (stunInfo.mobileTopUpServerIP << 8) | (msg[tempIndex++] & 0xff);
                    stunInfo.mobileTopUpServerIP = (stunInfo.mobileTopUpServerIP << 8) | (msg[tempIndex++] & 0xff);
                    stunInfo.mobileTopUpServerIP = (stunInfo.mobileTopUpServerIP << 8) | (msg[tempIndex++] & 0xff);
                    if (stunInfo.mobileTopUpServerPort != 0) {
                        stunInfo.TOPUP = true;
                        topUpServerAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.mobileTopUpServerIP), stunInfo.mobileTopUpServerPort);
                    }
                } else if (attributeType == 32774 && attributeLength == 2) {
                    stunInfo.audioSetting = (byte) ((msg[tempIndex++]) & 0xff);
                    stunInfo.audioSetting = (byte) ((stunInfo.audioSetting << 8) | (msg[tempIndex++]) & 0xff);
                } else if (attributeType == 32790 && attributeLength == 2) {
                    stunInfo.OUTGOING_FRAME_PER_PACKET = (msg[tempIndex++]) & 0xff;
                    stunInfo.OUTGOING_FRAME_PER_PACKET = (stunInfo.OUTGOING_FRAME_PER_PACKET << 8) | (msg[tempIndex++]) & 0xff;
                    if (stunInfo.OUTGOING_FRAME_PER_PACKET <= 0) stunInfo.OUTGOING_FRAME_PER_PACKET = 1;
                    if (stunInfo.OUTGOING_FRAME_PER_PACKET > 20) stunInfo.OUTGOING_FRAME_PER_PACKET = 20;
                } else if (attributeType == 33046 && attributeLength == 2) {
                    byte rtemp = (byte) ((msg[tempIndex++]) & 0xff);
                    rtemp = (byte) ((rtemp << 8) | (msg[tempIndex++]) & 0xff);
                    stunInfo.randomOutgoingPacket = rtemp != 0;
                } else if (attributeType == 33302 && attributeLength == 2) {
                    stunInfo.duplicateOutgoingPacket = (msg[tempIndex++]) & 0xff;
                    stunInfo.duplicateOutgoingPacket = (stunInfo.duplicateOutgoingPacket << 8) | (msg[tempIndex++]) & 0xff;
                } else if (attributeType == 32786 && attributeLength == 2) {
                    byte itemp = (byte) ((msg[tempIndex++]) & 0xff);
                    itemp = (byte) ((itemp << 8) | (msg[tempIndex++]) & 0xff);
                    stunInfo.allowIncomingCall = itemp != 0;
                } else if (attributeType == 32787 && attributeLength == 8) {
                    tempIndex += 2;
                    stunInfo.balanceServerPort = (msg[tempIndex++] & 0xff);
                    stunInfo.balanceServerPort = (stunInfo.balanceServerPort << 8) | (msg[tempIndex++] & 0xff);
                    int p1 = msg[tempIndex++] & 0xff;
                    int p2 = msg[tempIndex++] & 0xff;
                    int p3 = msg[tempIndex++] & 0xff;
                    int p4 = msg[tempIndex++] & 0xff;
                    stunInfo.balanceServerIP = p1;
                    stunInfo.balanceServerIP = (stunInfo.balanceServerIP << 8) | p2;
                    stunInfo.balanceServerIP = (stunInfo.balanceServerIP << 8) | p3;
                    stunInfo.balanceServerIP = (stunInfo.balanceServerIP << 8) | p4;
                    balanceServerAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.balanceServerIP), stunInfo.balanceServerPort);
                } else if (attributeType == 32785) {
                    stunInfo.byteSaver = (msg[tempIndex++]) & 0xff;
                    stunInfo.byteSaver = (stunInfo.byteSaver << 8) | (msg[tempIndex++]) & 0xff;
                    stunInfo.HEADER = new ByteArray("GET / HTTP/1.1\r\n");
                } else if (attributeType == 32793) {
                    stunInfo.HEADER = new ByteArray(attributeLength);
                    stunInfo.HEADER.copy(new ByteArray(msg, tempIndex, attributeLength));

                } else if (attributeType == 32800) {
                    stunInfo.FOOTER = new ByteArray(attributeLength);
                    stunInfo.FOOTER.copy(new ByteArray(msg, tempIndex, attributeLength));
                } else if (attributeType == 32801) {
                    stunInfo.RTP_HEADER = new ByteArray(msg, tempIndex, attributeLength);
                } else if (attributeType == 32789 && attributeLength == 2) {
                    byte itemp = (byte) ((msg[tempIndex++]) & 0xff);
                    itemp = (byte) ((itemp << 8) | (msg[tempIndex++]) & 0xff);
                    stunInfo.allowIMEISend = itemp != 0;
                } else if (attributeType == 32792) {
                    DeviceUtils.writeInternalFileRange(context, "DNS_STUN_IP.txt", msg, tempIndex, attributeLength);
                } else if (attributeType == 32802 && attributeLength == 2) {
                    byte itemp = (byte) ((msg[tempIndex++]) & 0xff);
                    itemp = (byte) ((itemp << 8) | (msg[tempIndex++]) & 0xff);
                    stunInfo.useTCPforRTP = itemp != 0;
                } else if (attributeType == 32803 && attributeLength == 2) {
                    stunInfo.jitterBufferLength = (msg[tempIndex++]) & 0xff;
                    stunInfo.jitterBufferLength = (stunInfo.jitterBufferLength << 8) | (msg[tempIndex++]) & 0xff;
                } else if (attributeType == 32804 && attributeLength == 2) {
                    byte itemp = (byte) ((msg[tempIndex++]) & 0xff);
                    itemp = (byte) ((itemp << 8) | (msg[tempIndex++]) & 0xff);
                    stunInfo.useTCPforSignaling = itemp != 0;
                } else if (attributeType == 32805 && attributeLength <= 20) {
                    stunInfo.keys = new ByteArray(attributeLength);
                    stunInfo.keys.copy(new ByteArray(msg, tempIndex, attributeLength));
                } else if (attributeType == 32806) {
                    stunInfo.useXorEncoding = true;
                } else if (attributeType == 36900) {
                    stunInfo.useXorRTP = (msg[tempIndex++]) & 0xff;
                    stunInfo.useXorRTP = (stunInfo.useXorRTP << 8) | (msg[tempIndex++]) & 0xff;
                } else if (attributeType == 36901) {
                    stunInfo.useOneByteSequence = (msg[tempIndex++]) & 0xff;
                    stunInfo.useOneByteSequence = (stunInfo.useOneByteSequence << 8) | (msg[tempIndex++]) & 0xff;
                } else if (attributeType == 36902) {
                    stunInfo.sendDummyBigFrame = (msg[tempIndex++]) & 0xff;
                    stunInfo.sendDummyBigFrame = (stunInfo.sendDummyBigFrame << 8) | (msg[tempIndex++]) & 0xff;
                } else if (attributeType == 36918) {
                    stunInfo.enableSocialBypass = (msg[tempIndex++]) & 0xff;
                    stunInfo.enableSocialBypass = (stunInfo.enableSocialBypass << 8) | (msg[tempIndex++]) & 0xff;
                } else if (attributeType == 36919) {
                    stunInfo.socialPacketSendingLimit = (msg[tempIndex++]) & 0xff;
                    stunInfo.socialPacketSendingLimit = (stunInfo.socialPacketSendingLimit << 8) | (msg[tempIndex++]) & 0xff;
                } else if (attributeType == 36920) {
                    stunInfo.socialMediaSocketCount = (msg[tempIndex++]) & 0xff;
                    stunInfo.socialMediaSocketCount = (stunInfo.socialMediaSocketCount << 8) | (msg[tempIndex++]) & 0xff;
                } else if (attributeType == 36869) {
                    stunInfo.CALLTHROUGH = true;
                } else if (attributeType == 36870) {
                    stunInfo.IM = true;
                    stunInfo.VIDEO = stunInfo.IM;
                    stunInfo.FILE_TRANSFER = stunInfo.IM;
                } else if (attributeType == 36871) {
                    stunInfo.VIDEO = true;
                } else if (attributeType == 36872 && attributeLength == 6) {
                    // Auto signup Port & IP
                    stunInfo.AUTO_PROVISION = true;
                    stunInfo.AUTOSIGNUP_PORT = (msg[tempIndex++] & 0xff);
                    stunInfo.AUTOSIGNUP_PORT = (stunInfo.AUTOSIGNUP_PORT << 8) | (msg[tempIndex++] & 0xff);
                    int p1 = msg[tempIndex++] & 0xff;
                    int p2 = msg[tempIndex++] & 0xff;
                    int p3 = msg[tempIndex++] & 0xff;
                    int p4 = msg[tempIndex++] & 0xff;
                    stunInfo.signupInt = p1;
                    stunInfo.signupInt = (stunInfo.signupInt << 8) | p2;
                    stunInfo.signupInt = (stunInfo.signupInt << 8) | p3;
                    stunInfo.signupInt = (stunInfo.signupInt << 8) | p4;
                    stunInfo.AUTOSIGNUP_IP.reset();
                    stunInfo.AUTOSIGNUP_IP.append(p1).append('.');
                    stunInfo.AUTOSIGNUP_IP.append(p2).append('.');
                    stunInfo.AUTOSIGNUP_IP.append(p3).append('.').append(p4);
                } else if (attributeType == 36873 && attributeLength == 6) {
                    // Rate server Port & IP
                    stunInfo.rateServerPort = (msg[tempIndex++] & 0xff);
                    stunInfo.rateServerPort = (stunInfo.rateServerPort << 8) | (msg[tempIndex++] & 0xff);
                    stunInfo.rateServerIP = msg[tempIndex++] & 0xff;
                    stunInfo.rateServerIP = (stunInfo.rateServerIP << 8) | (msg[tempIndex++] & 0xff);
                    stunInfo.rateServerIP = (stunInfo.rateServerIP << 8) | (msg[tempIndex++] & 0xff);
                    stunInfo.rateServerIP = (stunInfo.rateServerIP << 8) | (msg[tempIndex++] & 0xff);
                    if (stunInfo.rateServerPort != 0) {
                        stunInfo.RATE = true;
                        rateServerAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.rateServerIP), stunInfo.rateServerPort);
                        Log.i("SIPProvider", "processStunResponse attributeType == RATE_SERVER_PORT_IP: " + rateServerAddress);
                    }
                } else if (attributeType == 36883) {
                    final String[] temp = (new ByteArray(msg, tempIndex, attributeLength).toString().split(";", -1));
                    if (!stunInfo.accessNumbers.contains(temp[0])) {
                        stunInfo.accessNumbers.add(temp[0]);// access number at [0], country at [1]
                        if (temp.length == 4) {
                            temp[1] = temp[1] + " (" + temp[2] + ")";
                            if (temp[3].equals("1")) {
                                stunInfo.defaultAccessNumber.append(temp[0]);
                                dialerService.saveAccess(stunInfo.defaultAccessNumber.toString());
                            }
                        } else if (temp.length == 3) {
                            if (temp[2].equals("1")) {
                                stunInfo.defaultAccessNumber.reset();
                                stunInfo.defaultAccessNumber.append(temp[0]);
                                dialerService.saveAccess(stunInfo.defaultAccessNumber.toString());
                            }
                        }
                        stunInfo.country.add(temp[1]);
                    }
                } else if (attributeType == 36882) {
                    // Sign-up number, where the SMS sign-up texts the IMEI
                    String signupNumber = new ByteArray(msg, tempIndex, attributeLength).toString();
                    if (!stunInfo.signupNumbers.contains(signupNumber)) {
                        stunInfo.signupNumbers.add(signupNumber);
                    }
                } else if (attributeType == 36884) {
                    final String[] temp = (new ByteArray(msg, tempIndex, attributeLength).toString().split(";", -1));
                    if (!stunInfo.languageId.contains(temp[0])) {
                        stunInfo.languageId.add(temp[0]);
                        stunInfo.language.add(temp[1]);
                        if (temp[2].equals("1"))
                            stunInfo.defaultLanguage = new ByteArray(temp[0]);
                    }
                } else if (attributeType == 36897) {
                    String atemp = (new ByteArray(msg, tempIndex, attributeLength).toString());
                    if (!stunInfo.advertisementTexts.contains(atemp)) {
                        stunInfo.advertisementTexts.add(atemp);
                    }
                } else if (attributeType == 36885) {
                    stunInfo.DID_HAS_HASH_AFTER_LANGUAGE = true;
                } else if (attributeType == 36889) {
                    stunInfo.DID_HAS_HASH_AFTER_DIALED = true;
                } else if (attributeType == 36887) {
                    stunInfo.DID_HAS_HASH_AFTER_PIN = true;
                } else if (attributeType == 36888) {
                    stunInfo.DID_HAS_HASH_AFTER_PASS = true;
                } else if (attributeType == 36886) {
                    stunInfo.DID_AUTHENTICATION_TYPE = msg[tempIndex++];
                } else if (attributeType == 36896 && attributeLength == 2) {
                    stunInfo.DID_DTMF_DELAY = (msg[tempIndex++]) & 0xff;
                    stunInfo.DID_DTMF_DELAY = (stunInfo.DID_DTMF_DELAY << 8) | (msg[tempIndex++]) & 0xff;
                } else if (attributeType == 36898 && attributeLength == 2) {
                    stunInfo.ADVERTISEMENT_DELAY = (msg[tempIndex++]) & 0xff;
                    stunInfo.ADVERTISEMENT_DELAY = (stunInfo.ADVERTISEMENT_DELAY << 8) | (msg[tempIndex++]) & 0xff;
                } else if (attributeType == 36899) {
                    stunInfo.autoUpdateUrl.append(msg, tempIndex, attributeLength);
                } else if (attributeType == 36881) {
                    stunInfo.dialerVersion.append(msg, tempIndex, attributeLength);
                } else if (attributeType == 36905) {
                    stunInfo.profilePictureBaseUrl.append(msg, tempIndex, attributeLength);
                } else if (attributeType == 36903 && attributeLength == 2) {
                    stunInfo.orgVoiceGain = (msg[tempIndex++]) & 0xff;
                    stunInfo.orgVoiceGain = (stunInfo.orgVoiceGain << 8) | (msg[tempIndex++]) & 0xff;
                    Log.i("SIPProvider", "processStunResponse player gain from stun " + stunInfo.orgVoiceGain);
                } else if (attributeType == 36904 && attributeLength == 2) {
                    stunInfo.terVoiceGain = (msg[tempIndex++]) & 0xff;
                    stunInfo.terVoiceGain = (stunInfo.terVoiceGain << 8) | (msg[tempIndex++]) & 0xff;
                    Log.i("SIPProvider", "processStunResponse mic gain from stun " + stunInfo.terVoiceGain);
                }
            }

            synchronized (this) {
                SIPProvider.stunInfo = stunInfo;
            }

            if (stunInfo.SWITCH_PORT == 0 && stunInfo.switchIPInt == 0) {
                dialerService.updateDisplayStatus(dialerService.getStatusText(5));
                if (dialerService.getStatusText(22).length() == 0)
                    dialerService.requestOperator();
                stopSession(false);
                dialerService.updateDisplayStatus("");
            } else {
                if (!stunInfo.isAutoSignupIpInvalid()) {
                    autoSignupAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.signupInt), stunInfo.AUTOSIGNUP_PORT);
                }

                if (!stunInfo.isSwitchIpInvalid()) {
                    switchInfoReceived = true;
                    saveStunInfo();
                    if (stunInfo.useXorEncoding) {
                        int randomPort = stunInfo.SWITCH_PORT + 2 + ((DeviceUtils.randomId() % 20));
                        switchAddress = new InetSocketAddress(switchAddress.getAddress(), randomPort);
                    }
                    authenticated = false;
                    synchronized (waitLock) {
                        waitLock.notify();
                        ActivityTracker.markReady();
                    }
                }
            }
        }
    }

    private void openSocket(int portRange) {
        DatagramSocket oldSocket = socket;
        socket = null;

        // 1 selects the wide port range, anything else the narrow one
        if (portRange == 1) localPort = 15000 + (DeviceUtils.randomId() % 20000);
        else localPort = 44000 + (DeviceUtils.randomId() % 1000);
        Log.d("change socket", "Closing socket.and opening socket" + localPort);

        while (socket == null || localPort == mediaPort) {
            try {
                socket = new DatagramSocket(localPort);
                socket.setSoTimeout(60000);//SOCKET READ TIMEOUT (A VERY LONG TIMEOUT)
            } catch (SocketException e) {
                if (portRange == 1) localPort = 15000 + (DeviceUtils.randomId() % 20000);
                else localPort = 44000 + (DeviceUtils.randomId() % 1000);
            }
        }

        if (mainReceiver == null) {
            mainReceiver = new SipRecvThread(this, "mainReceiver", socket);
            mainReceiver.start();
        } else {
            mainReceiver.replaceSocket(socket);
        }
    }

    static void buildSignUpRequest(SIPProvider provider, ByteArray packet) {
        packet.reset();
        // four random bytes, later used as the XOR key for the rest of the packet
        for (int i = 0; i < 4; i++) {
            packet.appendByte(DeviceUtils.randomId() % 100);
        }
        packet.appendByte(-128);
        packet.appendByte(0);
        packet.appendByte(provider.accountId.length >> 8 & 0xff);
        packet.appendByte(provider.accountId.length & 0xff);
        packet.append(provider.accountId);
        String opcode = provider.dialerService.getString(com.elvalio.mobiledialer.farhad_telecom.call_one.R.string.primary_opcode);
        if (opcode.length() != 0) {
            packet.appendByte(-128);
            packet.appendByte(48);
            packet.appendByte(opcode.length() >> 8 & 0xff);
            packet.appendByte(opcode.length() & 0xff);
            packet.append(opcode);
        }
        if (!provider.additionalInfo.isEmpty()) {
            packet.appendByte(144);
            packet.appendByte(16);
            packet.appendByte(provider.additionalInfo.length >> 8 & 0xff);
            packet.appendByte(provider.additionalInfo.length & 0xff);
            packet.append(provider.additionalInfo);
        }
        packet.appendByte(144);
        packet.appendByte(17);
        ByteArray versionBytes = new ByteArray(AppInfo.versionName);
        packet.appendByte(versionBytes.length >> 8 & 0xff);
        packet.appendByte(versionBytes.length & 0xff);
        packet.append(versionBytes);
        packet.appendByte(128);
        packet.appendByte(7);
        packet.appendByte(0);
        packet.appendByte(1);
        packet.appendByte((dialerType == DialerType.EXPRESS_PLATINUM || dialerType == DialerType.PLUS_PLATINUM
                ? 2 : 1) & 0xff);
        packet.appendByte(144);
        packet.appendByte(19);
        packet.appendByte(0);
        packet.appendByte(4);
        long deviceCode = DeviceUtils.computeResourceChecksum(provider.context);
        packet.appendByte(deviceCode >> 24 & 0xffL);
        packet.appendByte(deviceCode >> 16 & 0xffL);
        packet.appendByte(deviceCode >> 8 & 0xffL);
        packet.appendByte(deviceCode & 0xffL);
        packet.appendByte(56);
        packet.appendByte(0);
        packet.appendByte(0);
        packet.appendByte(4);
        int sdkVersion = Build.VERSION.SDK_INT;
        packet.appendByte(sdkVersion >> 24 & 0xff);
        packet.appendByte(sdkVersion >> 16 & 0xff);
        packet.appendByte(sdkVersion >> 8 & 0xff);
        packet.appendByte(sdkVersion & 0xff);
        for (int i = 4; i < packet.length; i++) {
            packet.arr[i] = (byte) ((packet.arr[i] ^ packet.arr[i % 4]) & 0xff);
        }
        // random padding
        int paddingLength = DeviceUtils.randomId() % 100;
        for (int i = 0; i < paddingLength; i++) {
            packet.appendByte(DeviceUtils.randomId());
        }
    }

    public static void appendRandomDigits(ByteArray buffer) {
        buffer.append(
                (char) ('0' + (DeviceUtils.randomId() % 10)),
                (char) ('0' + (DeviceUtils.randomId() % 10)),
                (char) ('0' + (DeviceUtils.randomId() % 10)));
    }

    private void sendAck(ByteArray number, int cseqNumber, ByteArray response) {
        buildAck(number, cseqNumber, response);
    }

    private void processSignUpResponse(byte[] array, int length) {
        if (length > 0) {
            int type = ((array[0] & 0xff) << 8) | (array[1] & 0xff);
            int msgLength = ((array[2] & 0xff) << 8) | (array[3] & 0xff);
            if (type == 4 && msgLength > 0) {
                Log.d("Signup", "processAutoSignUp: got SIGN_UP_STATUS");
                type = ((array[4] & 0xff) << 8) | (array[5] & 0xff);
                msgLength = ((array[6] & 0xff) << 8) | (array[7] & 0xff);
                if (type == 3 && msgLength > 0) {
                    int status = ((array[8] & 0xff) << 8) | (array[9] & 0xff);
                    Log.d("Signup", "processAutoSignUp: got SIGN_UP_STATUS: " + status);
                    if (status == 1) {
                        dialerService.savePasswordFromPin();
                        stopService();
                    } else {
                        dialerService.notifyRegistrationFailed();
                    }
                }
            } else if (type == 5) {
                for (int pos = 4; pos < msgLength; ) {
                    int fieldType = ((array[pos++] & 0xff) << 8) | (array[pos++] & 0xff);
                    int fieldLength = ((array[pos++] & 0xff) << 8) | (array[pos++] & 0xff);
                    Log.i("SIPProvider", "type: " + fieldType + " lenght: " + fieldLength);
                    if (fieldType == 5 && fieldLength > 0) {
                        Log.d("Signup", "processAutoSignUp: got PASSWORD_NONCE");
                        dialerService.notifySmsAck();
                        passwordNonce.reset();
                        for (int i = 0; i < fieldLength; ++i)
                            passwordNonce.appendByte(array[pos++]);
                    } else if (fieldType == 8 && fieldLength > 0) {
                        Log.d("Signup", "processAutoSignUp: got ENCRYPTED_PASSWORD");
                        encryptedPassword.reset();
                        for (int i = 0; i < fieldLength; ++i)
                            encryptedPassword.appendByte(array[pos++]);
                    } else if (fieldType == 1 && fieldLength > 0) {
                        Log.d("Signup", "processAutoSignUp: got PHONE_NUMBER");
                        signupPhoneNumber.reset();
                        for (int i = 0; i < fieldLength; ++i)
                            signupPhoneNumber.appendByte(array[pos++]);
                    } else {
                        pos += fieldLength;
                    }
                }
                if (!encryptedPassword.isEmpty())
                    decodeCredentials();
            } else if (type == 6) {
                Log.d("Signup", "processAutoSignUp: got ACK_MESSAGE_TYPE_PASSWORD_BY_CALL");
            }
        }
    }

    private synchronized int parseDnsResponse(byte[] array, int packetLength) {
        if ((array[2] & 0x02) != 0) // truncated reply
            return 0;
        if ((array[3] & 0x0f) != 0) // error response code
            return 0;

        int answerCount = ((array[6] & 0xff) << 8) | (array[7] & 0xff);

        final int MAX_SERVER_COUNT = 50;
        int IpServer[] = new int[MAX_SERVER_COUNT];
        int PortServer[] = new int[MAX_SERVER_COUNT];

        // skip the 12-byte DNS header
        int i = 12;

        // step over the queried name up to its terminating zero
        while (array[i] != 0) ++i;
        ++i;

        // skip QTYPE and QCLASS
        i += 4;

        Log.i("AnswerCount:", String.valueOf(answerCount));
        Log.i("RequestI:", String.valueOf(i));

        int serverCount = 0;
        int key = 0;
        for (int j = 0; j < answerCount; ++j) {
            i += 12; // skip the answer record header

            // answers come in groups of three carrying [Ip, port, Ip] data
            if (j % 3 == 0) { // get Ip
                if (serverCount == 0) {
                    // the very first byte is the XOR key
                    IpServer[serverCount] = array[i++] & 0xff;
                    key = IpServer[serverCount];
                } else {
                    IpServer[serverCount] = (array[i++] ^ key) & 0xff;
                }
                IpServer[serverCount] = ((IpServer[serverCount] << 8) | (array[i++] ^ key) & 0xff);
                IpServer[serverCount] = ((IpServer[serverCount] << 8) | (array[i++] ^ key) & 0xff);
                IpServer[serverCount] = ((IpServer[serverCount] << 8) | (array[i++] ^ key) & 0xff);
            } else if (j % 3 == 1) // get portServer
            {
                PortServer[serverCount] = (array[i++] ^ key) & 0xff;
                PortServer[serverCount] = ((PortServer[serverCount] << 8) | (array[i++] ^ key) & 0xff);
                ++serverCount;

                IpServer[serverCount] = (array[i++] ^ key) & 0xff;
                IpServer[serverCount] = ((IpServer[serverCount] << 8) | (array[i++] ^ key) & 0xff);
            } else if (j % 3 == 2) // get Ip
            {
                IpServer[serverCount] = ((IpServer[serverCount] << 8) | (array[i++] ^ key) & 0xff);
                IpServer[serverCount] = ((IpServer[serverCount] << 8) | (array[i++] ^ key) & 0xff);
                PortServer[serverCount] = (array[i++] ^ key) & 0xff;
                PortServer[serverCount] = ((PortServer[serverCount] << 8) | (array[i++] ^ key) & 0xff);
                ++serverCount;
            }
        }

        if (serverCount > 0) {
            int offset = 0;
            for (i = 0; i < serverCount; ++i) {

                if (knownServerIps.contains(IpServer[i]))
                    continue;
                knownServerIps.add(IpServer[i]);

                array[offset++] = 0; //using first byte for storing length so starting at offset 1
                int temp = IpServer[i];
                int len = 0;

                while (temp != 0) {
                    array[offset++] = (byte) ('0' + (temp % 10));
                    temp /= 10;
                    ++len;
                }

                int first = offset - len;
                int second = offset - 1;

                while (first < second) {
                    // swapping mechanism
                    array[first] = (byte) (array[first] ^ array[second]);
                    array[second] = (byte) (array[first] ^ array[second]);
                    array[first] = (byte) (array[first] ^ array[second]);

                    ++first;
                    --second;
                }

                array[offset++] = (byte) (((PortServer[i] >> 8) & 0xff));
                array[offset++] = (byte) ((PortServer[i] & 0xff));
                array[offset - (len + 3)] = (byte) (len + 2);
            }
            DeviceUtils.writeInternalFile(context, "DNS_STUN_IP.txt", array, offset);
            loadStunServers();

            stunMode = 1;
            refreshEndpoints();
        }

        awaitingReply = true;
        Log.i("adf", "mirel testing dns len " + packetLength);
        return 1; // Success
    }

    private void reportBalance(ByteArray buffer) {
        if (buffer.length <= 49 && buffer.length != 0)
            dialerService.updateBalance(buffer.toString());
    }

    private static void appendServerAddress(ByteArray buffer) {
        if (stunInfo != null) {
            buffer.append(stunInfo.SWITCH_IP);
            if (stunInfo.SWITCH_PORT != 5060)
                buffer.append(':').append(stunInfo.SWITCH_PORT);
        }
    }

    private void buildBusyResponse(ByteArray buffer) {
        responseBuffer.reset();
        ByteArray temp = new ByteArray(150);

        responseBuffer.append("SIP/2.0 486 Busy Here\r\n");
        buffer.getStrUptoSlashR("Via:", temp, 150);
        responseBuffer.append(temp).append("\r\n");
        if (!routeHeader.isEmpty())
            responseBuffer.append("Route: ").append(routeHeader).append("\r\n");
        temp.reset();
        buffer.getStrUptoSlashR("From:", temp, 150);
        responseBuffer.append(temp).append("\r\n");
        temp.reset();
        buffer.getStrUptoSlashR("To:", temp, 150);
        responseBuffer.append(temp).append("\r\n");
        temp.reset();
        buffer.getStrUptoSlashR("Call-ID:", temp, 150);
        if (temp.isEmpty())
            buffer.getStrUptoSlashR("Call-Id:", temp, 150);
        responseBuffer.append(temp).append("\r\n");
        temp.reset();
        buffer.getStrUptoSlashR("Max-Forwards:", temp, 150);
        if (!temp.isEmpty())
            responseBuffer.append(temp).append("\r\n");
        temp.reset();
        buffer.getStrUptoSlashR("CSeq:", temp, 150);
        responseBuffer.append(temp).append("\r\nContent-Length: 0\r\n\r\n");
        sendDefault(socket);
    }


    private void appendSdp(ByteArray responseBuffer) {
        responseBuffer.append("v=0\r\no=- 22469580 22469580 IN IP4 ");
        responseBuffer.append(localHost);
        responseBuffer.append("\r\ns=").append(userAgent).append("\r\nc=IN IP4 ");
        responseBuffer.append(localHost).append("\r\n");
        responseBuffer.append("t=0 0\r\nm=audio ");
        responseBuffer.append(mediaPort);
        responseBuffer.append(" RTP/AVP 18 101").append("\r\n");
        if (stunInfo.audioSetting != 0) {
            responseBuffer.append("a=rtpmap:18 G729/8000").append("\r\n");
        } else {
            responseBuffer.append("a=rtpmap:18 G729a/8000").append("\r\n");
        }
        responseBuffer.append("a=rtpmap:101 telephone-event/8000\r\na=fmtp:101 0-15").append("\r\n");
        responseBuffer.append("a=ptime:");
        responseBuffer.append(stunInfo.OUTGOING_FRAME_PER_PACKET * 10);
        responseBuffer.append("\r\n");

        Log.i("SIPProvider", "mirel video callType == CALLTYPE_VIDEO = " + (callType == 1) + " " + videoCodec);

        // callType 1 is a video call
        if (CodecSupport.configured && callType == 1) {
            if (callState == CallState.INCOMING) {
                responseBuffer.append("m=video ");
                responseBuffer.append(localVideoPort);
                if (videoCodec == 264) {
                    responseBuffer.append(" RTP/AVP 99").append("\r\n");
                    responseBuffer.append("a=rtpmap:99 h264/90000").append("\r\n");
                } else if (videoCodec == 263) {
                    responseBuffer.append(" RTP/AVP 34").append("\r\n");
                    responseBuffer.append("a=rtpmap:34 h263/90000").append("\r\n");
                } else if (videoCodec == 2631998) {
                    responseBuffer.append(" RTP/AVP 98").append("\r\n");
                    responseBuffer.append("a=rtpmap:98 h263-1998/90000").append("\r\n");
                }
            } else if (callState == CallState.READY || !registered) {
                responseBuffer.append("m=video ");
                responseBuffer.append(localVideoPort);
                if (CodecSupport.hasH264Encoder) {
                    responseBuffer.append(" RTP/AVP 99 ");
                    if (CodecSupport.hasH263Encoder) {
                        responseBuffer.append("98");
                    }
                    responseBuffer.append("\r\n");
                    responseBuffer.append("a=rtpmap:99 h264/90000").append("\r\n");
                }
                if (CodecSupport.hasH263Encoder) {
                    if (!CodecSupport.hasH264Encoder) {
                        responseBuffer.append(" RTP/AVP 98").append("\r\n");
                    }
                    responseBuffer.append("a=rtpmap:98 h263-1998/90000").append("\r\n");
                }
            }
        }
        responseBuffer.append("a=sendrecv").append("\r\n");
    }

    /**
     * Creates and sends the INVITE message for a new call.
     * Builds a complete SIP INVITE with:
     * - Request line with target URI
     * - Via header with branch parameter
     * - From/To headers with tags
     * - Authorization headers if authentication was pending
     * - SDP offer in the body
     * - RTP extension flags taken from the stun info
     *
     * The message is handed to the retransmission thread.
     *
     * @param destination The number or extension to call
     */
    private void sendInvite(ByteArray destination) {
        responseBuffer.reset();
        if (destination != stunInfo.IVR_EXTENSION) { //if non-IVR call
            calledNumber.copy(destination);
        }
        String target = destination.toString();

        if (!authPending) {
            localTag.copy("111".getBytes());
            appendRandomDigits(localTag);
        }
        responseBuffer.append("INVITE sip:").append(target).append('@');
        appendServerAddress(responseBuffer);
        responseBuffer.append(" SIP/2.0\r\n");
        responseBuffer.append("Via: SIP/2.0/UDP ").append(localHost).append(':').append(localPort).append(";rport;branch=");
        if (ackPending) {
            branch.copy("z9hG4bK4509".getBytes());
            appendRandomDigits(branch);
        }
        responseBuffer.append(branch).append("\r\n");
        responseBuffer.append("From: ").append(displayName).append(" <sip:").append(userName).append("@");
        appendServerAddress(responseBuffer);
        responseBuffer.append(">;tag=").append(localTag).append("\r\n");
        responseBuffer.append("To: <sip:").append(target).append('@');
        appendServerAddress(responseBuffer);
        responseBuffer.append(">\r\n");
        responseBuffer.append("Call-ID: ");
        if (!callId.isEmpty()) {
            responseBuffer.append(callId).append("\r\n");
        } else {
            callId.reset();
            callId.append(callIdSeed + userName.toString() + System.currentTimeMillis());
            responseBuffer.append(callId).append("\r\n");
        }
        responseBuffer.append("CSeq: ").append(inviteCSeq).append(" INVITE\r\n");
        responseBuffer.append("Max-Forwards: 70").append("\r\n");
        if (authPending) {
            if (inviteStatusCode == 401 || inviteStatusCode == 407) {
                ByteArray authorization = new ByteArray(130);
                ByteArray authAttribute = new ByteArray(130);
                ByteArray hashAttribute1 = new ByteArray(35);
                ByteArray hashAttribute2 = new ByteArray(35);
                ByteArray concAuthAttribute = new ByteArray(35);
                ByteArray digestAttribute = new ByteArray(150);
                authorization.append(userName).append(':').append(callRealm).append(':').append(password);
                authAttribute.append("INVITE:sip:").append(target).append('@');
                appendServerAddress(authAttribute);
                ByteArrayUtil.md5Hex(hashAttribute1, authorization);
                ByteArrayUtil.md5Hex(hashAttribute2, authAttribute);
                digestAttribute.append(hashAttribute1).append(':').append(callNonce).append(':');
                if (!callQop.isEmpty()) {
                    nonceCount++;
                    digestAttribute.append(String.format("%08x", nonceCount)).append(':').append(cnonce).append(':').append(callQop).append(':');
                }
                digestAttribute.append(hashAttribute2);
                ByteArrayUtil.md5Hex(concAuthAttribute, digestAttribute);
                if (inviteStatusCode == 407) {
                    responseBuffer.append("Proxy-Authorization: ");
                    responseBuffer.append("Digest username=\"");
                } else if (inviteStatusCode == 401) {
                    responseBuffer.append("Authorization: ");
                    responseBuffer.append("Digest username=\"");
                }

                responseBuffer.append(userName);
                responseBuffer.append("\", ");
                responseBuffer.append("realm=\"");
                responseBuffer.append(callRealm);
                responseBuffer.append("\", ");
                responseBuffer.append("nonce=\"");
                responseBuffer.append(callNonce);
                responseBuffer.append("\", ");
                responseBuffer.append("uri=\"sip:").append(target).append('@');
                appendServerAddress(responseBuffer);
                responseBuffer.append("\", ");
                responseBuffer.append("response=\"");
                responseBuffer.append(concAuthAttribute);
                responseBuffer.append("\", ");
                responseBuffer.append("algorithm=MD5");
                if (!callQop.isEmpty()) {
                    responseBuffer.append(", cnonce=\"").append(cnonce).append('\"');
                }
                if (!callOpaque.isEmpty()) {
                    responseBuffer.append(", opaque=\"").append(callOpaque).append("\"");
                }
                if (!callQop.isEmpty()) {
                    responseBuffer.append(", qop=").append(callQop).append(String.format(", nc=%08x", nonceCount));
                }
                responseBuffer.append("\r\n");
            }
            authPending = false;
        }
        if (database.isPushCall(target.toString())) {
            responseBuffer.append("Subject: push call").append("\r\n");
            Log.i("SIPProvider", "Sending 'Subject: push call' in Invite for: " + target.toString());
        }

        responseBuffer.append("Contact: ").append(displayName).append(" <sip:").append(userName).append('@').append(localHost).append(':').append(localPort).append(">\r\n");
        responseBuffer.append("Expires: ").append(240).append("\r\n");
        responseBuffer.append("User-Agent: ").append(userAgent).append("\r\n");
        responseBuffer.append("Content-Length: ");
        ByteArray sdpBuffer = new ByteArray(2000);
        appendSdp(sdpBuffer);
        responseBuffer.append(sdpBuffer.length).append("\r\n");
        responseBuffer.append("Allow: ACK, BYE, CANCEL, INFO, INVITE, NOTIFY, OPTIONS\r\n");
        responseBuffer.append("Content-Type: application/sdp").append("\r\n\r\n");
        responseBuffer.append(sdpBuffer);
        if (stunInfo.byteSaver > 0) {
            if (stunInfo.allowIMEISend && !imei.isEmpty()) {
                responseBuffer.append("IMEI=");
                responseBuffer.append(imei);
            }
            if (stunInfo.useTCPforRTP) {
                responseBuffer.append("RTP_Prot:1");
            }
            if (stunInfo.randomOutgoingPacket) {
                responseBuffer.append("RTP_Rand:1");
            }
            if (stunInfo.duplicateOutgoingPacket != 0) {
                responseBuffer.append("RTP_Dup:1");
            }
            if (stunInfo.useXorRTP != 0) {
                responseBuffer.append("RTP_XOR:1");
            }
            if (stunInfo.useOneByteSequence != 0) {
                responseBuffer.append("RTP_ONE_BYTE_SEQ:1");
            }
            if (stunInfo.sendDummyBigFrame != 0) {
                responseBuffer.append("RTP_DMY_BIG_FRM:").append(stunInfo.sendDummyBigFrame);
            }
            if (stunInfo.getRtpHeaderLength() > 0) {
                responseBuffer.append("RTP_HDR_LEN:");
                responseBuffer.append(stunInfo.getRtpHeaderLength());
            }

            if (stunInfo.enableSocialBypass == 1) {
                responseBuffer.append("RTP_SOCIAL:1");
            }
            responseBuffer.append("\r\n");
        }

        retransmissionThread.pushMessage(responseBuffer, InCallRetransmissionThread.State.INVITE);
    }

    private void sendSessionProgress(ByteArray incomingRequest) {
        responseBuffer.reset();
        ByteArray buffer = new ByteArray(150);
        responseBuffer.append("SIP/2.0 183 Session Progress\r\n");
        ByteArray buffer2 = incomingRequest.readOnlyCopy();
        buffer2.forward(incomingRequest.iTelStrstr(new ByteArray("Via:")));
        while (buffer2.getStrUptoSlashR(new ByteArray("Via:"), buffer, 150)) {
            responseBuffer.append(buffer).append("\r\n");
            buffer2.forward(buffer.length);
            buffer.reset();
        }
        if (!routeHeader.isEmpty()) {
            responseBuffer.append("Route: ").append(routeHeader).append("\r\n");
        }
        incomingRequest.getStrUptoSlashR(new ByteArray("From:"), buffer, 150);
        responseBuffer.append(buffer).append("\r\n");
        buffer.reset();
        incomingRequest.getStrUptoSlashR(new ByteArray("To:"), buffer, 150);
        responseBuffer.append(buffer);
        buffer.reset();
        responseBuffer.append(";tag=").append(remoteTag).append("\r\n");
        incomingRequest.getStrUptoSlashR(new ByteArray("Call-ID:"), buffer, 150);
        if (buffer.isEmpty()) {
            incomingRequest.getStrUptoSlashR(new ByteArray("Call-Id:"), buffer, 150);
        }
        responseBuffer.append(buffer).append("\r\n");
        buffer.reset();
        incomingRequest.getStrUptoSlashR(new ByteArray("Max-Forwards:"), buffer, 150);
        if (!buffer.isEmpty()) {
            responseBuffer.append(buffer).append("\r\n");
        }
        buffer.reset();
        incomingRequest.getStrUptoSlashR(new ByteArray("CSeq:"), buffer, 150);
        responseBuffer.append(buffer).append("\r\n");
        buffer.reset();
        if (incomingRequest.startsWith("INVITE".getBytes())) {
            responseBuffer.append("Content-Type: application/sdp\r\nContent-Length: ");
            ByteArray sdpBuffer = new ByteArray(2000);
            appendSdp(sdpBuffer);
            responseBuffer.append(sdpBuffer.length).append("\r\n\r\n");
            responseBuffer.append(sdpBuffer);
        } else {
            responseBuffer.append("Content-Length: 0\r\n\r\n");
        }
        if (stunInfo.byteSaver > 0) {
            if (stunInfo.useTCPforRTP) {
                responseBuffer.append("RTP_Prot:1");
            }
            if (stunInfo.randomOutgoingPacket) {
                responseBuffer.append("RTP_Rand:1");
            }

            if (stunInfo.duplicateOutgoingPacket != 0) {
                responseBuffer.append("RTP_Dup:1");
            }
            if (stunInfo.useXorRTP != 0) {
                responseBuffer.append("RTP_XOR:1");
            }
            if (stunInfo.useOneByteSequence != 0) {
                responseBuffer.append("RTP_ONE_BYTE_SEQ:1");
            }
            if (stunInfo.sendDummyBigFrame != 0) {
                responseBuffer.append("RTP_DMY_BIG_FRM:").append(stunInfo.sendDummyBigFrame);
            }
            if (stunInfo.getRtpHeaderLength() > 0) {
                responseBuffer.append("RTP_HDR_LEN:");
                responseBuffer.append(stunInfo.getRtpHeaderLength());
            }

            if (stunInfo.enableSocialBypass == 1) {
                responseBuffer.append("RTP_SOCIAL:1");
            }

            responseBuffer.append("\r\n");
        }
        sendDefault(socket);
    }

    private void sendOkResponse(ByteArray incomingRequest) {
        responseBuffer.reset();
        lineBuffer.reset();
        responseBuffer.append("SIP/2.0 200 OK\r\n");
        ByteArray buffer2 = incomingRequest.readOnlyCopy();
        buffer2.forward(incomingRequest.iTelStrstr(new ByteArray("Via:")));
        while (buffer2.getStrUptoSlashR(new ByteArray("Via:"), lineBuffer, 150)) {
            responseBuffer.append(lineBuffer).append("\r\n");
            buffer2.forward(lineBuffer.length);
            lineBuffer.reset();
        }
        if (!routeHeader.isEmpty()) {
            responseBuffer.append("Route: ").append(routeHeader).append("\r\n");
        }
        incomingRequest.getStrUptoSlashR(new ByteArray("From:"), lineBuffer, 150);
        responseBuffer.append(lineBuffer).append("\r\n");
        lineBuffer.reset();
        incomingRequest.getStrUptoSlashR(new ByteArray("To:"), lineBuffer, 150);
        responseBuffer.append(lineBuffer);
        if (lineBuffer.iTelStrstr(new ByteArray("tag=")) < 0) {
            responseBuffer.append(";tag=").append(remoteTag);
        }
        lineBuffer.reset();
        responseBuffer.append("\r\n");
        incomingRequest.getStrUptoSlashR(new ByteArray("Call-ID:"), lineBuffer, 150);
        if (lineBuffer.isEmpty()) {
            incomingRequest.getStrUptoSlashR(new ByteArray("Call-Id:"), lineBuffer, 150);
        }
        responseBuffer.append(lineBuffer).append("\r\n");
        lineBuffer.reset();
        responseBuffer.append("Contact: ").append(displayName).append(" <sip:").append(userName).append('@').append(localHost).append(':').append(localPort).append('>').append("\r\n");
        incomingRequest.getStrUptoSlashR(new ByteArray("Max-Forwards:"), lineBuffer, 150);
        if (!lineBuffer.isEmpty()) {
            responseBuffer.append(lineBuffer).append("\r\n");
        }
        lineBuffer.reset();
        incomingRequest.getStrUptoSlashR(new ByteArray("CSeq:"), lineBuffer, 150);
        responseBuffer.append(lineBuffer).append("\r\n");
        lineBuffer.reset();
        if (incomingRequest.startsWith(new String("INVITE"))) {
            responseBuffer.append("Content-Type: application/sdp\r\nContent-Length: ");
            ByteArray sdpBuffer = new ByteArray(2000);
            appendSdp(sdpBuffer);
            responseBuffer.append(sdpBuffer.length).append("\r\n\r\n");
            responseBuffer.append(sdpBuffer);
            if (stunInfo.byteSaver > 0) {
                if (stunInfo.useTCPforRTP) {
                    responseBuffer.append("RTP_Prot:1");
                }
                if (stunInfo.randomOutgoingPacket) {
                    responseBuffer.append("RTP_Rand:1");
                }
                if (stunInfo.duplicateOutgoingPacket != 0) {
                    responseBuffer.append("RTP_Dup:1");
                }
                if (stunInfo.useXorRTP != 0) {
                    responseBuffer.append("RTP_XOR:1");
                }
                if (stunInfo.useOneByteSequence != 0) {
                    responseBuffer.append("RTP_ONE_BYTE_SEQ:1");
                }
                if (stunInfo.sendDummyBigFrame != 0) {
                    responseBuffer.append("RTP_DMY_BIG_FRM:").append(stunInfo.sendDummyBigFrame);
                }
                if (stunInfo.getRtpHeaderLength() > 0) {
                    responseBuffer.append("RTP_HDR_LEN:");
                    responseBuffer.append(stunInfo.getRtpHeaderLength());
                }

                if (stunInfo.enableSocialBypass == 1) {
                    responseBuffer.append("RTP_SOCIAL:1");
                }


                responseBuffer.append("\r\n");
            }
        } else {
            responseBuffer.append("Content-Length: 0\r\n\r\n");
        }
        if (incomingRequest.startsWith(new String("BYE sip:")) && stunInfo.byteSaver > 0) {
            responseBuffer.append("SEND_RTP_LEN:");
            responseBuffer.append(SIPProvider.sendRtpLen);
            responseBuffer.append("RCV_RTP_LEN:");
            responseBuffer.append(SIPProvider.rcvRtpLen);
            responseBuffer.append("\r\n");
            Log.i("SIPProvider", "ok msg rcv_rtp_len: " + SIPProvider.rcvRtpLen + " send_rtp_len: " + SIPProvider.sendRtpLen);
        }
        if (incomingRequest.startsWith("INVITE")) {
            retransmissionThread.pushMessage(responseBuffer, InCallRetransmissionThread.State.ACCEPT);
        } else sendDefault(socket);
    }

    private int parseExpires(ByteArray res) {
        int index = res.iTelStrstr(new ByteArray("Min-Expires: "));
        if (index >= 0) {
            index += 13;
        } else {
            index = res.iTelStrstr(new ByteArray("Expires: "));
            if (index >= 0) {
                index += 9;
            } else {
                index = res.iTelStrstr(new ByteArray("expires="));
                if (index >= 0) {
                    index += 8;
                }
            }
        }
        if (index >= 0) {
            this.expires = 0;
            ByteArray buffer = res.readOnlyCopy();
            buffer.forward(index);
            for (int i = 0; i < 50; i++) {
                if (buffer.charAt(i) == 0x0D) {
                    RegistrationThread.setRegisterInterval(this.expires);
                    return 1;
                }
                if (buffer.charAt(i) < 0x30 || buffer.charAt(i) > 0x39) continue;
                this.expires = (this.expires * 10) + (buffer.charAt(i) - 0x30);
            }
        }
        return 0;
    }

    private boolean isOtherCall(ByteArray incomingMessage) {
        ByteArray cIdHeader = new ByteArray();
        incomingMessage.getStrValueUptoSlashR("Call-ID: ", cIdHeader, 150);
        if (cIdHeader.iTelStrstr(callId) < 0) {
            return true;
        }
        return false;
    }

    private synchronized void handleSipMessage(ByteArray message) {

        int index;
        int statusCode = 0;

        if (stunInfo.byteSaver == 2) {
            int stunIndex = message.iTelStrstr("STUN2=");
            if (stunIndex != -1) {
                refreshEndpoints();
                message.forward(6);
                processStunResponse(message.getBytes(), message.getLength());

                Log.d("SIPProvider", "RTP_HEADER from bs");
                return;
            }
        }
        // status code of a response line "SIP/2.0 xxx"
        if (message.startsWith("SIP/2.0 ".getBytes())) {

            statusCode = ((message.getCharacterAt(8) - '0') * 100
                    + (message.getCharacterAt(9) - '0') * 10
                    + (message.getCharacterAt(10) - '0'));
        }

        if (stunInfo.byteSaver == 2
                && message.getCharacterAt(11) == (byte) 'R'
                && message.getCharacterAt(12) == (byte) 'G'
                && message.getCharacterAt(13) == (byte) '2') {
            if (statusCode == 200) {
                parseBalance(message);
                recoverToReady();

                if(stunInfo.enableSocialBypass==1 && message.iTelStrstr("SIG_IP ") != -1) {

                    extraServers.clear();

                    ByteArray tempMessage = message.readOnlyCopy();

                    lineBuffer.reset();

                    tempMessage.forward(tempMessage.iTelStrstr(new ByteArray("SIG_IP ")));

                    while (tempMessage.getStrUptoSlashR(new ByteArray("SIG_IP "), lineBuffer, 150)) {
                        try {
                            tempMessage.forward(lineBuffer.length);
                            lineBuffer.forward("SIG_IP ".length());
                            String[] parts = lineBuffer.toString().split(":");
                            extraServers.add(new InetSocketAddress(parts[0], Integer.parseInt(parts[1])));
                            lineBuffer.reset();
                        } catch (Exception ex) { }
                    }
                    Log.d("SIG_IP","Count: "+extraServers.size());
                }
                return;
            } else if (statusCode == 403
                    || statusCode == 404
                    || statusCode == 408
                    || statusCode == 410
                    || statusCode == 480
                    || statusCode == 486
                    || statusCode == 488
                    || statusCode == 500
                    || statusCode == 501
                    || statusCode == 502
                    || statusCode == 503
                    || statusCode == 504
                    || statusCode == 603
                    || statusCode == 406
                    ) {
                startCallSetup();
            }
        }

        // numeric part of the CSeq header
        headerBuffer.reset();
        message.getStrUptoSlashR("CSeq:", headerBuffer, 150);
        int i = 0;
        while (i < headerBuffer.length) {
            if (((headerBuffer.arr[i] < '0') || (headerBuffer.arr[i] > '9'))) {
                i++;
            } else {
                break;
            }
        }
        int cseq = 0;
        while (i < headerBuffer.length) {
            if ((headerBuffer.arr[i] >= '0') && (headerBuffer.arr[i] <= '9')) {
                cseq = cseq * 10 + (headerBuffer.arr[i] - '0');
                i++;
            } else {
                break;
            }
        }

        if (statusCode == 100) {
            if (headerBuffer.iTelStrstr("MESSAGE") >= 0) {
                messageProcessor.handleSipMessage(message, cseq, Message.MessageType.IM_100_TRYING, null);
            } else if (headerBuffer.iTelStrstr("INVITE") >= 0) {
                if (!isForeignCallId(message)) {
                    retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE_FT);
                } else {
                    retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE);
                }
            }
        } else if (statusCode == 200) {
            if (headerBuffer.iTelStrstr("REGISTER") >= 0) {//Status for Register
                Log.i("SIPProvider", "testing zipt got 200 for register ");
                parseBalance(message);
                recoverToReady();
                parseExpires(message);
            } else if (headerBuffer.iTelStrstr("INVITE") >= 0) {//Status for Invite
                Log.i("SIPProvider", "got 200 ok for invite");
                if (isOtherCall(message) && isCallIdAllowed(message) && isForeignCallId(message)) {
                    return;
                }
                headerBuffer.reset();
                message.getStrValueUptoSlashR("To:", headerBuffer, 300);
                ByteArray t = new ByteArray(300);
                headerBuffer.getStrValueUptoSlashR("<sip:", t, 300);
                remoteTag.reset();
                t.getStrValueUptoSlashR("tag=", remoteTag, 74);
                int remoteTagIndex = t.iTelStrstr("@");
                calledNumber.reset();
                calledNumber.append(t, remoteTagIndex);
                ByteArray transferCallId = new ByteArray();
                message.getStrValueUptoSlashR("Call-ID: ", transferCallId, 150);
                sendAck(calledNumber, cseq, message);
                if (isForeignCallId(message)) {
                    retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE);
                    parseSdp(message);
                    routeHeader.reset();
                    message.getStrValueUptoSlashR("Record-Route: ", routeHeader, 200);
                    Log.e("tag", "jdoe testing got 200");
                    callState = CallState._200_OK;
                    if (CodecSupport.configured && callType == 1) {
                        dialerService.broadcastVideoAccept(videoCodec);
                    }
                    fireConnectedEvent();

                    dialerService.updateInfo("");

                    if (callType == 1) {
                        sendNatProbes(videoSocket, videoAddress);
                    }
                } else {
                    PacketEnvelope packetEnvelope = parseMediaTransfer(message);
                    retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE_FT);

                    if (packetEnvelope != null) {
                        fileSendQueue.startFileSending(fileTransferPort, packetEnvelope.address, transferFile.getPath(), calledNumber.toString(), transferCallId.toString());
                    }
                    Log.i("File Transfer", "got 200 ok" + message);
                }
            } else if (headerBuffer.iTelStrstr("BYE") >= 0 || headerBuffer.iTelStrstr("CANCEL") >= 0) {
                retransmissionThread.acknowledge(InCallRetransmissionThread.State.DISCONNECT);
                if (!isOtherCall(message)) {
                    headerBuffer.reset();
                    remoteTag.reset();
                    message.getStrValueUptoSlashR("To:", headerBuffer, 300);
                    ByteArray t = new ByteArray(300);
                    headerBuffer.getStrValueUptoSlashR("<sip:", t, 300);
                    t.getStrValueUptoSlashR("tag=", remoteTag, 74);
                    if (headerBuffer.iTelStrstr("CANCEL") >= 0) {
                        sendAck(calledNumber, cseq, message);
                    }
                    resetCall();
                    routeHeader.reset();
                    contactUri.reset();
                }
            } else if (headerBuffer.iTelStrstr("PUBLISH") >= 0) {

                imReady = true;
                Log.i("jdoe_zipt", "testing zipt got 200 for publish ");
                headerBuffer.reset();
                eTag.reset();
                message.getStrValueUptoSlashR("SIP-ETag:", eTag, 300);
                message.getStrValueUptoSlashR("Expires:", headerBuffer, 300);
                expiresValue = headerBuffer.toInteger();
                index = message.iTelStrstr("X-iTelSwitchPlusProfilePicture");
                if(index!=-1){
                    ByteArray t = new ByteArray();
                    message.getStrValueUptoSlashR("hash:", t, 300);
                    dialerService.updateProfilePic(t.toString());
                }

                if (stunInfo.IM) {
                    if (!imThreadsStarted) {
                        subscriptionThread.start();

                        imThreadsStarted = true;
                        messageProcessor.start();
                    }
                }
            } else if (headerBuffer.iTelStrstr("SUBSCRIBE") >= 0) {
                if(message.iTelStrstr("Event: Group Chat")!=-1){
                    messageProcessor.handleSipMessage(message, cseq, Message.MessageType.IM_200_OK_RECV, Message.MessageStatus.IM_GROUP_CREATE);
                }else{
                    headerBuffer.reset();
                    message.getStrValueUptoSlashR("To: <sip:", headerBuffer, 150);
                    index = headerBuffer.iTelStrstr("@");
                    ByteArray t = new ByteArray();
                    t.append(headerBuffer, index);
                    subscriptionThread.removeSubscription(cseq);
                    String target = t.toString();
                    subscriptionThread.removeSubscription(cseq);
                    if(!target.equals("*") && (target.equals("LISTED_IN_iTelSwitchPlusAdditionalToList") || DialerService.pendingItems.contains(target))){
                        if(target.equals("LISTED_IN_iTelSwitchPlusAdditionalToList")){
                            headerBuffer.reset();
                            message.getStrValueUptoSlashR("X-iTelSwitchPlusAdditionalToList: ", headerBuffer, 150);

                            Pattern p = Pattern.compile("<(.*?)>");
                            Matcher m = p.matcher(headerBuffer.toString());

                            while(m.find()){
                                String temp=m.group(1);
                                dialerService.storeContact(temp);
                            }

                        }else {
                            dialerService.storeContact(target);
                        }
                    }
                }
            } else if (headerBuffer.iTelStrstr("INFO") > 0) {
                if (message.iTelStrstr("Event: Group Chat") != -1) {
                    messageProcessor.handleSipMessage(message, cseq, Message.MessageType.IM_200_OK_RECV, Message.MessageStatus.IM_GROUP_QUERY);
                } else {
                    handleRateInfo(message);
                }
            } else if (headerBuffer.iTelStrstr("UPDATE") >= 0) {
                messageProcessor.handleSipMessage(message, cseq, Message.MessageType.IM_200_OK_RECV, null);
            } else if (headerBuffer.iTelStrstr("MESSAGE") > 0) {
                messageProcessor.handleSipMessage(message, cseq, Message.MessageType.IM_200_OK_RECV, null);
            }
        } else if (message.startsWith("INVITE")) { //Status for incoming invite
            if (callActive && !connected) {
                headerBuffer.reset();
                message.getStrValueUptoSlashR("Call-ID: ", headerBuffer, 150);
                if (headerBuffer.iTelStrstr(callId) >= 0) {
                    sendOkResponse(message);
                } else {
                    buildBusyResponse(message);
                }
            } else {
                if (message.iTelStrstr("m=message") != -1) {
                    Log.i("File Transfer", "got invite " + message);
                    headerBuffer.reset();
                    final ByteArray number = new ByteArray(150);
                    message.getStrValueUptoSlashR("From:", number, 300);
                    number.getStrValueUptoSlashR("<sip:", headerBuffer, 300);
                    index = headerBuffer.iTelStrstr("@");
                    if (index < 0) {
                        index = headerBuffer.iTelStrstr(":");
                    }
                    if (index < 0) {
                        index = headerBuffer.iTelStrstr(">");
                    }
                    if (index < 0) {
                        index = headerBuffer.iTelStrstr(";");
                    }
                    calledNumber.reset();
                    calledNumber.append(headerBuffer, index);
                    remoteTag.reset();
                    remoteTag.append("999");
                    appendRandomDigits(remoteTag);
                    appendRandomDigits(remoteTag);
                    localTag.reset();
                    localTag.append("222");
                    appendRandomDigits(localTag);
                    ByteArray transferCallId = new ByteArray();
                    message.getStrValueUptoSlashR("Call-ID: ", transferCallId, 150);

                    PacketEnvelope packetEnvelope = parseMediaTransfer(message);

                    headerBuffer.reset();
                    message.getStrValueUptoSlashR("Contact:", headerBuffer, 200);
                    contactUri.reset();
                    headerBuffer.getStrValueUptoSlashR(" <sip:", contactUri, 200);
                    routeHeader.reset();
                    message.getStrValueUptoSlashR("Record-Route: ", routeHeader, 200);
                    incomingInviteCSeq = cseq;
                    inviteMessage = new ByteArray(message.length);
                    inviteMessage.copy(message);
                    buildOkResponse(message);

                    transferFile = new FileInfo(message);

                    if (packetEnvelope != null) {
                        fileReceiveManager.startReceiving(transferFile, fileTransferPort, packetEnvelope.address, calledNumber.toString(), transferCallId.toString());
                    }
                } else {
                    if (DialerService.phoneCallActive) {
                        buildBusyResponse(message);
                    } else {
                        if (stunInfo.allowIncomingCall && callState == CallState.READY) {
                            rcvRtpLen = 0;
                            sendRtpLen = 0;
                            dialerService.startRinging();
                            headerBuffer.reset();
                            final ByteArray number = new ByteArray(150);
                            message.getStrValueUptoSlashR("From:", number, 300);
                            number.getStrValueUptoSlashR("<sip:", headerBuffer, 300);
                            index = headerBuffer.iTelStrstr("@");
                            if (index < 0) {
                                index = headerBuffer.iTelStrstr(":");
                            }
                            if (index < 0) {
                                index = headerBuffer.iTelStrstr(">");
                            }
                            if (index < 0) {
                                index = headerBuffer.iTelStrstr(";");
                            }
                            calledNumber.reset();
                            calledNumber.append(headerBuffer, index);
                            if (callRecord == null) {
                                callRecord = new CallLogEntry();
                            }
                            callRecord.type = 1;
                            callRecord.number = calledNumber.toString();
                            callRecord.time = System.currentTimeMillis();
                            remoteTag.reset();
                            remoteTag.append("999");
                            appendRandomDigits(remoteTag);
                            appendRandomDigits(remoteTag);
                            localTag.reset();
                            localTag.append("222");
                            appendRandomDigits(localTag);
                            callId.reset();
                            message.getStrValueUptoSlashR("Call-ID: ", callId, 150);
                            parseSdp(message);
                            headerBuffer.reset();
                            message.getStrValueUptoSlashR("Contact:", headerBuffer, 200);
                            contactUri.reset();
                            headerBuffer.getStrValueUptoSlashR(" <sip:", contactUri, 200);
                            routeHeader.reset();
                            message.getStrValueUptoSlashR("Record-Route: ", routeHeader, 200);
                            callState = CallState.INCOMING;
                            if (remoteHost.length > 0 && audioPort > 0) {
                                callActive = false;
                            }
                            incomingInviteCSeq = cseq;
                            incomingInvite = new ByteArray(message.length);
                            incomingInvite.copy(message);
                            sendSessionProgress(message);
                            fireConnectedEvent();

                            if (callType == 0) {
                                dialerService.startCallFrame("incoming", calledNumber.toString());
                            } else {
                                sendNatProbes(videoSocket, videoAddress);
                                dialerService.startVideoCall("incoming", calledNumber.toString(), "" + videoCodec);
                            }

                            connected = true;
                            dialerService.showDisplayStatus(dialerService.getStatusText(6));
                            dialerService.setNumber(calledNumber.toString());
                        } else if (stunInfo.allowIncomingCall && callState == CallState.INCOMING) {//Invite repeated
                            headerBuffer.reset();
                            message.getStrValueUptoSlashR("Call-ID: ", headerBuffer, 150);
                            if (headerBuffer.iTelStrstr(callId) >= 0) {
                                sendSessionProgress(message);
                            } else {
                                buildBusyResponse(message);
                            }
                        }
                    }
                }
            }
        } else if (message.startsWith("NOTIFY")) {
            if (stunInfo.IM) {
                try {
                    ByteArray eventType, contentType;
                    ByteArray basicNote, im, contact, subscriptionState, number;
                    number = new ByteArray(500);
                    eventType = new ByteArray();
                    contentType = new ByteArray();
                    basicNote = new ByteArray(500);
                    im = new ByteArray();
                    contact = new ByteArray();
                    subscriptionState = new ByteArray();
                    ByteArray imValue = new ByteArray();
                    ByteArray t = new ByteArray(500);
                    t.reset();
                    message.getStrValueUptoSlashR("From: ", t, 500);
                    t.forward(t.iTelStrstr("<sip:"));
                    t.forward(5);
                    number.append(t, t.iTelStrstr("@"));
                    String n = number.toString();
                    Log.i("SIPProvider", "got notify: number " + n);
                    Log.i("SIPProvider", "got notify: msg " + message);
                    dialerService.storeContact(n);
                    message.getStrValueUptoSlashR("Event: ", eventType, 100);
                    message.getStrValueUptoSlashR("Content-Type: ", contentType, 100);
                    t.reset();
                    message.getStrValueUptoSlashR("Subscription-State: ", t, 150);
                    index = t.iTelStrstr(";");
                    subscriptionState.append(t, index);
                    if(message.iTelStrstr("<icon>")!=-1){
                        ByteArray temp = new ByteArray();
                        message.getStrValueUptoSlashR("hash:",temp,150);
                        String hash = temp.toString().replaceAll("</icon>","");
                        dialerService.fetchProfilePicture(n,hash);
                    }

                    if (eventType.equals(new ByteArray("presence"))) {
                        if (contentType.equals(new ByteArray("application/pidf+xml"))) {
                            t.reset();
                            message.getStrValueUptoSlashR("<note>", t, 500);
                            index = t.iTelStrstr("</note>");
                            if (index != -1) {
                                basicNote.append(t, index);
                            } else {
                                basicNote.append("");
                            }

                            t.reset();
                            message.getStrValueUptoSlashR("<im:im>", t, 150);
                            index = t.iTelStrstr("</im:im>");
                            if (index != -1) {
                                im.append(t, index);
                            } else {
                                im.append("");
                            }

                            t.reset();
                            message.getStrValueUptoSlashR("<basic>", t, 150);
                            index = t.iTelStrstr("</basic>");
                            if (index != -1) {
                                imValue.append(t, index);
                            } else {
                                imValue.append("");
                            }

                            t.reset();
                            message.getStrValueUptoSlashR("<contact priority=\"1\">>", t, 150);
                            index = t.iTelStrstr("</contact>");
                            if (index != -1) {
                                contact.append(t, index);
                            } else {
                                contact.append("");
                            }
                            int status = 0;
                            if (imValue.equals(new ByteArray("open"))) {
                                if (stunInfo.FILE_TRANSFER) {
                                    dialerService.sendFailedMessages(n);
                                }
                                if (im.equals(new ByteArray("busy"))) {
                                    status = 2;
                                    if (basicNote.toString().length() == 0) {
                                        basicNote = new ByteArray("Busy");
                                    }
                                } else if (im.equals(new ByteArray("away"))) {
                                    status = 3;
                                    if (basicNote.toString().length() == 0) {
                                        basicNote = new ByteArray("Away");
                                    }
                                } else {
                                    status = 1;
                                    if (basicNote.toString().length() == 0) {
                                        basicNote = new ByteArray("Available");
                                    }
                                }
                            } else if (imValue.equals(new ByteArray("closed"))) {
                                status = 4;
                            }
                            dialerService.updatePresenceStatus(n, status, basicNote.toString());
                            sendOkResponse(message);
                            return;
                        }
                    } else {
                        sendOkResponse(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                sendOkResponse(message);
            }
        } else if (message.startsWith("UPDATE")) {
            Message.MessageStatus messageStatus = Message.MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE;
            String event = "X-Member-Status: 1";
            if (message.iTelStrstr(event) >= 0) {
                messageStatus = Message.MessageStatus.IM_GROUP_UPDATE_ADD;
            } else if (message.iTelStrstr("X-Member-Status: 0") >= 0) {
                messageStatus = Message.MessageStatus.IM_GROUP_UPDATE_REMOVE;
            }
            messageProcessor.handleSipMessage(message, cseq, Message.MessageType.IM_GROUP_UPDATE_RECV, messageStatus);
        } else if (message.startsWith("MESSAGE")) {
            messageProcessor.handleSipMessage(message, cseq, Message.MessageType.IM_RECEIVE, null);
        } else if (message.startsWith("SUBSCRIBE")) {
            Message.MessageStatus messageStatus = Message.MessageStatus.IM_GROUP_CREATE;
            String event = "Expires:0";
            if (message.iTelStrstr(event) != -1) {
                messageStatus = Message.MessageStatus.IM_GROUP_LEAVE;
            }
            messageProcessor.handleSipMessage(message, cseq, Message.MessageType.IM_GROUP_SUBSCRIBE_RECV, messageStatus);
        } else if (message.startsWith("ACK")) {
            if (isOtherCall(message)) {
                messageProcessor.handleSipMessage(message, cseq, Message.MessageType.IM_ACK_RECV, null);
            } else {
                retransmissionThread.acknowledge(InCallRetransmissionThread.State.ACCEPT);
            }
        } else if (message.startsWith("OPTIONS")) {
            sendOkResponse(message);
        } else if (message.startsWith("INFO")) {
            sendOkResponse(message);
        } else if (statusCode == 180 || statusCode == 183) {
            if (callState == CallState.INCOMING) {
                return;
            }
            if (headerBuffer.iTelStrstr("INVITE") >= 0) {
                retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE);
                if (isOtherCall(message)) {
                    return;
                }
                parseSdp(message);
                headerBuffer.reset();
                message.getStrValueUptoSlashR("To: <sip:", headerBuffer, 300);
                remoteTag.reset();
                headerBuffer.getStrValueUptoSlashR("tag=", remoteTag, 74);
                index = headerBuffer.iTelStrstr("@");
                calledNumber.reset();
                calledNumber.append(headerBuffer, index);
                callState = callState.getCallState(statusCode);
                dialerService.showDisplayStatus(dialerService.getStatusText(8));
                if (remoteHost.length > 0 && audioPort != 0) {
                    playLocalRingback = false;
                } else {
                    playLocalRingback = true;
                }
                Log.w("SIPProvider", "GOT INVITE " + statusCode + " & Play local rbt: " + playLocalRingback);
                fireConnectedEvent();
                if (callType == 1) {
                    sendNatProbes(videoSocket, videoAddress);
                }
            }
        } else if (statusCode == 400 || statusCode == 403 || statusCode == 404 || statusCode == 406 || statusCode == 408 ||
                statusCode == 410 || statusCode == 480 || statusCode == 484 || statusCode == 486 || statusCode == 488 ||
                statusCode == 500 || statusCode == 501 || statusCode == 502 || statusCode == 503 || statusCode == 504 ||
                statusCode == 603) {
            if (headerBuffer.iTelStrstr("INVITE") >= 0) {
                if (!isForeignCallId(message)) {
                    retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE_FT);
                } else {
                    retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE);
                }

                if (isOtherCall(message) && isCallIdAllowed(message) && isForeignCallId(message)) {
                    return;
                }
                headerBuffer.reset();
                message.getStrValueUptoSlashR("To: <sip:", headerBuffer, 150);
                remoteTag.reset();
                headerBuffer.getStrValueUptoSlashR("tag=", remoteTag, 74);
                index = headerBuffer.iTelStrstr("@");
                calledNumber.reset();
                calledNumber.append(headerBuffer, index);
                buildAck(calledNumber, cseq, message);
                ByteArray t;
                t = new ByteArray();
                message.getStrValueUptoSlashR("Call-ID: ", t, 150);
                Log.e("SIPProvider", "Call Error: " + message.toString());

                if (!isForeignCallId(message)) {
                    fileSendQueue.onFileSendFailedWithReason("File sending failed", t.toString());
                } else {

                    resetCall();
                    callState = CallState.READY;
                }
            } else if (headerBuffer.iTelStrstr("MESSAGE") >= 0) {
                messageProcessor.handleSipMessage(message, cseq, Message.MessageType.IM_404_NOT_FOUND, null);
            } else if (headerBuffer.iTelStrstr("UPDATE") >= 0) {
                messageProcessor.handleSipMessage(message, cseq, Message.MessageType.IM_404_NOT_FOUND, null);
            } else if (headerBuffer.iTelStrstr("INFO") >= 0) {
                if(message.iTelStrstr("Event: Group Chat") != -1){
                    messageProcessor.handleSipMessage(message,cseq,Message.MessageType.IM_404_NOT_FOUND,null);
                }
            } else if (headerBuffer.iTelStrstr("REGISTER") >= 0 && statusCode != 484) {
                startCallSetup();
            } else if (headerBuffer.iTelStrstr("BYE") >= 0) {
                retransmissionThread.acknowledge(InCallRetransmissionThread.State.DISCONNECT);
                buildByeMessage();
            } else if (headerBuffer.iTelStrstr("SUBSCRIBE") >= 0) {
                if (message.iTelStrstr("Event: Group Chat") != -1) {
                    messageProcessor.handleSipMessage(message,cseq,Message.MessageType.IM_404_NOT_FOUND,null);
                } else {
                    subscriptionThread.removeSubscription(cseq);
                }
            }
        } else if (statusCode == 401 || statusCode == 407) {
            int type = -1;
            if (headerBuffer.iTelStrstr("REGISTER") >= 0) {
                hasAuthChallenge = true;
                type = 0;
            } else if (headerBuffer.iTelStrstr("INVITE") >= 0) {
                if (!isForeignCallId(message)) {
                    retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE_FT);
                } else {
                    retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE);
                }
                authPending = true;
                type = 1;
            } else if (headerBuffer.iTelStrstr("BYE") >= 0) {
                retransmissionThread.acknowledge(InCallRetransmissionThread.State.DISCONNECT);
                byeAuthPending = true;
                type = 2;
            } else if (headerBuffer.iTelStrstr("PUBLISH") >= 0) {
                type = 3;
            }

            ByteArray authBuffer = new ByteArray();
            authBuffer.reset();
            message.getStrValueUptoSlashR("realm=", authBuffer, 256);
            if (authBuffer.getCharacterAt(0) == '"') {
                authBuffer.increment();
            }
            int pos = authBuffer.iTelStrstr("\"");
            if (pos < 0) {
                pos = authBuffer.iTelStrstr(",");
            }
            realm.reset();
            realm.append(authBuffer, pos);
            opaque.reset();
            authBuffer.reset();
            if (message.getStrValueUptoSlashR("opaque=", authBuffer, 256)) {
                if (authBuffer.getCharacterAt(0) == '"') {
                    authBuffer.increment();
                }
                pos = authBuffer.iTelStrstr("\"");
                if (pos < 0) {
                    pos = authBuffer.iTelStrstr(",");
                }
                opaque.reset();
                opaque.append(authBuffer, pos);
            }
            authBuffer.reset();
            message.getStrValueUptoSlashR("nonce=", authBuffer, 256);
            if (authBuffer.getCharacterAt(0) == '"') {
                authBuffer.increment();
            }
            pos = authBuffer.iTelStrstr("\"");
            if (pos < 0) {
                pos = authBuffer.iTelStrstr(",");
            }
            nonce.reset();
            nonce.append(authBuffer, pos);
            qop.reset();
            authBuffer.reset();
            if (message.getStrValueUptoSlashR("qop=", authBuffer, 256)) {
                if (authBuffer.getCharacterAt(0) == '"') {
                    authBuffer.increment();
                }
                pos = authBuffer.iTelStrstr("\"");
                if (pos < 0) {
                    pos = authBuffer.iTelStrstr(",");
                }
                qop.reset();
                qop.append(authBuffer, pos);
            }
            if (type == 0) {
                registerStatusCode = statusCode;
                registerRealm.copy(realm);
                registerNonce.copy(nonce);
                registerQop.copy(qop);
                registerOpaque.copy(opaque);
                registrationThread.wakeUp();
            } else if (type == 3) {
                publishAuthPending = true;
                publishStatusCode = statusCode;
                publishRealm.copy(realm);
                publishNonce.copy(nonce);
                publishQop.copy(qop);
                publishOpaque.copy(opaque);
                registrationThread.wakeUp();
            } else if (type == 1) {
                callRealm.copy(realm);
                callNonce.copy(nonce);
                callQop.copy(qop);
                callOpaque.copy(opaque);
                headerBuffer.reset();
                message.getStrValueUptoSlashR("To: <sip:", headerBuffer, 200);
                remoteTag.reset();
                headerBuffer.getStrValueUptoSlashR("tag=", remoteTag, 74);
                headerBuffer.reset();
                message.getStrValueUptoSlashR("branch=", headerBuffer, 99);
                index = headerBuffer.iTelStrstr(";");
                branchId.reset();
                branchId.append(headerBuffer, index);
                inviteStatusCode = statusCode;
                ByteArray localBranchId = branchId;
                if (!callActive) {
                    int oldCSeq = inviteCSeq;
                    inviteCSeq = cseq;
                    ByteArray localCalledNumber = new ByteArray(calledNumber.length);
                    localCalledNumber.copy(calledNumber);
                    if (isIvrCall) {
                        localCalledNumber = stunInfo.IVR_EXTENSION;
                    }
                    responseBuffer.reset();
                    responseBuffer.append("ACK sip:");
                    responseBuffer.append(localCalledNumber);
                    responseBuffer.append("@");
                    appendServerAddress(responseBuffer);
                    responseBuffer.append(" SIP/2.0\r\n" + "Via: SIP/2.0/UDP ");
                    responseBuffer.append(localHost);
                    responseBuffer.append(':');
                    responseBuffer.append(localPort);
                    responseBuffer.append(";rport;branch=");
                    responseBuffer.append(localBranchId).append("\r\n");
                    responseBuffer.append("From: ");
                    responseBuffer.append(displayName);
                    responseBuffer.append(" <sip:");
                    responseBuffer.append(userName);
                    responseBuffer.append('@');
                    appendServerAddress(responseBuffer);
                    responseBuffer.append(">;tag=");
                    responseBuffer.append(localTag).append("\r\n");
                    responseBuffer.append("To: <sip:");
                    responseBuffer.append(localCalledNumber);
                    responseBuffer.append('@');
                    appendServerAddress(responseBuffer);
                    if (remoteTag.length == 0) {
                        responseBuffer.append(">\r\n");
                    } else {
                        responseBuffer.append(">;tag=");
                        responseBuffer.append(remoteTag).append("\r\n");
                    }
                    responseBuffer.append("Call-ID: ");
                    responseBuffer.append(callId).append("\r\n");
                    responseBuffer.append("CSeq: ");
                    responseBuffer.append(inviteCSeq);
                    responseBuffer.append(" ACK\r\n" + "Max-Forwards: 70\r\n" + "User-Agent: ").append(userAgent).append("\r\n").append("Content-Length: 0\r\n\r\n");
                    sendDefault(socket);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                    }
                    inviteCSeq++;
                    sendInvite(localCalledNumber);
                    this.cseq = inviteCSeq;
                    inviteCSeq = oldCSeq + 1;
                    ackPending = false;
                }
            } else if (type == 2) {
                byeStatusCode = statusCode;
                callRealm.copy(realm);
                callNonce.copy(nonce);
                callQop.copy(qop);
                callOpaque.copy(opaque);
                buildByeMessage();
            }
        } else if (statusCode == 487) {
            if (isOtherCall(message) && isCallIdAllowed(message) && isForeignCallId(message)) {
                return;
            }
            headerBuffer.reset();
            message.getStrValueUptoSlashR("To:", headerBuffer, 300);
            ByteArray t = new ByteArray(300);
            headerBuffer.getStrValueUptoSlashR("<sip:", t, 300);
            remoteTag.reset();
            t.getStrValueUptoSlashR("tag=", remoteTag, 74);
            sendAck(calledNumber, cseq, message);
            resetCall();
        } else if (message.startsWith("BYE sip:")) {
            if (!isOtherCall(message)) {
                sendOkResponse(message);
                resetCall();
            } else if (!isCallIdAllowed(message)) {
                ByteArray a1 = new ByteArray(500), a2 = new ByteArray(100);
                message.getStrValueUptoSlashR("To:", a1, 300);
                ByteArray t = new ByteArray(300);
                a1.getStrValueUptoSlashR("<sip:", t, 300);
                a2.append(t, t.iTelStrstr("@"));
                ByteArray callId = new ByteArray();
                message.getStrValueUptoSlashR("Call-ID: ", callId, 150);
                buildOkResponse(message);
            } else if (!isForeignCallId(message)) {
// we do not manage the call
// create OK response
                ByteArray a1 = new ByteArray(500), a2 = new ByteArray(100);
                message.getStrValueUptoSlashR("To:", a1, 300);
                ByteArray t = new ByteArray(300);
                a1.getStrValueUptoSlashR("<sip:", t, 300);
                a2.append(t, t.iTelStrstr("@"));
                ByteArray callId = new ByteArray();
                message.getStrValueUptoSlashR("Call-ID: ", callId, 150);
                buildOkResponse(message);
                return;
            }
        } else if (message.startsWith("CANCEL sip:")) {
            if (!isOtherCall(message)) {
// we got a cancel;reject with 487
                sendOkResponse(message);
                responseBuffer.reset();
                ByteArray headerValue = new ByteArray(150);
                responseBuffer.append("SIP/2.0 487 Request Terminated\r\n");
                message.getStrUptoSlashR(new ByteArray("Via:"), headerValue, 150);
                responseBuffer.append(headerValue).append("\r\n");
                headerValue.reset();
                if (!routeHeader.isEmpty()) {
                    responseBuffer.append("Route: ");
                    responseBuffer.append(routeHeader).append("\r\n");
                }
                message.getStrUptoSlashR(new ByteArray("From:"), headerValue, 150);
                responseBuffer.append(headerValue).append("\r\n");
                headerValue.reset();
                message.getStrUptoSlashR(new ByteArray("To:"), headerValue, 150);
                responseBuffer.append(headerValue).append("\r\n");
                headerValue.reset();
                message.getStrUptoSlashR(new ByteArray("Call-ID:"), headerValue, 150);
                if (headerValue.isEmpty()) {
                    message.getStrUptoSlashR(new ByteArray("Call-Id:"), headerValue, 150);
                }
                responseBuffer.append(headerValue).append("\r\n");
                headerValue.reset();
                message.getStrUptoSlashR(new ByteArray("Max-Forwards:"), headerValue, 150);
                if (!headerValue.isEmpty()) {
                    responseBuffer.append(headerValue).append("\r\n");
                }
                headerValue.reset();
                responseBuffer.append("CSeq: ");
                responseBuffer.append(cseq);
                responseBuffer.append(" INVITE\r\n");
                responseBuffer.append("Content-Length: 0\r\n\r\n");
                sendDefault(socket);
                resetCall();
            }
        } else if (statusCode == 423) {
            if (headerBuffer.iTelStrstr("REGISTER") >= 0) {
                parseExpires(message);
                registrationThread.wakeUp();
            }
        }
    }

    // Extracts balance and currency from a billing server's response and reports them.
    private void parseBalance(ByteArray input) {
        int logicalLength = 0;
        balanceBuffer.reset();
        currencyBuffer.reset();
        billingHeader.reset();
        boolean balanceFoundLocal = false;
        if (input.getStrValueUptoSlashR(new ByteArray("iTelSwitchPlus:"), billingHeader, 256)) {
            balanceFoundLocal = true;
            if (billingHeader.getStrValueUptoSlashR("Total-Limit=", balanceBuffer, 256)) {
                for (logicalLength = 0; logicalLength < balanceBuffer.length; ++logicalLength) {
                    if (balanceBuffer.getCharacterAt(logicalLength) == ' ') {
                        balanceBuffer.length = logicalLength;
                        break;
                    }
                }
            }
            billingHeader.getStrValueUptoSlashR("Currency=", currencyBuffer, 256);
            Log.i("jdoe", "the balance is " + billingHeader.toString());
            balanceFound = true;
        }
        else if (input.getStrValueUptoSlashR("PortaBilling:", billingHeader, 256)) {
            balanceFoundLocal = true;
            if (billingHeader.getStrValueUptoSlashR("available-funds:", balanceBuffer, 256)) {
                for (logicalLength = 0; logicalLength < balanceBuffer.length; ++logicalLength) {
                    if (balanceBuffer.getCharacterAt(logicalLength) == ' ') {
                        balanceBuffer.length = logicalLength;
                        break;
                    }
                }
            }
            billingHeader.getStrValueUptoSlashR("Currency=", currencyBuffer, 256);
        }
        else if (input.getStrValueUptoSlashR("Server: VoizBridge Agent", billingHeader, 256)) {
            balanceFoundLocal = true;
            if (billingHeader.getStrValueUptoSlashR("Balance:", balanceBuffer, 256)) {
                for (logicalLength = 0; logicalLength < balanceBuffer.length; ++logicalLength) {
                    if (balanceBuffer.getCharacterAt(logicalLength) == ' ') {
                        balanceBuffer.length = logicalLength;
                        break;
                    }
                }
            }
            billingHeader.getStrValueUptoSlashR("Currency=", currencyBuffer, 256);
        }
        if (balanceBuffer.length == 0 && input.getStrValueUptoSlashR("Balance:", balanceBuffer, 256)) {
            balanceFoundLocal = true;
            for (logicalLength = 0; logicalLength < balanceBuffer.length; ++logicalLength) {
                if (balanceBuffer.getCharacterAt(logicalLength) == ' ') {
                    balanceBuffer.length = logicalLength;
                    break;
                }
            }
        }
        if (currencyBuffer.length == 0 && balanceFoundLocal) {
            input.getStrValueUptoSlashR("Currency:", currencyBuffer, 256);
        }
        final boolean showBalance = balanceBuffer.length != 0 && balanceFoundLocal;
        SIPProvider.balance = balanceBuffer.toString();
        SIPProvider.currency = currencyBuffer.toString();
        if (showBalance) {
            billingHeader.reset();
            billingHeader.append(dialerService.getStatusText(21)).append(balanceBuffer);
            if (currencyBuffer.length != 0) {
                billingHeader.append(' ').append(currencyBuffer);
            }
            this.reportBalance(billingHeader);
        }
        if (SIPProvider.previousBalance != null && SIPProvider.previousBalance.length() != 0) {
            try {
                SIPProvider.balanceChange = Float.toString(Float.parseFloat(SIPProvider.balance) - Float.parseFloat(SIPProvider.previousBalance));
            }
            catch (NumberFormatException e) {
                Log.e("SIPProvider", e.getMessage());
            }
            SIPProvider.previousBalance = "";
        }
    }

    private void parseSdp(ByteArray data) {
        int i = 0;
        if (data.iTelStrstr("c=IN IP4 ") != -1) {
            this.callType = 0;
            remoteHost.reset();
            data.getStrValueUptoSlashR("c=IN IP4 ", remoteHost, 16);
            ByteArray buf = new ByteArray(150);
            data.getStrValueUptoSlashR("m=audio ", buf, 149);
            final int lastPort = audioPort;
            audioPort = 0;
            for (i = 0; i < buf.length && buf.charAt(i) >= '0' && buf.charAt(i) <= '9'; ++i) {
                audioPort = audioPort * 10 + buf.charAt(i) - 48;
            }
            if (audioPort != lastPort) {
                remoteAudioAddress = new InetSocketAddress(remoteHost.toString(), audioPort);
                mediaStream.onRemoteAddressChanged();
            }
            if (data.iTelStrstr("a=rtpmap:96 telephone-event/8000") != -1) {
                dtmfPayloadType = 96;
            }
            else {
                dtmfPayloadType = 101;
            }
            if (SIPProvider.stunInfo.enableSocialBypass == 1 && data.iTelStrstr("MEDIA_IP ") != -1) {
                SIPProvider.mediaAddresses.clear();
                final ByteArray tmpData = data.readOnlyCopy();
                SIPProvider.mediaAddresses.add(remoteAudioAddress);
                this.lineBuffer.reset();
                tmpData.forward(tmpData.iTelStrstr(new ByteArray("MEDIA_IP ")));
                while (tmpData.getStrUptoSlashR(new ByteArray("MEDIA_IP "), this.lineBuffer, 150)) {
                    tmpData.forward(this.lineBuffer.length);
                    this.lineBuffer.forward(9);
                    final String[] Token = this.lineBuffer.toString().split(":");
                    SIPProvider.mediaAddresses.add(new InetSocketAddress(Token[0], Integer.parseInt(Token[1])));
                    this.lineBuffer.reset();
                }
            }
            if (SIPProvider.stunInfo.enableSocialBypass == 1 && data.iTelStrstr("INCOMING_MEDIA ") != -1) {
                SIPProvider.incomingMediaAddresses.clear();
                final ByteArray tmpData = data.readOnlyCopy();
                Log.d("md1", "Got multiple incoming media ip");
                this.lineBuffer.reset();
                tmpData.forward(tmpData.iTelStrstr(new ByteArray("INCOMING_MEDIA ")));
                while (tmpData.getStrUptoSlashR(new ByteArray("INCOMING_MEDIA "), this.lineBuffer, 150)) {
                    tmpData.forward(this.lineBuffer.length);
                    this.lineBuffer.forward(15);
                    final String[] Token = this.lineBuffer.toString().split(":");
                    SIPProvider.incomingMediaAddresses.add(new InetSocketAddress(Token[0], Integer.parseInt(Token[1])));
                    this.lineBuffer.reset();
                }
                if (SIPProvider.incomingMediaAddresses.size() > 0) {
                    audioSession.setSocialBypass(true);
                }
            }
            if (CodecSupport.configured) {
                final ByteArray videoBuf = new ByteArray(500);
                if (data.getStrValueUptoSlashR("m=video ", videoBuf, 499)) {
                    this.callType = 1;
                    final int lastVideoPort = videoPort;
                    videoPort = 0;
                    for (i = 0; i < videoBuf.length && videoBuf.charAt(i) >= '0' && videoBuf.charAt(i) <= '9'; ++i) {
                        videoPort = videoPort * 10 + videoBuf.charAt(i) - 48;
                    }
                    if (videoPort != lastVideoPort) {
                        videoAddress = new InetSocketAddress(remoteHost.toString(), videoPort);
                        Log.d("SIPProvider", "Video Address : " + SIPProvider.videoAddress.toString());
                        try {
                            if (SIPProvider.videoSocket == null) {
                                SIPProvider.videoSocket = new DatagramSocket(localVideoPort);
                            }
                        }
                        catch (SocketException e) {
                            e.printStackTrace();
                        }
                    }
                    final ByteArray videoCodecBuf = new ByteArray(500);
                    if (data.getStrValueUptoSlashR("h264/90000", videoCodecBuf, 499)) {
                        SIPProvider.videoCodec = 264;
                    }
                    else if (data.getStrValueUptoSlashR("h263-1998/90000", videoCodecBuf, 499)) {
                        SIPProvider.videoCodec = 2631998;
                    }
                    else if (data.getStrValueUptoSlashR("h263/90000", videoCodecBuf, 499)) {
                        SIPProvider.videoCodec = 263;
                    }
                }
            }
        }
    }

    // Strips the transport header/footer and undoes the XOR or additive key encoding.
    private static void decodePacket(final ByteArray data) {
        if (SIPProvider.stunInfo.useXorEncoding) {
            for (int i = SIPProvider.stunInfo.getHeaderLength(); i < data.length; ++i) {
                data.arr[i] ^= data.arr[i % SIPProvider.stunInfo.getHeaderLength()];
            }
            for (int i = SIPProvider.stunInfo.getHeaderLength(); i < data.length; ++i) {
                data.arr[i - SIPProvider.stunInfo.getHeaderLength()] = data.arr[i];
            }
            data.length -= SIPProvider.stunInfo.getHeaderLength();
        }
        else {
            if (SIPProvider.stunInfo.getFooterLength() > 0) {
                data.length -= SIPProvider.stunInfo.getFooterLength();
            }
            data.forward(SIPProvider.stunInfo.getHeaderLength());
            if (SIPProvider.stunInfo.keys != null) {
                final byte[] key = SIPProvider.stunInfo.keys.arr;
                final int keyLen = SIPProvider.stunInfo.keys.length;
                for (int i = 0; i < data.length; ++i) {
                    int n2 = (data.arr[data.offset + i] & 0xFF) - key[i % keyLen];
                    if (n2 >= 0) {
                        data.arr[data.offset + i] = (byte)n2;
                    }
                    else {
                        data.arr[data.offset + i] = (byte)(n2 + 256);
                    }
                }
            }
        }
    }

    // The reply is a 2-byte status followed by type/length/value fields; type 258 holds the recipient.
    private void handleSmsReply(ByteArray data) {
        if (data.equals(lastSmsReply) || pendingSmsCount == 0) {
            return;
        }
        lastSmsReply.copy(data);
        --pendingSmsCount;
        if (data.length < 2) {
            return;
        }
        final int status = (data.charAt(0) & 0xFF) << 8 | (data.charAt(1) & 0xFF);
        int i = 2;
        String toNum = "";
        while (i < data.length) {
            final int Type = (data.charAt(i++) & 0xFF) << 8 | (data.charAt(i++) & 0xFF);
            int Len = (data.charAt(i++) & 0xFF) << 8 | (data.charAt(i++) & 0xFF);
            final String str = new String(data.arr, data.offset + i, Len);
            i += Len;
            if (Type == 1027 || Type != 258) continue;
            toNum = str;
        }
        String statusText = "";
        switch (status) {
            case 1025: {
                statusText = statusText + "SMS Successfully sent";
                this.pendingSms.status = 0;
                this.pendingSms.recipient = toNum;
                database.saveMessage(this.pendingSms);
                break;
            }
            case 1026: {
                statusText = statusText + "SMS Could not be sent";
                this.pendingSms.status = 1;
                this.pendingSms.recipient = toNum;
                database.saveMessage(this.pendingSms);
                break;
            }
        }
        if (toNum.length() > 0) {
            statusText = statusText + " to " + toNum;
        }
        dialerService.postCallStatus(statusText);
    }

    private void handleRateInfo(ByteArray data) {
        this.headerBuffer.reset();
        data.getStrUptoSpace(this.rateBuffer, this.headerBuffer, 19);
        if (this.headerBuffer.length > 0) {
            this.headerBuffer.forward(5);
            this.dialerService.showRateDuration(this.headerBuffer.toString());
        }
    }

    private PacketEnvelope parseMediaTransfer(ByteArray data) {
        int i = 0;
        if (data.iTelStrstr(SipConstants.MEDIA_TRANSFER_IP) == -1) {
            return null;
        }
        final PacketEnvelope packet = new PacketEnvelope(this);
        packet.host = new ByteArray();
        packet.port = 0;
        data.getStrValueUptoSlashR(SipConstants.MEDIA_TRANSFER_IP, packet.host, 16);
        final ByteArray p = new ByteArray(150);
        data.getStrValueUptoSlashR(SipConstants.MEDIA_TRANSFER_PORT, p, 149);
        for (i = 0; i < p.length && p.charAt(i) >= '0' && p.charAt(i) <= '9'; ++i) {
            packet.port = packet.port * 10 + p.charAt(i) - 48;
        }
        packet.address = new InetSocketAddress(packet.host.toString(), packet.port);
        Log.i("rroe", "Media transfer address: " + packet.address.toString() + " port: " + packet.port);
        return packet;
    }

    private boolean isCallIdAllowed(ByteArray data) {
        final ByteArray callId = new ByteArray();
        data.getStrValueUptoSlashR("Call-ID: ", callId, 150);
        return !fileReceiveManager.hasReceiver(callId.toString());
    }

    private boolean isForeignCallId(ByteArray data) {
        final ByteArray callId = new ByteArray();
        data.getStrValueUptoSlashR("Call-ID: ", callId, 150);
        return callId.iTelStrstr(fileSendQueue.getActiveCallId()) < 0;
    }

    private void buildOkResponse(ByteArray request) {
        this.responseBuffer.reset();
        this.lineBuffer.reset();
        this.responseBuffer.append("SIP/2.0 200 OK\r\n");
        final ByteArray tmpData = request.readOnlyCopy();
        tmpData.forward(request.iTelStrstr(SipConstants.VIA_HEADER));
        while (tmpData.getStrUptoSlashR(SipConstants.VIA_HEADER, this.lineBuffer, 150)) {
            this.responseBuffer.append(this.lineBuffer).append("\r\n");
            tmpData.forward(this.lineBuffer.length);
            this.lineBuffer.reset();
        }
        if (!this.routeHeader.isEmpty()) {
            this.responseBuffer.append(SipConstants.ROUTE_HEADER).append(this.routeHeader).append("\r\n");
        }
        request.getStrUptoSlashR(SipConstants.FROM_HEADER, this.lineBuffer, 150);
        this.responseBuffer.append(this.lineBuffer).append("\r\n");
        this.lineBuffer.reset();
        request.getStrUptoSlashR(SipConstants.TO_HEADER, this.lineBuffer, 150);
        this.responseBuffer.append(this.lineBuffer);
        if (this.lineBuffer.iTelStrstr(SipConstants.TAG_PARAM) < 0) {
            this.responseBuffer.append(";tag=");
            this.responseBuffer.append(this.remoteTag);
        }
        this.lineBuffer.reset();
        this.responseBuffer.append("\r\n");
        request.getStrUptoSlashR(SipConstants.CALL_ID_HEADER, this.lineBuffer, 150);
        if (this.lineBuffer.isEmpty()) {
            request.getStrUptoSlashR(SipConstants.CALL_ID_HEADER_ALT, this.lineBuffer, 150);
        }
        this.responseBuffer.append(this.lineBuffer).append("\r\n");
        this.lineBuffer.reset();
        this.responseBuffer.append("Contact: ");
        this.responseBuffer.append(this.displayName);
        this.responseBuffer.append(SipConstants.SIP_URI_WITH_SPACE);
        this.responseBuffer.append(this.userName);
        this.responseBuffer.append('@');
        this.responseBuffer.append(this.localHost);
        this.responseBuffer.append(SipConstants.COLON);
        this.responseBuffer.append(this.localPort);
        this.responseBuffer.append('>').append("\r\n");
        request.getStrUptoSlashR(SipConstants.MAX_FORWARDS_HEADER, this.lineBuffer, 150);
        if (!this.lineBuffer.isEmpty()) {
            this.responseBuffer.append(this.lineBuffer).append("\r\n");
        }
        this.lineBuffer.reset();
        request.getStrUptoSlashR(SipConstants.CSEQ_HEADER, this.lineBuffer, 150);
        this.responseBuffer.append(this.lineBuffer).append("\r\n");
        this.lineBuffer.reset();
        if (request.startsWith(SipConstants.INVITE_METHOD.arr)) {
            this.responseBuffer.append("Content-Type: application/sdp\r\nContent-Length: ");
            final ByteArray data = new ByteArray(2000);
            this.buildSdp(data, null);
            this.responseBuffer.append(data.length).append("\r\n\r\n");
            this.responseBuffer.append(data);
        }
        else {
            this.responseBuffer.append("Content-Length: 0\r\n\r\n");
        }
        this.responseBuffer.append("\r\n");
        this.sendDefault(socket);
    }

    public static int getVideoCodec() {
        return videoCodec;
    }

    // Packet: 2-byte command, 2-byte payload length, then type/length/value fields for account, user and password.
    public void sendBalanceQuery() {
        if (SIPProvider.stunInfo.balanceServerPort == 0) {
            return;
        }
        this.requestPacket.reset();
        this.requestPacket.appendByte(2);
        this.requestPacket.appendByte(1);
        this.requestPacket.appendByte(0).append(0);
        this.requestPacket.appendByte(1);
        this.requestPacket.appendByte(4);
        this.requestPacket.appendByte(this.accountId.length >> 8 & 0xFF);
        this.requestPacket.appendByte(this.accountId.length & 0xFF);
        this.requestPacket.append(this.accountId);
        this.requestPacket.appendByte(1);
        this.requestPacket.appendByte(5);
        this.requestPacket.appendByte(this.userName.length >> 8 & 0xFF);
        this.requestPacket.appendByte(this.userName.length & 0xFF);
        this.requestPacket.append(this.userName);
        this.requestPacket.appendByte(1);
        this.requestPacket.appendByte(6);
        this.requestPacket.appendByte(this.password.length >> 8 & 0xFF);
        this.requestPacket.appendByte(this.password.length & 0xFF);
        this.requestPacket.append(this.password);
        this.requestPacket.arr[2] = (byte)(this.requestPacket.length - 4 >> 8 & 0xFF);
        this.requestPacket.arr[3] = (byte)(this.requestPacket.length - 4 & 0xFF);
        this.sendEncrypted(socket, this.requestPacket, balanceServerAddress);
    }

    private void buildByeMessage() {
        this.responseBuffer.reset();
        ByteArray routeSet = new ByteArray(200);
        if (!this.contactUri.isEmpty()) {
            if (this.contactUri.endCharacter() == 62) {
                --this.contactUri.length;
            }

            this.responseBuffer.append("BYE sip:");
            this.responseBuffer.append(this.contactUri);
        } else {
            this.responseBuffer.append("BYE sip:");
            this.responseBuffer.append(this.calledNumber);
            this.responseBuffer.append('@');
            appendServerAddress(this.responseBuffer);
        }

        if (!this.routeHeader.isEmpty()) {
            ByteArray firstRoute = this.routeHeader.readOnlyCopy();

            int uriEnd;
            for (uriEnd = 0; !firstRoute.isEmpty(); firstRoute.increment()) {
                if (firstRoute.startCharacter() == 60) {
                    firstRoute.increment();
                    break;
                }
            }

            while (firstRoute.getCharacterAt(uriEnd) != 0 && firstRoute.getCharacterAt(uriEnd) != 62) {
                ++uriEnd;
            }

            boolean looseRouting = false;

            for (int index = 0; index < uriEnd - 2; ++index) {
                if (firstRoute.getCharacterAt(index) == 59 && firstRoute.getCharacterAt(index + 1) == 108 && firstRoute.getCharacterAt(index + 2) == 114) {
                    looseRouting = true;
                    break;
                }
            }

            // Without ";lr" the first route becomes the request URI and the remote target ends the route set
            if (!looseRouting) {
                this.responseBuffer.reset();
                this.responseBuffer.append("BYE sip:");
                this.responseBuffer.append(firstRoute, uriEnd);

                int remaining;
                for (remaining = 0; firstRoute.getCharacterAt(uriEnd + 1 + remaining) != 0; ++remaining) {
                    routeSet.appendByte(firstRoute.getCharacterAt(uriEnd + 1 + remaining));
                }

                if (remaining == 0) {
                    routeSet.append('<');
                } else {
                    routeSet.append(",<");
                }

                if (!this.contactUri.isEmpty()) {
                    routeSet.append("sip:");
                    routeSet.append(this.contactUri);
                } else {
                    routeSet.append(this.calledNumber);
                    routeSet.append('@');
                    appendServerAddress(routeSet);
                }

                routeSet.append('>');
            }
        }

        this.responseBuffer.append(" SIP/2.0\r\nVia: SIP/2.0/UDP ");
        this.responseBuffer.append(this.localHost);
        this.responseBuffer.append(':');
        this.responseBuffer.append(this.localPort);
        this.responseBuffer.append(";branch=z9hG4bK21400").append((DeviceUtils.randomId() % 1000) + "").append("\r\n");
        if (this.incomingInvite != null && !this.incomingInvite.isEmpty()) {
            ByteArray header = new ByteArray(200);
            this.incomingInvite.getStrValueUptoSlashR(new ByteArray("To:"), header, 199);
            this.responseBuffer.append("From:");
            this.responseBuffer.append(header);
            this.responseBuffer.append(";tag=");
            this.responseBuffer.append(this.remoteTag).append("\r\n");
            header.reset();
            this.incomingInvite.getStrValueUptoSlashR(new ByteArray("From:"), header, 199);
            this.responseBuffer.append("To:");
            this.responseBuffer.append(header).append("\r\n");
        } else {
            this.responseBuffer.append("From: ");
            this.responseBuffer.append(this.displayName);
            this.responseBuffer.append(" <sip:");
            this.responseBuffer.append(this.userName);
            this.responseBuffer.append('@');
            appendServerAddress(this.responseBuffer);
            this.responseBuffer.append(">;tag=");
            this.responseBuffer.append(this.localTag);
            this.responseBuffer.append("\r\nTo: <sip:");
            this.responseBuffer.append(this.calledNumber);
            this.responseBuffer.append('@');
            appendServerAddress(this.responseBuffer);
            this.responseBuffer.append(">;tag=");
            this.responseBuffer.append(this.remoteTag).append("\r\n");
        }

        this.responseBuffer.append("Call-ID: ");
        if (!this.callId.isEmpty()) {
            this.responseBuffer.append(this.callId).append("\r\n");
        } else {
            this.callId.reset();
            this.callId.append(this.callIdSeed + this.userName.toString() + System.currentTimeMillis());
            this.responseBuffer.append(this.callId).append("\r\n");
        }

        this.responseBuffer.append("CSeq: ");
        this.responseBuffer.append(this.cseq + 1);
        this.responseBuffer.append(" BYE\r\nMax-Forwards: 70").append("\r\n");
        if (!this.routeHeader.isEmpty()) {
            if (!routeSet.isEmpty()) {
                this.responseBuffer.append("Route: ");
                this.responseBuffer.append(routeSet).append("\r\n");
            } else {
                this.responseBuffer.append("Route: ");
                this.responseBuffer.append(this.routeHeader).append("\r\n");
            }
        }

        if (this.byeAuthPending && (this.byeStatusCode == 401 || this.byeStatusCode == 407)) {
            this.ha1Input.reset();
            this.ha2Input.reset();
            this.ha1.reset();
            this.ha2.reset();
            this.digestInput.reset();
            this.digestResponse.reset();
            this.ha1Input.append(this.userName);
            this.ha1Input.append(':');
            this.ha1Input.append(this.callRealm);
            this.ha1Input.append(':');
            this.ha1Input.append(this.password);
            this.ha2Input.append("BYE:sip:");
            appendServerAddress(this.ha2Input);
            com.elvalio.itelmobiledialer.util.ByteArrayUtil.md5Hex(this.ha1, this.ha1Input);
            com.elvalio.itelmobiledialer.util.ByteArrayUtil.md5Hex(this.ha2, this.ha2Input);
            this.digestInput.append(this.ha1);
            this.digestInput.append(':');
            this.digestInput.append(this.callNonce);
            this.digestInput.append(':');
            if (!this.callQop.isEmpty()) {
                ++this.nonceCount;
                this.digestInput.append(String.format("%08x", this.nonceCount));
                this.digestInput.append(':');
                this.digestInput.append(this.cnonce);
                this.digestInput.append(":");
                this.digestInput.append(this.callQop);
                this.digestInput.append(":");
            }

            this.digestInput.append(this.ha2);
            com.elvalio.itelmobiledialer.util.ByteArrayUtil.md5Hex(this.digestResponse, this.digestInput);
            if (this.byeStatusCode == 407) {
                this.responseBuffer.append("Proxy-Authorization: Digest username=\"");
            } else if (this.byeStatusCode == 401) {
                this.responseBuffer.append("Authorization: Digest username=\"");
            }

            this.responseBuffer.append(this.userName);
            this.responseBuffer.append("\", realm=\"");
            this.responseBuffer.append(this.callRealm);
            this.responseBuffer.append("\", nonce=\"");
            this.responseBuffer.append(this.callNonce);
            this.responseBuffer.append("\", uri=\"sip:");
            appendServerAddress(this.responseBuffer);
            this.responseBuffer.append("\", response=\"");
            this.responseBuffer.append(this.digestResponse);
            this.responseBuffer.append("\", algorithm=MD5");
            if (!this.callQop.isEmpty()) {
                this.responseBuffer.append(", cnonce=\"").append(this.cnonce).append('"');
            }

            if (!this.callOpaque.isEmpty()) {
                this.responseBuffer.append(", opaque=\"").append(this.callOpaque).append('"');
            }

            if (!this.callQop.isEmpty()) {
                this.responseBuffer.append(", qop=").append(this.callQop).append(String.format(", nc=%08x", this.nonceCount));
            }

            this.responseBuffer.append("\r\n");
            this.byeAuthPending = false;
        }

        this.responseBuffer.append("\r\n");

        if (stunInfo.byteSaver > 0) {
            this.responseBuffer.append("SEND_RTP_LEN:");
            this.responseBuffer.append(this.sendRtpLen);
            this.responseBuffer.append("RCV_RTP_LEN:");
            this.responseBuffer.append(this.rcvRtpLen);
            this.responseBuffer.append("\r\n");
            Log.i("SIPProvider", "bye msg rcv_rtp_len: " + rcvRtpLen + " send_rtp_len: " + sendRtpLen);
        }
        this.retransmissionThread.pushMessage(this.responseBuffer, InCallRetransmissionThread.State.DISCONNECT);
    }

    public final void register(int expires) {
        if (this.dialerService != null && stunInfo != null) {
            try {
                if (stunInfo.useXorEncoding) {
                    this.switchAddress = new InetSocketAddress(this.switchAddress.getAddress(),  (stunInfo.SWITCH_PORT + 2 + (DeviceUtils.randomId() % 20)));
                    Log.i("SIPProvider", " sending invite to switch port " + this.switchAddress.getPort());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (this.switchAddress == null) {
                    if (stunInfo.useXorEncoding) {
                        if (stunInfo.switchIPInt != 0) {
                            this.switchAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.switchIPInt), (stunInfo.SWITCH_PORT + 2 + (DeviceUtils.randomId() % 20)));
                        } else if (stunInfo.outboundServerIP != 0) {
                            this.switchAddress = new InetSocketAddress(DeviceUtils.intToIpString(stunInfo.outboundServerIP), stunInfo.outboundServerPort);
                        }
                    }
                }
            }

            if (stunInfo.enableSocialBypass == 1) {
                this.openSocket(1);
            }

            this.expires = expires;
            if (this.expires > 0) {
                ++this.retryAttempts;
                if (stunInfo.byteSaver == 2 && this.retryAttempts > 10 && !callActive) {
                    this.dialerService.updateRegistrationImage(false);
                    this.dialerService.updateDisplayStatus(this.dialerService.getStatusText(2));
                    registered = false;
                    this.retryAttempts = 0;
                    this.resumeKeepAlive();
                    stunInfo.reset();
                    this.refreshEndpoints();
                    this.startStunSender();
                    synchronized (this.waitLock) {
                        try {
                            // the provisioning answer may have come (and notified) before this wait
                            if (stunInfo.isSwitchIpIntAndPortInvalid()) {
                                this.waitLock.wait();
                            }
                        } catch (InterruptedException ignored) {
                        }
                    }

                    this.pauseKeepAlive();
                    return;
                }

                if (!registered) {
                    this.dialerService.updateDisplayStatus(this.dialerService.getStatusText(1));
                } else if (this.retryAttempts > 5) {
                    this.dialerService.updateRegistrationImage(false);
                    this.dialerService.updateDisplayStatus(this.dialerService.getStatusText(2));
                    registered = false;
                }
            }

            ++this.registerCSeq;
            if (stunInfo.byteSaver == 2) {
                this.requestPacket.reset();
                this.requestPacket.append("REG2U=").append(this.userName).append("\r\n");
                if (!registered) {
                    this.requestPacket.append("C=").append(this.displayName).append("\r\nP=").append(this.password).append("\r\nO=").append(this.accountId).append("\r\n").append("ANDROID\r\n");
                    if (!this.imei.isEmpty()) {
                        this.requestPacket.append("IMEI=").append(this.imei).append("\r\n");
                    }

                    this.requestPacket.append("V=").append(com.elvalio.itelmobiledialer.util.AppInfo.versionName).append("\r\n");
                    if (stunInfo.IM) {
                        String pushToken = this.dialerService.getGcmRegistrationId();
                        if (pushToken.length() != 0) {
                            this.requestPacket.append("PID=FT;ANDRD;");
                            this.requestPacket.append(pushToken).append("\r\n");
                        }
                    }
                }

                if (stunInfo.enableSocialBypass == 1) {
                    this.requestPacket.append("SOCIAL\r\n");
                }

                if (this.expires == 0) {
                    this.requestPacket.append("EXP=0");
                }

                this.sendBuffer(this.socket, this.requestPacket);
            } else {
                this.requestPacket.reset();
                if (!this.hasAuthChallenge) {
                    this.fromTag.copy("111".getBytes());
                    appendRandomDigits(this.fromTag);
                }

                this.requestPacket.append("REGISTER sip:");
                appendServerAddress(this.requestPacket);
                this.requestPacket.append(" SIP/2.0").append("\r\n");
                this.requestPacket.append("Via: SIP/2.0/UDP ");
                this.requestPacket.append(this.localHost);
                this.requestPacket.append(':');
                this.requestPacket.append(this.localPort);
                this.requestPacket.append(";rport;branch=z9hG4bK21");
                appendRandomDigits(this.requestPacket);
                this.requestPacket.append("\r\n");
                this.requestPacket.append("From: ");
                this.requestPacket.append(this.displayName);
                this.requestPacket.append(" <sip:");
                this.requestPacket.append(this.userName);
                this.requestPacket.append('@');
                appendServerAddress(this.requestPacket);
                this.requestPacket.append(">;tag=");
                this.requestPacket.append(this.fromTag).append("\r\n");
                this.requestPacket.append("To: <sip:");
                this.requestPacket.append(this.userName);
                this.requestPacket.append('@');
                appendServerAddress(this.requestPacket);
                this.requestPacket.append(">\r\nCall-ID: ");
                this.requestPacket.append(this.callIdSuffix);
                this.requestPacket.append('@');
                this.requestPacket.append(this.localHost).append("\r\n");
                this.requestPacket.append("CSeq: ");
                this.requestPacket.append(this.registerCSeq);
                this.requestPacket.append(" REGISTER\r\nContact: ");
                this.requestPacket.append(this.displayName);
                this.requestPacket.append(" <sip:");
                this.requestPacket.append(this.userName);
                this.requestPacket.append('@');
                this.requestPacket.append(this.localHost);
                this.requestPacket.append(':');
                this.requestPacket.append(this.localPort);
                this.requestPacket.append(">;expires=");
                this.requestPacket.append(expires).append("\r\n");
                if (expires == 0) {
                    this.requestPacket.append("Expires: 0\r\n");
                }

                if (this.hasAuthChallenge && (this.registerStatusCode == 401 || this.registerStatusCode == 407)) {
                    this.ha1Input.reset();
                    this.ha2Input.reset();
                    this.ha1.reset();
                    this.ha2.reset();
                    this.digestInput.reset();
                    this.digestResponse.reset();
                    this.ha1Input.append(this.userName);
                    this.ha1Input.append(':');
                    this.ha1Input.append(this.registerRealm);
                    this.ha1Input.append(':');
                    this.ha1Input.append(this.password);
                    this.ha2Input.append("REGISTER:sip:");
                    appendServerAddress(this.ha2Input);
                    com.elvalio.itelmobiledialer.util.ByteArrayUtil.md5Hex(this.ha1, this.ha1Input);
                    com.elvalio.itelmobiledialer.util.ByteArrayUtil.md5Hex(this.ha2, this.ha2Input);
                    this.digestInput.append(this.ha1);
                    this.digestInput.append(':');
                    this.digestInput.append(this.registerNonce);
                    this.digestInput.append(':');
                    if (!this.registerQop.isEmpty()) {
                        ++this.registerNcCounter;
                        this.digestInput.append(String.format("%08x", this.registerNcCounter));
                        this.digestInput.append(':');
                        this.digestInput.append(this.cnonce);
                        this.digestInput.append(":");
                        this.digestInput.append(this.registerQop);
                        this.digestInput.append(":");
                    }

                    this.digestInput.append(this.ha2);
                    com.elvalio.itelmobiledialer.util.ByteArrayUtil.md5Hex(this.digestResponse, this.digestInput);
                    if (this.registerStatusCode == 407) {
                        this.requestPacket.append("Proxy-Authorization: Digest username=\"");
                    } else if (this.registerStatusCode == 401) {
                        this.requestPacket.append("Authorization: Digest username=\"");
                    }

                    this.requestPacket.append(this.userName);
                    this.requestPacket.append("\", realm=\"");
                    this.requestPacket.append(this.registerRealm);
                    this.requestPacket.append("\", nonce=\"");
                    this.requestPacket.append(this.registerNonce);
                    this.requestPacket.append("\", uri=\"sip:");
                    appendServerAddress(this.requestPacket);
                    this.requestPacket.append("\", response=\"");
                    this.requestPacket.append(this.digestResponse);
                    this.requestPacket.append("\", algorithm=MD5");
                    if (!this.registerQop.isEmpty()) {
                        this.requestPacket.append(", cnonce=\"").append(this.cnonce).append('"');
                    }

                    if (!this.registerOpaque.isEmpty()) {
                        this.requestPacket.append(", opaque=\"").append(this.registerOpaque).append('"');
                    }

                    if (!this.registerQop.isEmpty()) {
                        this.requestPacket.append(", qop=");
                        this.requestPacket.append(this.registerQop);
                        this.requestPacket.append(String.format(", nc=%08x", this.registerNcCounter));
                    }

                    this.requestPacket.append("\r\n");
                }

                this.requestPacket.append("User-Agent: ").append(this.userAgent).append("\r\n");
                if (stunInfo.IM && !registered) {
                    String pushToken = this.dialerService.getGcmRegistrationId();
                    if (pushToken.length() != 0) {
                        this.requestPacket.append("X-iTelPushNotification:FT;ANDRD;");
                        this.requestPacket.append(pushToken).append("\r\n");
                    }
                }

                this.requestPacket.append("Max-Forwards: 70\r\nContent-Length: 0\r\n\r\n");
                if (stunInfo != null && stunInfo.allowIMEISend && !this.imei.isEmpty()) {
                    this.requestPacket.append("IMEI=");
                    this.requestPacket.append(this.imei);
                }

                this.sendBuffer(this.socket, this.requestPacket);
            }
        }
    }

    public final void sendSignupPacket(int sipAuthType, String verifiedCode) {
        try {
            byte[] buffer = new byte[100];
            byte[] bufferOpCode;
            byte[] bufferUsername;
            int position = 0;

            if (sipAuthType == 100) {
                position = 4;
                bufferOpCode = dialerService.getOpCode().getBytes();
                bufferUsername = dialerService.getUsername().getBytes();

                Log.d("Signup", "buildPacketForSignUp");
                buffer[0] = 0;
                buffer[1] = 1;
                if (stunInfo.signupNumbers.size() > 0) {
                    signupNumbersPresent = true;
                    signupNumbersFound = true;
                }
                if (!signupNumbersPresent) {
                    buffer[position++] = 0;
                    buffer[position++] = 1;
                    buffer[position++] = 0;
                    buffer[position++] = (byte) bufferUsername.length;
                    for (byte aBufferUsername : bufferUsername) {
                        buffer[position++] = aBufferUsername;
                    }
                }

                buffer[position++] = 0;
                buffer[position++] = 4;
                buffer[position++] = 0;
                buffer[position++] = (byte) bufferOpCode.length;
                for (byte aBufferOpCode : bufferOpCode) {
                    buffer[position++] = aBufferOpCode;
                }

                if (signupNumbersFound || signupVerifyFlag) {
                    buffer[position++] = 0;
                    buffer[position++] = 7;
                    buffer[position++] = 0;
                    buffer[position++] = 1;
                    buffer[position++] = 1;
                }

                buffer[position++] = 0;
                buffer[position++] = 11;
                buffer[position++] = 0;
                buffer[position++] = 2;
                buffer[position++] = 56;
                buffer[position++] = 0;
                buffer[position++] = 0;
                buffer[position++] = 9;
                buffer[position++] = (byte) ((imei.length >> 8) & 0xff);
                buffer[position++] = (byte) (imei.length & 0xff);
                for (int i = 0; i < imei.length; i++) {
                    buffer[position++] = imei.getCharacterAt(i);
                }
                ByteArray version = new ByteArray(com.elvalio.itelmobiledialer.util.AppInfo.versionName);
                buffer[position++] = (byte) 0x90;
                buffer[position++] = (byte) 0x11;
                buffer[position++] = (byte) ((version.length >> 8) & 0xff);
                buffer[position++] = (byte) (version.length & 0xff);
                for (int i = 0; i < version.length; i++) {
                    buffer[position++] = version.getCharacterAt(i);
                }
                int payloadLength = position - 4;
                buffer[2] = (byte) ((payloadLength >> 8) & 0xff);
                buffer[3] = (byte) (payloadLength & 0xff);

            } else if (sipAuthType == 101) {
                bufferUsername = dialerService.getUsername().getBytes();
                verifiedCode.getBytes();

                Log.d("Signup", "buildPacketForRegistrationVerification");
                buffer[0] = 0;
                buffer[1] = 3;
                buffer[4] = 0;
                buffer[5] = 1;
                buffer[6] = 0;
                buffer[7] = (byte) bufferUsername.length;


                position = 8;
                for (byte aBufferUsername : bufferUsername) {
                    buffer[position++] = aBufferUsername;
                }

                if (!passwordNonce.isEmpty()) {
                    buffer[position++] = 0;
                    buffer[position++] = 5;
                    buffer[position++] = 0;
                    buffer[position++] = (byte) passwordNonce.length;
                    for (int i = 0; i < passwordNonce.length; i++) {
                        buffer[position++] = passwordNonce.getCharacterAt(i);
                    }

                    ByteArray digest = new ByteArray(100);
                    headerBuffer.reset();
                    headerBuffer.append(passwordNonce)
                            .append(dialerService.getUsername())
                            .append(verifiedCode);
                    ByteArrayUtil.md5Hex(digest, headerBuffer);

                    buffer[position++] = 0;
                    buffer[position++] = 6;
                    buffer[position++] = 0;
                    buffer[position++] = (byte) digest.length;

                    for (int i = 0; i < digest.length; i++) {
                        buffer[position++] = digest.getCharacterAt(i);
                    }
                }

                buffer[2] = (byte) (((position - 4) >> 8) & 0xff);
                buffer[3] = (byte) ((position - 4));

            } else if (sipAuthType == 102) {
                bufferUsername = dialerService.getUsername().getBytes();

                Log.d("Signup", "buildPacketForVoiceCall");
                buffer[0] = 0;
                buffer[1] = 2;
                buffer[2] = 0;
                buffer[3] = (byte) (bufferUsername.length + 4);

                position = 4;

                buffer[position++] = 0;
                buffer[position++] = 1;
                buffer[position++] = 0;
                buffer[position++] = (byte) bufferUsername.length;
                for (byte aBufferUsername : bufferUsername) {
                    buffer[position++] = aBufferUsername;
                }
            }
            if (autoSignupAddress != null) {
                DatagramPacket packet = new DatagramPacket(buffer, position);
                packet.setSocketAddress(autoSignupAddress);
                socket.send(packet);
            }
        } catch (Exception e) {
            System.out.println("error to send signup packet:" + e);
        }
    }

    public final void sendInstantMessage(Message message) {

        ByteArray msgBuffer = new ByteArray(1500);
        Message.MessageType msgType = message.getMsgType();
        Message.MessageStatus msgStatus = message.getMsgStatus();
        switch (msgType) {
            case IM_SEND:
                msgBuffer.append("MESSAGE sip:");
                msgBuffer.append(message.getUser());
                msgBuffer.append("@");
                appendServerAddress(msgBuffer);
                msgBuffer.append(" SIP/2.0\r\n");
                break;
            case IM_ACK_SEND:
                msgBuffer.append("ACK sip:");
                msgBuffer.append(message.getUser());
                msgBuffer.append("@");
                appendServerAddress(msgBuffer);
                msgBuffer.append(" SIP/2.0\r\n");
                break;
            case IM_GROUP_SUBSCRIBE_SEND:
                msgBuffer.append("SUBSCRIBE sip:");
                msgBuffer.append(message.getUser());
                msgBuffer.append("@");
                appendServerAddress(msgBuffer);
                msgBuffer.append(" SIP/2.0\r\n");
                break;
            case IM_GROUP_UPDATE_SEND:
                msgBuffer.append("UPDATE sip:");
                msgBuffer.append(message.getUser());
                msgBuffer.append("@");
                appendServerAddress(msgBuffer);
                msgBuffer.append(" SIP/2.0\r\n");
                break;
            case IM_GROUP_INFO_SEND:
                msgBuffer.append("INFO sip:");
                msgBuffer.append(message.getUser());
                msgBuffer.append("@");
                appendServerAddress(msgBuffer);
                msgBuffer.append(" SIP/2.0\r\n");
                break;
            case IM_RECEIVE:
            case IM_GROUP_SUBSCRIBE_RECV:
            case IM_GROUP_UPDATE_RECV:
                msgBuffer.append("SIP/2.0 200 OK\r\n");
                break;
        }


        msgBuffer.append("Via: SIP/2.0/UDP ");
        msgBuffer.append(localHost);
        msgBuffer.append(':');
        msgBuffer.append(localPort);
        msgBuffer.append(";rport;branch=");

        if (message.getBranch().length() == 0) {
            msgBuffer.append("z9hGad4bKWMS21584");
            appendRandomDigits(msgBuffer);
        } else {
            msgBuffer.append(message.getBranch());
        }
        msgBuffer.append("\r\n");

        msgBuffer.append("From: ");
        msgBuffer.append("<sip:");
        msgBuffer.append(message.getFromUser());
        msgBuffer.append("@");
        appendServerAddress(msgBuffer);
        msgBuffer.append(">;tag=");
        msgBuffer.append(message.getFromTag());
        msgBuffer.append("\r\n");

        msgBuffer.append("To: <sip:");
        switch (msgType) {
            case IM_SEND:
            case IM_GROUP_SUBSCRIBE_SEND:
            case IM_GROUP_UPDATE_SEND:
            case IM_GROUP_INFO_SEND:
                if (message.getGroupId().length() != 0)
                    msgBuffer.append(message.getGroupId());
                else
                    msgBuffer.append(message.getUser());
                break;
            default:
                msgBuffer.append(message.getUser());
                break;
        }
        msgBuffer.append("@");
        appendServerAddress(msgBuffer);
        msgBuffer.append(">");


        switch (msgType) {
            case IM_ACK_SEND:
            case IM_RECEIVE:
            case IM_GROUP_SUBSCRIBE_RECV:
            case IM_GROUP_UPDATE_RECV:
                if (message.getToTag().length() != 0) {
                    msgBuffer.append(";");
                    msgBuffer.append("tag=");
                    msgBuffer.append(message.getToTag());
                }
        }

        msgBuffer.append("\r\n");

        msgBuffer.append("Call-ID: ");
        msgBuffer.append(message.getCallID());
        msgBuffer.append("\r\n");

        msgBuffer.append("CSeq: ");
        msgBuffer.append(message.getSequenceNumber());



        switch (msgType) {
            case IM_SEND:
                msgBuffer.append(" MESSAGE\r\n");
                if (message.getGroupId().length() != 0) {
                    msgBuffer.append("Event: Group Chat\r\n");
                    msgBuffer.append("X-GroupID: ").append(message.getGroupId()).append("\r\n");
                }
                msgBuffer.append("Timestamp: ");
                msgBuffer.append(message.getTimeStamp());
                msgBuffer.append("\r\n");
                break;
            case IM_ACK_SEND:
                msgBuffer.append(" ACK\r\n");
                if (message.getGroupId().length() != 0) {
                    msgBuffer.append("Event: Group Chat\r\n");
                    msgBuffer.append("X-GroupID: ").append(message.getGroupId()).append("\r\n");
                }
                break;
            case IM_GROUP_SUBSCRIBE_SEND:
                msgBuffer.append(" SUBSCRIBE\r\n");
                msgBuffer.append("Timestamp: ");
                msgBuffer.append(message.getTimeStamp());
                msgBuffer.append("\r\n");
                msgBuffer.append("X-Members: ");

                String members = message.getGroupMembers(); // drop the first entry of the list
                String newMembers = members.split(";")[0];
                members = members.replace(newMembers + ";","");

                msgBuffer.append(members);
                msgBuffer.append("\r\n");
                break;
            case IM_GROUP_UPDATE_SEND:
                msgBuffer.append(" UPDATE\r\n");
                msgBuffer.append("Timestamp: ");
                msgBuffer.append(message.getTimeStamp());
                msgBuffer.append("\r\n");
                msgBuffer.append("X-Members: ");
                msgBuffer.append(message.getGroupMembers());
                msgBuffer.append("\r\n");
                break;
            case IM_GROUP_INFO_SEND:
                msgBuffer.append(" INFO\r\n");
                if (message.getGroupId().length() != 0) {
                    msgBuffer.append("Event: Group Chat\r\n");
                    msgBuffer.append("X-GroupID: ").append(message.getGroupId()).append("\r\n");
                }
                break;
            case IM_RECEIVE:
                msgBuffer.append(" MESSAGE\r\n");
                msgBuffer.append("Timestamp: ");
                msgBuffer.append(message.getTimeStamp());
                msgBuffer.append("\r\n");
                if (message.getGroupId().length() != 0) {
                    msgBuffer.append("Event: Group Chat\r\n");
                    msgBuffer.append("X-GroupID: ").append(message.getGroupId()).append("\r\n");
                }
                break;
            case IM_GROUP_SUBSCRIBE_RECV:
                msgBuffer.append(" SUBSCRIBE\r\n");
                msgBuffer.append("Timestamp: ");
                msgBuffer.append(message.getTimeStamp());
                msgBuffer.append("\r\n");
                if (message.getGroupId().length() != 0) {
                    msgBuffer.append("Event: Group Chat\r\n");
                    msgBuffer.append("X-GroupID: ").append(message.getGroupId()).append("\r\n");
                }
                break;
            case IM_GROUP_UPDATE_RECV:
                msgBuffer.append(" UPDATE\r\n");
                msgBuffer.append("Timestamp: ");
                msgBuffer.append(message.getTimeStamp());
                msgBuffer.append("\r\n");
                break;
        }


        msgBuffer.append("Contact: ");
        msgBuffer.append("<sip:");
        msgBuffer.append(userName.toString());
        msgBuffer.append("@");
        msgBuffer.append(localHost);
        msgBuffer.append(':');
        msgBuffer.append(localPort);
        msgBuffer.append(">;expires=");
        msgBuffer.append(60);
        msgBuffer.append("\r\n");

        msgBuffer.append("Max-Forwards: 70\r\n");

        if (msgStatus != null) {
            switch (msgStatus) {
                case IM_GROUP_CREATE:
                    msgBuffer.append("Event: Group Chat\r\n");
                    msgBuffer.append("Expires: ");
                    msgBuffer.append(60);
                    msgBuffer.append("\r\n");
                    if (msgType == Message.MessageType.IM_GROUP_SUBSCRIBE_SEND) {
                        msgBuffer.append("Subject: ");
                        msgBuffer.append(message.getGroupName());
                        msgBuffer.append("\r\n");
                    }
                    break;
                case IM_GROUP_LEAVE:
                    if (message.getGroupId().length() != 0) {
                        msgBuffer.append("Event: Group Chat\r\n");
                        msgBuffer.append("X-GroupID: ");
                        msgBuffer.append(message.getGroupId());
                        msgBuffer.append("\r\n");
                    }
                    msgBuffer.append("Expires: 0\r\n");
                    break;
                case IM_GROUP_UPDATE_ADD:
                    if (message.getGroupId().length() != 0) {
                        msgBuffer.append("Event: Group Chat\r\n");
                        msgBuffer.append("X-GroupID: ");
                        msgBuffer.append(message.getGroupId());
                        msgBuffer.append("\r\n");
                    }
                    if (msgType == Message.MessageType.IM_GROUP_UPDATE_SEND) {
                        msgBuffer.append("X-Member-Status: 1\r\n");
                    }
                    break;
                case IM_GROUP_UPDATE_REMOVE:
                    if (message.getGroupId().length() != 0) {
                        msgBuffer.append("Event: Group Chat\r\n");
                        msgBuffer.append("X-GroupID: ");
                        msgBuffer.append(message.getGroupId());
                        msgBuffer.append("\r\n");
                    }
                    if (msgType == Message.MessageType.IM_GROUP_UPDATE_SEND) {
                        msgBuffer.append("X-Member-Status: 0\r\n");
                    }
                    break;
                case IM_GROUP_UPDATE_SUBJECT_CHANGE:
                    if (message.getGroupId().length() != 0) {
                        msgBuffer.append("Event: Group Chat\r\n");
                        msgBuffer.append("X-GroupID: ");
                        msgBuffer.append(message.getGroupId());
                        msgBuffer.append("\r\n");

                        if (msgType == Message.MessageType.IM_GROUP_UPDATE_SEND) {
                            msgBuffer.append("Subject: \"");
                            msgBuffer.append(message.getGroupName());
                            msgBuffer.append('"');
                            msgBuffer.append("\r\n");
                        }
                    }
                    break;
            }
        }

        if (msgType == Message.MessageType.IM_SEND) {

            msgBuffer.append("Content-Type: text/plain\r\n");
            if (message.isMultiPart())
                msgBuffer.append("X-iTelMultiPartIM: ").append(message.getMultiPartNumber()).append("\r\n");
            String str;

            if (message.getMsgContent().length() > 1000) {
                str = message.getMsgContent().substring(0, 1000);
            } else {
                str = message.getMsgContent();
            }
            byte[] body;
            try{
                body = str.getBytes("UTF-8");
            }catch (Exception e){
                body = str.getBytes();
            }

            msgBuffer.append("Content-Length: ");
            msgBuffer.append(body.length);
            msgBuffer.append("\r\n\r\n");
            msgBuffer.append(body);
            msgBuffer.append("\r\n");
        } else {
            msgBuffer.append("Content-Length: 0\r\n\r\n");
        }

        Log.i("SIPProvider", "Sending IM Message: + " + msgBuffer.toString());
        if (imReady) {
            sendBuffer(socket, msgBuffer);
        }
    }

    public final void forwardMessage(Message message, String content) {
        dialerService.storeOutgoingMessage(message, content);
    }

    public final void send(ByteArray buffer) {
        sendBuffer(socket, buffer);
    }

    public final void sendInvite(ByteArray calledNumber, FileInfo file, String callIdText) {
        this.transferFile = file;
        responseBuffer.reset();
        if (calledNumber != stunInfo.IVR_EXTENSION)
            this.calledNumber.copy(calledNumber);
        byte[] pack = {'1', '1', '1'};
        if(!authPending){
            localTag.copy(pack);
            appendRandomDigits(localTag);
        }
        responseBuffer.append("INVITE sip:");
        responseBuffer.append(calledNumber);
        responseBuffer.append('@');
        appendServerAddress(responseBuffer);
        responseBuffer.append(" SIP/2.0\r\n" +
                "Via: SIP/2.0/UDP ");
        responseBuffer.append(localHost);
        responseBuffer.append(SipConstants.COLON);

        responseBuffer.append(localPort);
        responseBuffer.append(";rport;branch=");
        if (ackPending) {
            branch.copy("z9hG4bK4509".getBytes());
            appendRandomDigits(branch);
        }

        byte[] pack2 = {'z', '9', 'h', 'G', '4', 'b', 'K', '4', '5', '0', '9'};
        branch.copy(pack2);

        responseBuffer.append(branch).append("\r\n");
        responseBuffer.append("From: ");
        responseBuffer.append(displayName);
        responseBuffer.append(SipConstants.SIP_URI_WITH_SPACE);
        responseBuffer.append(userName);
        responseBuffer.append(SipConstants.AT_SIGN);

        appendServerAddress(responseBuffer);
        responseBuffer.append(">;tag=");
        responseBuffer.append(localTag).append("\r\n");
        responseBuffer.append(SipConstants.TO_SIP_URI_HEADER);
        responseBuffer.append(calledNumber);
        responseBuffer.append('@');

        appendServerAddress(responseBuffer);
        responseBuffer.append(">\r\n" + "Call-ID: ");
        responseBuffer.append(callIdText).append("\r\n");
        responseBuffer.append("CSeq: ");
        responseBuffer.append(++inviteCSeq);

        responseBuffer.append(" INVITE\r\n" +
                "Max-Forwards: 70").append("\r\n");

        if (authPending) {
            if (inviteStatusCode == 401 || inviteStatusCode == 407) {
                ByteArray a1 = new ByteArray(130);
                ByteArray a2 = new ByteArray(130);
                ByteArray ha1 = new ByteArray(35);
                ByteArray ha2 = new ByteArray(35);
                ByteArray response = new ByteArray(35);
                ByteArray responseBuf = new ByteArray(150);
                a1.append(userName);
                a1.append(SipConstants.COLON);
                a1.append(realm);
                a1.append(SipConstants.COLON);
                a1.append(password);
                a2.append("INVITE:sip:");
                a2.append(calledNumber);
                a2.append('@');
                appendServerAddress(a2);
                ByteArrayUtil.md5Hex(ha1, a1);
                ByteArrayUtil.md5Hex(ha2, a2);
                responseBuf.append(ha1);
                responseBuf.append(SipConstants.COLON);
                responseBuf.append(nonce);
                responseBuf.append(SipConstants.COLON);
                if (!qop.isEmpty()) {
                    nonceCount++;
                    responseBuf.append(String.format("%08x", nonceCount));
                    responseBuf.append(SipConstants.COLON);
                    responseBuf.append(cnonce);
                    responseBuf.append(SipConstants.COLON);
                    responseBuf.append(qop);
                    responseBuf.append(SipConstants.COLON);
                }
                responseBuf.append(ha2);
                ByteArrayUtil.md5Hex(response, responseBuf);
                if (inviteStatusCode == 407) {
                    responseBuffer.append("Proxy-Authorization: Digest username=\"");
                } else if (inviteStatusCode == 401) {
                    responseBuffer.append("Authorization: Digest username=\"");
                }

                responseBuffer.append(userName);
                responseBuffer.append("\", realm=\"");
                responseBuffer.append(realm);
                responseBuffer.append("\", nonce=\"");
                responseBuffer.append(nonce);
                responseBuffer.append("\", uri=\"sip:");
                responseBuffer.append(calledNumber);
                responseBuffer.append('@');
                appendServerAddress(responseBuffer);
                responseBuffer.append("\", response=\"");
                responseBuffer.append(response);
                responseBuffer.append("\", algorithm=MD5");
                if (!qop.isEmpty()) {
                    responseBuffer.append(", cnonce=\"").append(cnonce).append('"');
                }
                if (!opaque.isEmpty()) {
                    responseBuffer.append(", opaque=\"").append(opaque).append('"');
                }
                if (!qop.isEmpty()) {
                    responseBuffer.append(", qop=");
                    responseBuffer.append(qop);
                    responseBuffer.append(String.format(", nc=%08x", nonceCount));
                }
                responseBuffer.append("\r\n");
            }
            authPending = false;
        }

        responseBuffer.append("Contact: ");
        responseBuffer.append(displayName);
        responseBuffer.append(SipConstants.SIP_URI_WITH_SPACE);

        responseBuffer.append(userName);
        responseBuffer.append('@');
        responseBuffer.append(localHost);
        responseBuffer.append(SipConstants.COLON);


        responseBuffer.append(localPort);
        responseBuffer.append(">\r\n" +
                "Expires: 240\r\n" +
                "User-Agent: ").append(userAgent).append("\r\nContent-Length: ");

        ByteArray sdpFile = new ByteArray(2000);
        buildSdp(sdpFile, this.transferFile);

        responseBuffer.append(sdpFile.length);
        responseBuffer.append("\r\nContent-Type: application/sdp\r\n\r\n");

        responseBuffer.append(sdpFile);

        sendDefault(this.socket);

        retransmissionThread.pushMessage(responseBuffer, InCallRetransmissionThread.State.INVITE_FT);
    }

    public final void handleResponse(ByteArray buffer, InetSocketAddress addr) {
        ByteArray responseBuf = new ByteArray(buffer);

        Log.w("SIPProvider runL", "Got response from SERVER: " + addr.toString());


        if (addr.equals(autoSignupAddress)) {
            processSignUpResponse(responseBuf.arr, responseBuf.length);
        }

        // A reply from one of the STUN candidates is counted and consumed here
        int k = 0;
        while (k < candidates.size()) {
            if (!addr.getAddress().getHostAddress()
                    .equals(candidates.get(k).address.getAddress()
                            .getHostAddress())) {
                k++;
                continue;
            }

            Log.i("SIPProvider","Going to process stun response from: " + addr.getAddress().getHostAddress() + " to port: " + socket.getLocalPort());

            processStunResponse(responseBuf.arr, responseBuf.length);
            candidates.get(k).replyCount++;
            candidates.get(k).lastReplyTime = System.currentTimeMillis();
            return;
        }


        for (int i = 0; i < dnsServerCount; i++) {
            if (addr.equals(dnsServers[i])) {
                parseDnsResponse(responseBuf.arr, responseBuf.length);
                return;
            }
        }

        if (stunInfo.getHeaderLength() > 0) {

            decodePacket(responseBuf);
        }

        if (addr.equals(smsServerAddress)) {
            handleSmsReply(responseBuf);
        }

        if (addr.equals(balanceServerAddress)) {
            reportBalance(responseBuf);
        } else {
            if (addr.getAddress().getHostAddress().equals(switchAddress.getAddress().getHostAddress())
                    && addr.getPort() >= stunInfo.SWITCH_PORT) {
                addr.getPort();
            }
            handleSipMessage(responseBuf);
        }

        if (addr.equals(rateServerAddress)) {
            if (responseBuf.iTelStrstr("INFO") > 0) {
                handleRateInfo(responseBuf);
            }
        }
    }

    public final void sendDialedNumber(String number) {
        ByteArray body;
        body = new ByteArray(100 + number.length());
        ByteArray request = new ByteArray(1400 + number.length());

        request.append("INFO sip:");
        request.append(userName);
        request.append("@");
        request.append(stunInfo.SWITCH_IP);
        request.append(":");
        request.append(stunInfo.SWITCH_PORT);
        request.append(" SIP/2.0\r\n");
        request.append("Via: SIP/2.0/UDP ");
        request.append(localHost);
        request.append(":");
        request.append(localPort);
        request.append(";rport;branch=z9hG4bKPj");
        appendRandomDigits(request);
        request.append("\r\n");
        request.append("Max-Forwards: 70\r\n");
        request.append("From: ");
        request.append("<sip:");
        request.append(userName);
        request.append("@");
        appendServerAddress(request);
        request.append(">;tag=");
        byte[] pack = {'1', '1', '1'};
        request.append(pack);
        appendRandomDigits(request);
        request.append("\r\n" + "To: <sip:");
        request.append(userName);
        request.append("@");
        appendServerAddress(request);
        request.append(">\r\n" + "Call-ID: ");
        request.append(callIdNumber);
        appendRandomDigits(request);
        request.append("@");
        request.append(localHost);

        request.append("\r\nCSeq: ");
        request.append(infoCSeq++);
        request.append(" INFO\r\n");

        request.append("Content-Type: text/plain\r\n");
        request.append("Content-Length:");
        body.append("iTelSwitchPlus:DialedNumber: ");
        body.append(number);
        request.append(body.length);
        request.append("\r\n\r\n");
        request.append(body);
        request.append("\r\n");
        sendEncrypted(socket, request, rateServerAddress);
    }

    public final void addSubscription(String address, int type) {
        subscriptionThread.addSubscription(type, address);
    }

    public final void sendSubscribe(String target, int mode, int sequence) {
        this.subscribeBuffer.reset();
        byte[] targetBytes;
        try {
            targetBytes = target.getBytes("UTF-8");
        } catch (Exception e) {
            targetBytes = target.getBytes();
        }

        ByteArray buffer = this.subscribeBuffer;
        String targetText = new String(targetBytes);
        boolean isList = targetText.contains("<");
        this.subscribeCallId = DeviceUtils.randomId();
        buffer.append("SUBSCRIBE sip:");
        if (isList) {
            buffer.append("LISTED_IN_iTelSwitchPlusAdditionalToList");
        } else {
            buffer.append(targetBytes);
        }

        buffer.append('@');
        appendServerAddress(buffer);
        buffer.append(" SIP/2.0").append("\r\n");
        buffer.append("Via: SIP/2.0/UDP ");
        buffer.append(this.localHost);
        buffer.append(':');
        buffer.append(this.localPort);
        buffer.append(";rport;branch=z9hG4bK21");
        appendRandomDigits(buffer);
        buffer.append("\r\n");
        buffer.append("From: ");
        buffer.append(this.displayName);
        buffer.append(" <sip:");
        buffer.append(this.userName);
        buffer.append('@');
        appendServerAddress(buffer);
        buffer.append(">;tag=");
        buffer.append(DeviceUtils.randomId()).append("\r\n");
        buffer.append("To: <sip:");
        if (isList) {
            buffer.append("LISTED_IN_iTelSwitchPlusAdditionalToList");
        } else {
            buffer.append(targetBytes);
        }

        buffer.append('@');
        appendServerAddress(buffer);
        buffer.append(">\r\n");
        buffer.append("Call-ID: ");
        buffer.append(this.subscribeCallId);
        buffer.append('@');
        buffer.append(this.localHost).append("\r\n");
        buffer.append("CSeq: ");
        buffer.append(sequence);
        buffer.append(" SUBSCRIBE");
        buffer.append("\r\nContact: ");
        buffer.append(this.displayName);
        buffer.append(" <sip:");
        buffer.append(this.userName);
        buffer.append('@');
        buffer.append(this.localHost);
        buffer.append(':');
        buffer.append(this.localPort);
        buffer.append(">").append("\r\n");
        buffer.append("Content-Type: application/pidf+xml\r\n");
        buffer.append("Event: presence\r\n");
        buffer.append("Allow: PUBLISH,INVITE,ACK,OPTIONS,BYE,CANCEL,SUBSCRIBE,NOTIFY,REFER,MESSAGE,INFO,PING").append("\r\n");
        if (mode == 0) {
            buffer.append("Expires: 60").append("\r\n");
        } else {
            buffer.append("Expires: 0").append("\r\n");
        }

        buffer.append("Max-Forwards: 70\r\n");
        buffer.append("Content-Length: 0").append("\r\n");
        if (isList) {
            buffer.append("X-iTelSwitchPlusAdditionalToList: ").append(targetBytes).append("\r\n");
        }

        buffer.append("\r\n");
        this.sendBuffer(this.socket, this.subscribeBuffer);
    }

    public final void dispatchMessage(String from, Message msg) {
        this.dialerService.handleMessageReceived(from, msg);
    }

    public final void sendSms(String destination, String message) {
        if (destination != null && destination.length() != 0) {
            this.lastSmsReply.reset();
            SmsSender smsSender = new SmsSender(this, destination, message);
            smsSender.start();
        }
    }

    public final void notifyOthers(String groupId, String groupName, String members, int type) {
        String[] memberList = members.split(";");
        int index = 0;
        int includesSelf = 0;
        ArrayList others = new ArrayList();

        while (index < memberList.length) {
            if (!memberList[index].equals(this.userName.toString())) {
                others.add(memberList[index]);
            } else {
                includesSelf = 1;
            }

            ++index;
        }

        this.dialerService.updateGroupInfo(groupId, groupName, DeviceUtils.joinStrings(";", (String[]) others.toArray(new String[others.size()])), type, includesSelf);
    }

    public final void notifyGroupCreated(String creator, String callIdText, String groupId, String groupName, String members, int isAdmin) {
        this.dialerService.onGroupCreated(creator, callIdText, groupId, groupName, members, isAdmin);
        this.dialerService.notifyGroupJoined(groupId);
        this.dialerService.updateGroupMembers(groupId);
        this.dialerService.updateGroupMembers(groupId);
    }

    public final void sendGroupMessage(String target, String text, boolean isGroup) {
        System.currentTimeMillis();
        this.messageProcessor.sendMessage(target, text, isGroup);
    }

    public final void updateStatus(String user, short status, boolean set) {
        if (set) {
            this.database.updateDeliveryStatus(user, status);
        } else {
            this.database.updateDeliveryStatus(user, status);
        }

        Log.i("devuser", "statuschanged " + status);
    }

    public final void checkIncomingMediaAddress(SocketAddress address) {
        if (this.addressMatched == 0) {
            int index = 0;

            while (true) {
                if (index < incomingMediaAddresses.size()) {
                    if (!address.equals(incomingMediaAddresses.get(index))) {
                        ++index;
                        continue;
                    }

                    this.addressMatched = 1;
                }

                return;
            }
        }

    }

    public final synchronized void stopSession(boolean keepRegistration) {
        this.dialerService.updateBalance("");
        if (!keepRegistration && callState != null && callState != CallState.READY && callState != CallState.INITIATING) {
            this.hangUp();
        }

        if (this.registrationThread != null) {
            this.registrationThread.stopRegistration();
            this.registrationThread = null;
        }

        if (!keepRegistration && registered) {
            this.unpublishPresence();
            this.expires = 0;
            this.register(0);
            this.dialerService.updateRegistrationImage(false);
            registered = false;
        }

        if (this.running) {
            this.running = false;
            if (this.mediaSocket != null) {
                this.mediaSocket.close();
                this.mediaSocket = null;
            }

            if (this.mediaStream != null) {
                this.mediaStream.release();
                this.mediaStream = null;
            }

            if (this.audioSession != null) {
                this.audioSession.shutdown();
                this.audioSession = null;
            }

            if (this.mainReceiver != null) {
                this.mainReceiver.interrupt();
                this.mainReceiver = null;
            }

            if (this.keepAliveThread != null) {
                this.keepAliveThread.interrupt();
            }

            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }

            if (this.mainThread != null) {
                this.mainThread.interrupt();
            }

            if (this.retransmissionThread != null) {
                this.retransmissionThread.stopRetransmission();
            }
        }

        if (this.messageProcessor != null) {
            this.messageProcessor.stopProcessor();
        }

        if (this.fileSendQueue != null) {
            this.fileSendQueue.stop();
        }

        if (this.subscriptionThread != null) {
            this.subscriptionThread.stopSubscriptions();
        }

    }

    public final Context getContext() {
        return this.context;
    }

    public final void handleGroupMessage(Message message) {
        if (!this.database.groupExists(message.getGroupId())) {
            message.getCallID();
            this.database.addGroup(message.getGroupId(), "Group", "", 0);
            this.queryGroupInfo(message.getGroupId());
        }

        if (!message.getGroupName().equals(this.database.getGroupName(message.getGroupId()))) {
            this.database.renameGroup(message.getGroupId(), message.getGroupName());
            this.dialerService.updateGroupName(message.getGroupId());
            String senderName = ContactLookup.getContactName(this.dialerService, message.getFromUser());
            if (senderName == null) {
                senderName = message.getFromUser();
            }

            if (message.getFromUser().equals(this.userName.toString())) {
                this.database.addGroupNotice(message.getCallID(), message.getGroupId(), String.format(this.dialerService.getStatusText(13), message.getGroupName()));
            } else {
                this.database.addGroupNotice(message.getCallID(), message.getGroupId(), String.format(this.dialerService.getStatusText(14), senderName, message.getGroupName()));
            }
        }

    }

    public final void queryGroupInfo(String groupId) {
        this.messageProcessor.queueGroupMessage(groupId, "", groupId, "", Message.MessageStatus.IM_GROUP_QUERY, Message.MessageType.IM_GROUP_INFO_SEND);
    }

    public final void sendImStatus(String status, String show) {
        if (stunInfo.IM) {
            boolean closed;
            if (status.equalsIgnoreCase("closed")) {
                closed = true;
            } else {
                closed = false;
            }

            ++this.publishCSeq;
            ByteArray buffer = new ByteArray(2000);
            this.buildPublish(buffer, status, show, closed ? 1 : 0);
            this.sendBuffer(this.socket, buffer);
        }
    }

    public final int placeCall(ByteArray number) {
        byte result = 1;
        rcvRtpLen = 0;
        sendRtpLen = 0;

        if (number.isEmpty()) {
            result = -3;
        } else {
            Log.i("SIPProvider", "devuser here");
            this.remoteHost.reset();
            this.audioPort = 0;
            ++this.inviteCSeq;
            ++this.callIdSeed;
            this.contactUri.reset();
            this.routeHeader.reset();
            this.callId.reset();
            this.ackPending = true;
            this.sendInvite(number);
            if (this.callRecord == null) {
                this.callRecord = new CallLogEntry();
            }

            this.callRecord.number = number.toString();
            this.callRecord.time = System.currentTimeMillis();
            this.callRecord.type = 0;
            this.cseq = this.inviteCSeq;
            callState = CallState.INVITE;
            if (number.toString().equals(stunInfo.IVR_EXTENSION.toString())) {
                this.isIvrCall = true;
            } else {
                this.isIvrCall = false;
            }

            this.dialerService.updateInfo("");
        }

        return result;
    }

    public final void refreshEndpoints() {
        if (this.stunMode != 2) {
            this.stunMode = 2;
            if (this.stunMode == 1) {
                this.loadStunServers();
            } else if (this.stunMode == 2) {
                int index = 0;

                // move every candidate to a slightly higher, randomised port
                while (index < this.candidates.size() && this.running) {
                    InetAddress host = this.candidates.get(index).address.getAddress();
                    int port = this.candidates.get(index).address.getPort() + 1 + DeviceUtils.randomId() % 10;
                    InetSocketAddress newAddress = new InetSocketAddress(host, port);
                    this.candidates.get(index).address = newAddress;
                    ++index;
                }
            }
        }

    }

    public final void handleGroupMembers(Message message) {
        if (message.getGroupMembers().length() != 0) {
            if (!this.database.groupExists(message.getGroupId())) {
                message.getCallID();
                this.database.addGroup(message.getGroupId(), message.getGroupName(), message.getGroupMembers(), 0);
                this.queryGroupInfo(message.getGroupId());
            }

            ArrayList allMembers = new ArrayList();
            ArrayList addedMembers = new ArrayList();
            String[] storedMembers = this.database.getGroupMembers(message.getGroupId());
            int count;
            String member;
            if (storedMembers != null) {
                count = storedMembers.length;

                for (int i = 0; i < count; ++i) {
                    member = storedMembers[i];
                    allMembers.add(member);
                }
            }

            String[] incomingMembers = message.getGroupMembers().split(";");
            count = incomingMembers.length;

            for (int i = 0; i < count; ++i) {
                member = incomingMembers[i];
                if (!allMembers.contains(member) && !member.equals(this.userName.toString())) {
                    allMembers.add(member);
                    addedMembers.add(member);
                }
            }

            if (addedMembers.size() > 0) {
                String joined = DeviceUtils.joinStrings(";", (String[]) allMembers.toArray(new String[allMembers.size()]));
                Log.d("memebers", joined);
                this.database.setGroupMembers(message.getGroupId(), joined);
                this.dialerService.updateGroupMembers(message.getGroupId());
                String senderName = ContactLookup.getContactName(this.dialerService, message.getFromUser());
                if (senderName == null) {
                    senderName = message.getFromUser();
                }

                if (message.getFromUser().equals(this.userName.toString())) {
                    this.database.addGroupNotice(message.getCallID(), message.getGroupId(), String.format(this.dialerService.getStatusText(15), DeviceUtils.joinContactNames(this.dialerService, ", ", (String[]) addedMembers.toArray(new String[addedMembers.size()]))));
                } else {
                    this.database.addGroupNotice(message.getCallID(), message.getGroupId(), String.format(this.dialerService.getStatusText(12), senderName, DeviceUtils.joinContactNames(this.dialerService, ", ", (String[]) addedMembers.toArray(new String[addedMembers.size()]))));
                }
            }
        }

    }

    public final void sendBye(String callIdText) {
        this.responseBuffer.reset();
        ByteArray routeSet = new ByteArray(200);
        if (!this.contactUri.isEmpty()) {
            if (this.contactUri.endCharacter() == '>') {
                --this.contactUri.length;
            }

            this.responseBuffer.append(SipConstants.BYE_REQUEST_LINE);
            this.responseBuffer.append(this.contactUri);
        } else {
            this.responseBuffer.append(SipConstants.BYE_REQUEST_LINE);
            this.responseBuffer.append(this.calledNumber);
            this.responseBuffer.append('@');
            appendServerAddress(this.responseBuffer);
        }

        if (!this.routeHeader.isEmpty()) {
            ByteArray route = this.routeHeader.readOnlyCopy();
            int uriEnd;
            // skip past the first '<' of the route header
            while (true) {
                if (route.isEmpty()) {
                    uriEnd = 0;
                    break;
                }

                if (route.startCharacter() == '<') {
                    route.increment();
                    uriEnd = 0;
                    break;
                }

                route.increment();
            }

            for (; route.getCharacterAt(uriEnd) != 0 && route.getCharacterAt(uriEnd) != '>'; uriEnd++) {
            }

            int index = 0;
            boolean looseRouting;
            while (true) {
                if (index >= uriEnd - 2) {
                    looseRouting = false;
                    break;
                }

                if (route.getCharacterAt(index) == ';' && route.getCharacterAt(index + 1) == 'l' && route.getCharacterAt(index + 2) == 'r') {
                    looseRouting = true;
                    break;
                }

                ++index;
            }

            if (!looseRouting) {
                // strict routing: the first route becomes the request URI and the remote target goes last in the route set
                this.responseBuffer.reset();
                this.responseBuffer.append(SipConstants.BYE_REQUEST_LINE);
                this.responseBuffer.append(route, uriEnd);
                int restLength;
                for (restLength = 0; route.getCharacterAt(uriEnd + 1 + restLength) != 0; restLength++) {
                    routeSet.appendByte(route.getCharacterAt(uriEnd + 1 + restLength));
                }

                if (restLength == 0) {
                    routeSet.append('<');
                } else {
                    routeSet.append(",<");
                }

                if (!this.contactUri.isEmpty()) {
                    routeSet.append("sip:");
                    routeSet.append(this.contactUri);
                } else {
                    routeSet.append(this.calledNumber);
                    routeSet.append('@');
                    appendServerAddress(routeSet);
                }

                routeSet.append('>');
            }
        }

        this.responseBuffer.append(" SIP/2.0\r\nVia: SIP/2.0/UDP ");
        this.responseBuffer.append(this.localHost);
        this.responseBuffer.append(SipConstants.COLON);
        this.responseBuffer.append(this.localPort);
        this.responseBuffer.append(";branch=z9hG4bK21400").append("" + DeviceUtils.randomId() % 1000).append("\r\n");
        if (this.inviteMessage != null && !this.inviteMessage.isEmpty()) {
            ByteArray headerValue = new ByteArray(200);
            this.inviteMessage.getStrValueUptoSlashR(SipConstants.TO_HEADER, headerValue, 199);
            this.responseBuffer.append(SipConstants.FROM_HEADER);
            this.responseBuffer.append(headerValue);
            this.responseBuffer.append(";tag=");
            this.responseBuffer.append(this.remoteTag).append("\r\n");
            headerValue.reset();
            this.inviteMessage.getStrValueUptoSlashR(SipConstants.FROM_HEADER, headerValue, 199);
            this.responseBuffer.append(SipConstants.TO_HEADER);
            this.responseBuffer.append(headerValue).append("\r\n");
        } else {
            this.responseBuffer.append("From: ");
            this.responseBuffer.append(this.displayName);
            this.responseBuffer.append(SipConstants.SIP_URI_WITH_SPACE);
            this.responseBuffer.append(this.userName);
            this.responseBuffer.append('@');
            appendServerAddress(this.responseBuffer);
            this.responseBuffer.append(">;tag=");
            this.responseBuffer.append(this.localTag);
            this.responseBuffer.append("\r\nTo: <sip:");
            this.responseBuffer.append(this.calledNumber);
            this.responseBuffer.append('@');
            appendServerAddress(this.responseBuffer);
            this.responseBuffer.append(">;tag=");
            this.responseBuffer.append(this.remoteTag).append("\r\n");
        }

        this.responseBuffer.append("Call-ID: ");
        this.responseBuffer.append(callIdText);
        this.responseBuffer.append("\r\n");
        this.responseBuffer.append("CSeq: ");
        this.responseBuffer.append(this.cseq + 1);
        this.responseBuffer.append(" BYE\r\nMax-Forwards: 70");
        this.responseBuffer.append("\r\n");
        if (!this.routeHeader.isEmpty()) {
            if (!routeSet.isEmpty()) {
                this.responseBuffer.append(SipConstants.ROUTE_HEADER);
                this.responseBuffer.append(routeSet);
                this.responseBuffer.append("\r\n");
            } else {
                this.responseBuffer.append(SipConstants.ROUTE_HEADER);
                this.responseBuffer.append(this.routeHeader);
                this.responseBuffer.append("\r\n");
            }
        }

        if (this.byeAuthPending && (this.byeStatusCode == 401 || this.byeStatusCode == 407)) {
            this.ha1Input.reset();
            this.ha2Input.reset();
            this.ha1.reset();
            this.ha2.reset();
            this.digestInput.reset();
            this.digestResponse.reset();
            this.ha1Input.append(this.userName);
            this.ha1Input.append(SipConstants.COLON);
            this.ha1Input.append(this.realm);
            this.ha1Input.append(SipConstants.COLON);
            this.ha1Input.append(this.password);
            this.ha2Input.append("BYE:sip:");
            appendServerAddress(this.ha2Input);
            ByteArrayUtil.md5Hex(this.ha1, this.ha1Input);
            ByteArrayUtil.md5Hex(this.ha2, this.ha2Input);
            this.digestInput.append(this.ha1);
            this.digestInput.append(SipConstants.COLON);
            this.digestInput.append(this.nonce);
            this.digestInput.append(SipConstants.COLON);
            if (!this.qop.isEmpty()) {
                ++this.nonceCount;
                this.digestInput.append(String.format("%08x", this.nonceCount));
                this.digestInput.append(SipConstants.COLON);
                this.digestInput.append(this.cnonce);
                this.digestInput.append(SipConstants.COLON);
                this.digestInput.append(this.qop);
                this.digestInput.append(SipConstants.COLON);
            }

            this.digestInput.append(this.ha2);
            ByteArrayUtil.md5Hex(this.digestResponse, this.digestInput);
            if (this.byeStatusCode == 407) {
                this.responseBuffer.append("Proxy-Authorization: Digest username=\"");
            } else if (this.byeStatusCode == 401) {
                this.responseBuffer.append("Authorization: Digest username=\"");
            }

            this.responseBuffer.append(this.userName);
            this.responseBuffer.append("\", realm=\"");
            this.responseBuffer.append(this.realm);
            this.responseBuffer.append("\", nonce=\"");
            this.responseBuffer.append(this.nonce);
            this.responseBuffer.append("\", uri=\"sip:");
            appendServerAddress(this.responseBuffer);
            this.responseBuffer.append("\", response=\"");
            this.responseBuffer.append(this.digestResponse);
            this.responseBuffer.append("\", algorithm=MD5");
            if (!this.qop.isEmpty()) {
                this.responseBuffer.append(", cnonce=\"").append(this.cnonce).append('"');
            }

            if (!this.opaque.isEmpty()) {
                this.responseBuffer.append(", opaque=\"").append(this.opaque).append('"');
            }

            if (!this.qop.isEmpty()) {
                this.responseBuffer.append(", qop=").append(this.qop).append(String.format(", nc=%08x", this.nonceCount));
            }

            this.responseBuffer.append("\r\n");
            this.byeAuthPending = false;
        }

        this.responseBuffer.append("\r\n");
        if (stunInfo.byteSaver > 0) {
            this.responseBuffer.append("SEND_RTP_LEN:");
            this.responseBuffer.append(sendRtpLen);
            this.responseBuffer.append("RCV_RTP_LEN:");
            this.responseBuffer.append(rcvRtpLen);
            this.responseBuffer.append("\r\n");
            Log.i("SIPProvider", "bye msg rcv_rtp_len: " + rcvRtpLen + " send_rtp_len: " + sendRtpLen);
        }

        this.sendDefault(this.socket);
    }

    public final void createGroup(String members, String groupName) {
        String[] memberList = members.split(";");
        this.messageProcessor.queueGroupMessage(memberList[0], groupName, "", members, Message.MessageStatus.IM_GROUP_CREATE, Message.MessageType.IM_GROUP_SUBSCRIBE_SEND);
    }

    public final void hangUp() {
        if (callState == CallState.READY) {
            this.dialerService.updateInfo("");
            this.dialerService.clearNumber();
            this.dialerService.showDisplayDuration("");
        } else {
            if (callState == CallState.INVITE || callState == CallState._180_RING || callState == CallState._183_PROGRESS) {
                this.responseBuffer.reset();
                if (!this.contactUri.isEmpty()) {
                    if (this.contactUri.endCharacter() == '>') {
                        --this.contactUri.length;
                    }

                    this.responseBuffer.append("CANCEL sip:");
                    this.responseBuffer.append(this.contactUri);
                } else {
                    this.responseBuffer.append("CANCEL sip:");
                    this.responseBuffer.append(this.calledNumber);
                    this.responseBuffer.append('@');
                    appendServerAddress(this.responseBuffer);
                }

                this.responseBuffer.append(" SIP/2.0\r\nVia: SIP/2.0/UDP ");
                this.responseBuffer.append(this.localHost);
                this.responseBuffer.append(':');
                this.responseBuffer.append(this.localPort);
                this.responseBuffer.append(";branch=");
                this.responseBuffer.append(this.branch).append("\r\n");
                this.responseBuffer.append("From: ");
                this.responseBuffer.append(this.displayName);
                this.responseBuffer.append(" <sip:");
                this.responseBuffer.append(this.userName);
                this.responseBuffer.append("@");
                appendServerAddress(this.responseBuffer);
                this.responseBuffer.append(">;tag=");
                this.responseBuffer.append(this.localTag).append("\r\n");
                this.responseBuffer.append("To: <sip:");
                this.responseBuffer.append(this.calledNumber);
                this.responseBuffer.append('@');
                appendServerAddress(this.responseBuffer);
                this.responseBuffer.append('>').append("\r\n");
                this.responseBuffer.append("Call-ID: ");
                if (!this.callId.isEmpty()) {
                    this.responseBuffer.append(this.callId).append("\r\n");
                } else {
                    this.callId.reset();
                    this.callId.append(this.callIdSeed + this.userName.toString() + System.currentTimeMillis());
                    this.responseBuffer.append(this.callId).append("\r\n");
                }

                this.responseBuffer.append("CSeq: ");
                this.responseBuffer.append(this.cseq);
                this.responseBuffer.append(" CANCEL\r\nMax-Forwards: 70").append("\r\n");
                if (!this.routeHeader.isEmpty()) {
                    this.responseBuffer.append("Route: ");
                    this.responseBuffer.append(this.routeHeader).append("\r\n");
                }

                this.responseBuffer.append("\r\n");
                this.retransmissionThread.pushMessage(this.responseBuffer, InCallRetransmissionThread.State.DISCONNECT);
            } else if (callState == CallState.INCOMING) {
                this.buildBusyResponse(this.incomingInvite);
            } else {
                this.buildByeMessage();
            }

            this.resetCall();
            this.dialerService.updateInfo("");
        }
    }

    public final void handleGroupRemoval(Message message) {
        if (this.database.getGroupState(message.getGroupId()) == 1) {
            this.database.removeGroupMembership(message.getGroupId());
            this.database.addGroupNotice(message.getCallID(), message.getGroupId(), this.dialerService.getStatusText(11));
            this.dialerService.notifyGroupLeft(message.getGroupId());
        }

    }

    public final void updateGroupSubject(String groupId, String subject) {
        this.messageProcessor.queueGroupMessage(groupId, subject, groupId, "", Message.MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE, Message.MessageType.IM_GROUP_UPDATE_SEND);
    }

	public final int getCallStatus() {
		if (this.incomingInvite == null) {
			return 0;
		} else {
			return 1;
		}
	}

	public final void processGroupUpdate(Message message) {
		ArrayList newMembers = new ArrayList();
		message.getGroupMembers();
		String[] memberIds = message.getGroupMembers().split(";");
		int count = memberIds.length;

		String value;
		for (int index = 0; index < count; ++index) {
			String member = memberIds[index];
			if (!newMembers.contains(member)) {
				newMembers.add(member);
			}
		}

		ArrayList existingMembers = new ArrayList();
		String[] storedMembers = this.database.getGroupMembers(message.getGroupId());
		if (storedMembers != null) {
			int storedCount = storedMembers.length;

			for (int index = 0; index < storedCount; ++index) {
				String member = storedMembers[index];
				existingMembers.add(member);
			}
		}

		if (!this.database.groupExists(message.getGroupId())) {
			message.getCallID();
			this.database.addGroup(message.getGroupId(), message.getGroupName(), message.getGroupMembers(), 0);
			this.queryGroupInfo(message.getGroupId());
		}

		if (newMembers.contains(this.userName.toString()) && this.database.getGroupState(message.getGroupId()) == 1) {
			value = ContactLookup.getContactName(this.dialerService, message.getFromUser());
			if (value == null) {
				value = message.getFromUser();
			}

			String notification = String.format(this.dialerService.getStatusText(16), new Object[]{value});
			if (message.getFromUser().equals(this.userName.toString())) {
				notification = this.dialerService.getStatusText(17);
			}

			this.database.removeGroupMembership(message.getGroupId());
			value = message.getCallID();
			this.database.addGroupNotice(value, message.getGroupId(), notification);
		} else {
			boolean removed = existingMembers.removeAll(newMembers);
			Log.d("removed", "Length: " + newMembers.size() + "Existing: " + existingMembers.size());
			if (removed) {
				value = ContactLookup.getContactName(this.dialerService, message.getFromUser());
				if (value == null) {
					value = message.getFromUser();
				}

				String joinedMembers = DeviceUtils.joinStrings(";", (String[]) existingMembers.toArray(new String[existingMembers.size()]));
				this.database.setGroupMembers(message.getGroupId(), joinedMembers);
				this.dialerService.updateGroupMembers(message.getGroupId());
				String notificationText;
				if (newMembers.size() == 1 && ((String) newMembers.get(0)).equals(message.getFromUser())) {
					notificationText = String.format(this.dialerService.getStatusText(18), new Object[]{value});
					this.database.addGroupNotice(message.getCallID(), message.getGroupId(), notificationText);
				} else if (message.getFromUser().equals(this.userName.toString())) {
					notificationText = String.format(this.dialerService.getStatusText(19),
							new Object[]{
									DeviceUtils.joinContactNames(this.dialerService, ", ",
											(String[]) newMembers.toArray(new String[newMembers.size()]))});
					this.database.addGroupNotice(message.getCallID(), message.getGroupId(), notificationText);
				} else {
					notificationText = String.format(this.dialerService.getStatusText(20),
							new Object[]{value, DeviceUtils.joinContactNames(this.dialerService, ", ", (String[]) newMembers.toArray(new String[newMembers.size()]))});
					this.database.addGroupNotice(message.getCallID(), message.getGroupId(), notificationText);
				}
			}
		}

	}

	public final void sendGroupUpdateAdd(String groupId, String members) {
		this.messageProcessor.queueGroupMessage(groupId, "", groupId, members, Message.MessageStatus.IM_GROUP_UPDATE_ADD,
				Message.MessageType.IM_GROUP_UPDATE_SEND);
	}

	public final void sendPingToServers() {
		this.pingBuffer.reset();
		this.pingBuffer.append("PING2U=").append(this.userName).append("\r\n");
		this.pingBuffer.append("P=").append(this.password).append("\r\n");
		this.pingBuffer.append("O=").append(this.accountId).append("\r\n");
		this.pingBuffer.append("ANDROID\r\n");
		this.pingBuffer.append("V=").append(AppInfo.versionName).append("\r\n");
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
		this.messageProcessor.queueGroupMessage(groupId, "", groupId, members, Message.MessageStatus.IM_GROUP_UPDATE_REMOVE,
				Message.MessageType.IM_GROUP_UPDATE_SEND);
	}

	public final void resendIfDue() {
		if (incomingMediaAddresses.size() > 0) {
			long interval;
			if (this.addressMatched == 1) {
				interval = 15000 * (2 + (new Random()).nextInt(3));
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
		this.byeAuthPending = false;
		this.publishAuthPending = false;
		this.sessionReady = false;
		this.switchInfoReceived = false;
		imReady = false;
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
			this.localVideoPort = DeviceUtils.randomId() % 10000 + 20000;
		} while (this.localVideoPort == localPort || this.localVideoPort == mediaPort);
		do {
			this.fileTransferPort = DeviceUtils.randomId() % 1000 + 4000;
		} while (this.fileTransferPort == localPort || this.fileTransferPort == mediaPort || this.fileTransferPort == localVideoPort);
		this.inviteCSeq = 0;
		this.cseq = 0;
		this.infoCSeq = 11111;
		callState = CallState.INITIATING;
		callActive = false;
		this.publishAuthPending = false;
		this.authPending = false;
		this.hasAuthChallenge = false;
		this.inviteStatusCode = 0;
		this.registerStatusCode = 0;
		this.registrationThread = new RegistrationThread(this);
		this.accountId = new ByteArray(this.dialerService.getOpCode());
		this.switchAddress = new InetSocketAddress(0);
		this.smsServerAddress = new InetSocketAddress(0);
		this.rateServerAddress = new InetSocketAddress(0);
		this.topUpServerAddress = new InetSocketAddress(0);
		this.balanceServerAddress = new InetSocketAddress(0);
		this.remoteAudioAddress = new InetSocketAddress(0);
		this.fallbackAddress = new InetSocketAddress(0);
		this.loadStunServers();
		if (this.dnsServerCount == 0) {
			this.dnsServerCount = 8;
			this.dnsServers = new InetSocketAddress[this.dnsServerCount];
			this.dnsServers[0] = new InetSocketAddress("216.146.36.36", 53);
			this.dnsServers[1] = new InetSocketAddress("156.154.71.1", 53);
			this.dnsServers[2] = new InetSocketAddress("156.154.70.1", 53);
			this.dnsServers[3] = new InetSocketAddress("216.146.35.35", 53);
			this.dnsServers[4] = new InetSocketAddress("8.8.4.4", 53);
			this.dnsServers[5] = new InetSocketAddress("198.153.192.1", 53);
			this.dnsServers[6] = new InetSocketAddress("8.8.8.8", 53);
			this.dnsServers[7] = new InetSocketAddress("198.153.194.1", 53);
		}

		this.dnsServerIndex = DeviceUtils.randomId() % this.dnsServerCount;
		this.imei = new ByteArray(DeviceUtils.getDeviceIdOrMac(this.context));
		this.stunMode = 1;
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

		stunInfo.IVR_EXTENSION.copy(this.dialerService.getIvr());
		this.callRecord = null;
		this.dtmfPayloadType = 101;
		this.publishCSeq = 0;
		this.tagSeed = 0;
		this.publishCallId = DeviceUtils.randomId();
		this.nonceSeed = DeviceUtils.randomId();
		this.subscribeCallId = DeviceUtils.randomId();
		this.subscriptionThread = new SubscriptionThread(this);
		this.messageProcessor = new MessageProcessor(this.context, this);
		this.fileSendQueue = new FileSendQueue(this);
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
		if (this.incomingInvite != null) {
			this.sendOkResponse(this.incomingInvite);
			callState = CallState._200_OK;
			this.fireConnectedEvent();
			this.dialerService.updateInfo("");
		}

	}

	public final void stopService() {
		registered = false;
		imReady = false;
		this.loadCredentials();
		synchronized (this.waitLock) {
			ActivityTracker.markReady();
			this.waitLock.notify();
		}

		if (this.registrationThread != null) {
			this.registrationThread.stopRegistration();
			this.registrationThread.wakeUp();
		}

	}

	public final void unpublishPresence() {
		if (stunInfo.IM) {
			++this.publishCSeq;
			this.responseBuffer.reset();
			this.buildPublish(this.responseBuffer, "", "", 1);
			this.sendDefault(this.socket);
		}

	}

	public final DialerService getDialerService() {
		return this.dialerService;
	}

	public final void pauseKeepAlive() {
		if (this.registrationThread != null) {
			this.registrationThread.pause();
		}

	}

	public final void resumeKeepAlive() {
		if (this.registrationThread != null) {
			this.registrationThread.resumeRegistration();
		}

	}

	public final boolean isRegistrationActive() {
		return this.registrationThread != null && this.registrationThread.isRegistering();
	}

	public final boolean isRegistrationAlive() {
		return this.registrationThread != null && this.registrationThread.isAlive();
	}

	public final boolean isRegistrationPaused() {
		return this.registrationThread != null && this.registrationThread.isPaused();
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
							this.dialerService.updateDisplayStatus(this.dialerService.getStatusText(5));
							if (this.dialerService.getStatusText(22).length() == 0) {
								this.dialerService.requestOperator();
							}

							this.stopSession(false);
							this.dialerService.updateDisplayStatus("");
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
								ActivityTracker.markReady();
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
						this.startStunSender();
						synchronized (this.waitLock) {
							try {
								// the provisioning answer may have come (and notified) before this wait
								if (stunInfo.isSwitchIpIntAndPortInvalid()) {
									this.waitLock.wait();
								}
							} catch (InterruptedException e) {
								return;
							}
						}
					}
				}

				this.dialerService.onRegistrationReady();
				if (stunInfo.VOIP) {
					this.mediaStream = new CallMediaState(this);
					this.audioSession = new MediaDataReceiver(this);
					if (this.registrationThread != null && (!this.registrationThread.isAlive()
							|| this.registrationThread.getState() == Thread.State.NEW)) {
						this.registrationThread.start();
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

	public final String getRemoteTag() {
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

				this.registrationThread.wakeUp();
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
			checksum += this.accountId.arr[index];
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
		try {
			ObjectOutputStream output = new ObjectOutputStream(
					this.dialerService.openFileOutput("LAST_CONTACT.txt", Context.MODE_PRIVATE));
			output.writeObject(DialerService.pendingItems);
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
