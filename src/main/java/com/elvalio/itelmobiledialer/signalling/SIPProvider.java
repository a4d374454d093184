package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.util.Log;

import com.elvalio.itelmobiledialer.filetransfer.FileInfo;
import com.elvalio.itelmobiledialer.filetransfer.FileReceiveManager;
import com.elvalio.itelmobiledialer.filetransfer.FileSendQueue;
import com.elvalio.itelmobiledialer.media.AudioSession;
import com.elvalio.itelmobiledialer.media.MediaStream;
import com.elvalio.itelmobiledialer.newMessaging.MessageProcessor;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.sms.CallLogEntry;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.AppInfo;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

public final class SIPProvider implements Runnable {
    public static boolean balanceFound;
    public static int rcvRtpLen;
    public static int sendRtpLen;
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
    public static SIPProvider$DialerType dialerType = SIPProvider$DialerType.EXPRESS_PLATINUM;
    public static volatile boolean registered = false;
    private static volatile int videoCodec = 264;
    public static List blockedAddresses = new ArrayList<>();
    public static List mediaAddresses = new ArrayList<>();
    public static List extraServers = new ArrayList<>();
    public static boolean signupNumbersPresent = false;
    public static boolean signupNumbersFound = false;
    public static boolean debugEnabled = false;
    public AudioSession audioSession;
    public int dtmfPayloadType;
    int lastFailureCode;
    volatile int addressMatched;
    long lastKeepAliveTime;
    public FileSendQueue callIdFilter;
    private int callIdSeed;
    private ByteArray callIdSuffixBuffer;
    private int localPort;
    private int publishStatusCode;
    private int dnsServerIndex;
    private int cseq2;
    private boolean authPending;
    private int lastStatusCode;
    private int cseq;
    private int callIdNumber;
    private int expires;
    ByteArray accountId;
    ByteArray userName;
    ByteArray password;
    ByteArray displayName;
    volatile InetSocketAddress[] serverAddresses;
    volatile boolean authenticated;
    volatile DatagramSocket socket;
    private Thread mainThread;
    private CallLogEntry callRecord;
    volatile int networkState;
    private int errorCount;
    private int expiresValue;
    private int cseq3;
    private int tagSeed;
    private int branchSeed;
    private RegistrationThread authManager;
    private MessageProcessor groupMessenger;
    private InCallRetransmissionThread retransmissionThread;
    private boolean needsAuth;
    private boolean hasAuthChallenge;
    private int nonceSeed;
    private int registerStatusCode;
    private SubscriptionThread callInfoSender;
    int callIdValue;
    private int startServerIndex;
    int registerCSeq;
    private boolean authPending2;
    boolean isIvrCall;
    private FileInfo fileInfo;
    public volatile InetSocketAddress switchAddress;
    public volatile InetSocketAddress smsServerAddress;
    public volatile InetSocketAddress balanceServerAddress;
    public volatile InetSocketAddress autoSignupAddress;
    public volatile InetSocketAddress topUpServerAddress;
    public volatile InetSocketAddress rateServerAddress;
    public volatile InetSocketAddress fallbackAddress;
    public volatile InetSocketAddress fallbackAddress2;
    public int mediaPort;
    public int signallingPort;
    public int videoPort2;
    public volatile boolean connected;
    public volatile boolean connected2;
    public volatile boolean mediaFlag;
    public int retryAttempts;
    int fixedPort;
    public volatile DatagramSocket secondarySocket;
    public MediaStream mediaStream;
    public ByteArray responseBuffer = new ByteArray(2000);
    private ByteArray inviteMessage = new ByteArray(2000);
    volatile ArrayList candidates = new ArrayList<>();
    private ByteArray contactUri = new ByteArray(200);
    private ByteArray routeHeader = new ByteArray(200);
    private ByteArray calledNumber = new ByteArray(100);
    private ByteArray callerId = new ByteArray(100);
    private ByteArray callId = new ByteArray(100);
    private ByteArray branchId = new ByteArray(20);
    private ByteArray localTag = new ByteArray(50);
    private ByteArray fromTag = new ByteArray(50);
    private ByteArray clientNonce = new ByteArray(75);
    private ByteArray incomingUri = null;
    private ByteArray remoteBuffer = null;
    private boolean inviteSent = false;
    private boolean ackSent = false;
    private ByteArray realm = new ByteArray(50);
    private ByteArray nonce = new ByteArray(100);
    private ByteArray qop = new ByteArray(15);
    private ByteArray opaque = new ByteArray(50);
    private ByteArray realm2 = new ByteArray(50);
    private ByteArray nonce2 = new ByteArray(100);
    private ByteArray qop2 = new ByteArray(15);
    private ByteArray opaque2 = new ByteArray(50);
    private ByteArray registerRealm = new ByteArray(50);
    private ByteArray registerNonce = new ByteArray(100);
    private ByteArray registerQop = new ByteArray(15);
    private ByteArray registerOpaque = new ByteArray(50);
    private ByteArray publishRealm = new ByteArray(50);
    private ByteArray nonce3 = new ByteArray(100);
    private ByteArray qop3 = new ByteArray(15);
    private ByteArray opaque3 = new ByteArray(50);
    private ByteArray remoteHost = new ByteArray(16);
    private ByteArray localHost = new ByteArray(16);
    private int videoPort = 0;
    private int audioPort = 0;
    private int pendingPort = 0;
    private boolean busy = false;
    private String callIdSuffix = "" + DeviceUtils.randomInt();
    private ByteArray branch = new ByteArray(100);
    volatile boolean running = true;
    private Object waitLock = new Object();
    private ByteArray eTag = new ByteArray(10);
    private int publishNcCounter = 0;
    private String userAgent = "iTelMobileDialer-" + AppInfo.versionName;
    public int callType = 0;
    private final boolean isLegacy;
    private ByteArray pendingBuffer;
    private int nonceCount;
    ByteArray ha1Input;
    ByteArray ha2Input;
    ByteArray ha1;
    ByteArray ha2;
    ByteArray digestResponse;
    ByteArray digestBuffer;
    String cnonce;
    private int registerNcCounter;
    private int nonceCount2;
    ByteArray contactBuffer;
    boolean callPending;
    ByteArray sdpBuffer;
    ByteArray balanceBuffer;
    ByteArray balanceReply;
    ByteArray balancePacket;
    SipRecvThread mainReceiver;
    SipRecvThread keepAliveThread;
    private ByteArray cipherBuffer;
    volatile int cipherPosition;
    private ByteArray keyBuffer;
    private ByteArray dataBuffer;
    private ByteArray nameBuffer;
    private ByteArray sendBuffer;
    private ByteArray receiveBuffer;
    ByteArray rateBuffer;
    Set knownServerIps;
    private boolean firstRun;
    private long startTime;
    DialerService dialerService;
    Context context;
    ByteArray imei;
    CallLogDatabase groupStore;
    public FileReceiveManager callBlocklist;

    public SIPProvider(DialerService dialerService) {
        this.isLegacy = true;
        this.pendingBuffer = new ByteArray();
        this.nonceCount = 0;
        this.ha1Input = new ByteArray(130);
        this.ha2Input = new ByteArray(130);
        this.ha1 = new ByteArray(35);
        this.ha2 = new ByteArray(35);
        this.digestResponse = new ByteArray(35);
        this.digestBuffer = new ByteArray(250);
        this.cnonce = "c27e8997";
        this.registerNcCounter = 0;
        this.nonceCount2 = 0;
        this.contactBuffer = new ByteArray(150);
        this.callPending = false;
        this.sdpBuffer = new ByteArray(500);
        this.balanceBuffer = new ByteArray(32);
        this.balanceReply = new ByteArray(32);
        this.balancePacket = new ByteArray(256);
        this.mainReceiver = null;
        this.keepAliveThread = null;
        this.cipherBuffer = new ByteArray();
        this.cipherPosition = 0;
        this.keyBuffer = new ByteArray(100);
        this.dataBuffer = new ByteArray(100);
        this.nameBuffer = new ByteArray(100);
        this.sendBuffer = new ByteArray(2000);
        this.receiveBuffer = new ByteArray(2000);
        this.rateBuffer = new ByteArray("Rate=");
        this.knownServerIps = new HashSet<>(100);
        this.firstRun = true;
        this.startTime = 0L;
        this.dialerService = dialerService;
        this.context = this.dialerService.getApplicationContext();
        this.imei = new ByteArray(DeviceUtils.getImei(this.context));
        this.groupStore = CallLogDatabase.getInstance(this.context);
        this.callBlocklist = new FileReceiveManager(this);
    }

    private synchronized void resetCall() {
        long noDuration = 0L;
        CallState previousState = callState;
        callState = CallState.READY;
        if(callActive) {
            if(this.secondarySocket != null) {
                this.secondarySocket.close();
                this.secondarySocket = null;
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
        this.mediaFlag = false;
        if(this.connected2) {
            if(this.audioSession != null) {
                this.audioSession.stopReceiving();
            }

            this.connected2 = false;
        }

        if(previousState == CallState.INCOMING) {
            ForegroundTracker.getInstance((Context) this.dialerService).addMissedCall(this.callRecord.number.toString());
            if(this.callRecord != null) {
                this.callRecord.type = 2;
                this.callRecord.time = System.currentTimeMillis();
                this.groupStore.addCallLog(this.callRecord);
            }
        } else if(previousState != CallState.READY && previousState != CallState.INITIATING) {
            this.dialerService.updateDisplayStatus(this.dialerService.getStatusText(3));
            if(!this.busy && this.callRecord != null) {
                this.callRecord.duration = previousState == CallState._200_OK?System.currentTimeMillis() - this.callRecord.time:noDuration;
                callDurationMs = this.callRecord.duration;
                this.groupStore.addCallLog(this.callRecord);
            }
        }

        this.callRecord = null;
        if(this.busy) {
            this.busy = false;
        }

        this.incomingUri = null;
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

    private synchronized void fireConnectedEvent2() {
        if(callState != CallState.READY) {
            Log.i("SIPProvider", "fireConnectedEvent()");
            if(callState == CallState._200_OK) {
                this.connected = false;
                this.mediaFlag = false;
                if(this.connected2) {
                    this.connected2 = false;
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
                this.fallbackAddress2 = new InetSocketAddress(this.remoteHost.toString(), this.audioPort);

                while(this.secondarySocket == null || this.localPort == this.mediaPort) {
                    try {
                        this.secondarySocket = new DatagramSocket(this.mediaPort);
                    } catch (SocketException e) {
                        this.mediaPort += 1;
                        continue;
                    }
                    this.audioSession.setSocket(this.secondarySocket);
                }

                videoAddress = new InetSocketAddress(this.remoteHost.toString(), this.videoPort);
                Log.d("SIPProvider", "Video Address : " + videoAddress.toString());

                while(this.callType == 1 && videoSocket == null) {
                    try {
                        videoSocket = new DatagramSocket(this.videoPort2);
                    } catch (SocketException e) {
                        this.videoPort2 += 1;
                        continue;
                    }
                    this.audioSession.setSocket(this.secondarySocket);
                }

                this.mediaStream.start();
                this.audioSession.restartReceiving();
            } else if(this.connected2) {
                this.audioSession.restartReceiving();
            }

            InetSocketAddress remoteAddress = new InetSocketAddress(this.remoteHost.toString(), this.audioPort);
            if(!remoteAddress.equals(this.fallbackAddress2)) {
                this.fallbackAddress2 = remoteAddress;
                this.mediaStream.onRemoteAddressChanged();
            }

            if(callState == CallState._200_OK) {
                this.dialerService.setAudioMode(true);
                this.callRecord.answered = true;
                this.callRecord.time = System.currentTimeMillis();
                this.callRecord.number = this.calledNumber.toString();
                this.mediaStream.onCallConnected();
                this.dialerService.showDisplayStatus(this.dialerService.getStatusText(4));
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
                this.secondarySocket.send(packet);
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
                int port = stunInfo.SWITCH_PORT + 2 + DeviceUtils.randomInt() % 20;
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
            ObjectOutputStream stream = new ObjectOutputStream(this.context.openFileOutput("STUN_INFO.txt", 0));
            stream.writeObject(stunInfo);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startReceiver() {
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
            String text = new String(this.responseBuffer.arr);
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

        this.startServerIndex = DeviceUtils.randomInt() % this.candidates.size();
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
        this.callIdSuffix = DeviceUtils.randomInt() + this.userName.toString();
    }

    private void decodeCredentials() {
        byte[] nameBytes;
        if(this.nameBuffer.isEmpty()) {
            nameBytes = this.dialerService.getUsername().getBytes();
        } else {
            nameBytes = this.nameBuffer.arr;
        }

        // XOR the data with the key, then with the name bytes
        int index;
        for(index = 0; index < this.dataBuffer.length; ++index) {
            this.dataBuffer.arr[index] = (byte)(this.dataBuffer.arr[index] & 255);
            this.dataBuffer.arr[index] = (byte)(this.dataBuffer.arr[index] ^ this.keyBuffer.arr[index % nameBytes.length]);
        }

        for(index = 0; index < this.dataBuffer.length; ++index) {
            this.dataBuffer.arr[index] = (byte)(this.dataBuffer.arr[index] & 255);
            this.dataBuffer.arr[index] = (byte)(this.dataBuffer.arr[index] ^ nameBytes[index % this.keyBuffer.length]);
        }

        String name = this.nameBuffer.toString();
        this.dialerService.savePin(name, this.dataBuffer.toString());
    }

    public static synchronized StunInfo getStunInfo() {
        if(stunInfo == null) {
            stunInfo = new StunInfo();
        }

        return stunInfo;
    }
}
