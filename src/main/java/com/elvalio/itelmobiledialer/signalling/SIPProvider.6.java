package com.elvalio.itelmobiledialer.signalling;
import android.util.Log;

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
import com.elvalio.itelmobiledialer.util.AppInfo;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.video.CodecSupport;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SIPProvider implements Runnable {
    public static boolean debugEnabled;
    public static int rcvRtpLen;
    public static int sendRtpLen;
    static StunInfo stunInfo;
    public static CallState callState;
    public static boolean callActive;
    public static volatile DatagramSocket videoSocket;
    public static volatile InetSocketAddress videoAddress;
    private static volatile int videoCodec = 264;
    public static List<InetSocketAddress> extraServers = new ArrayList<>();
    public MediaDataReceiver audioSession;
    public int accountId2;
    volatile DatagramSocket socket;
    public ByteArray responseBuffer = new ByteArray(2000); // buffer for outgoing SIP messages
    ByteArray userName;
    ByteArray displayName;
    private ByteArray localHost;
    private int localPort;
    private ByteArray contactUri = new ByteArray(200);
    private ByteArray routeHeader = new ByteArray(200);
    private ByteArray calledNumber = new ByteArray(100);
    private ByteArray callId = new ByteArray(100);
    private ByteArray localTag = new ByteArray(50);
    private ByteArray remoteTag = new ByteArray(75);
    private ByteArray incomingUri = null;
    private ByteArray inviteMessage = null;
    private boolean authPending = false;
    private boolean needsAuth = false;
    private ByteArray realm = new ByteArray(50);
    private ByteArray nonce = new ByteArray(100);
    private ByteArray qop = new ByteArray(15);
    private ByteArray opaque = new ByteArray(50);
    private ByteArray realm2 = new ByteArray(50);
    private ByteArray nonce2 = new ByteArray(100);
    private ByteArray clientNonce = new ByteArray(15);
    private ByteArray opaque2 = new ByteArray(50);
    private ByteArray registerRealm = new ByteArray(50);
    private ByteArray registerNonce = new ByteArray(100);
    private ByteArray registerClientNonce = new ByteArray(15);
    private ByteArray registerOpaque = new ByteArray(50);
    private ByteArray publishRealm = new ByteArray(50);
    private ByteArray nonce3 = new ByteArray(100);
    private ByteArray publishQop = new ByteArray(15);
    private ByteArray opaque3 = new ByteArray(50);
    private ByteArray remoteHost = new ByteArray(16);
    private int audioPort = 0;
    private boolean isIvrCall = false;
    private ByteArray branchId = new ByteArray(100);
    private ByteArray eTag = new ByteArray(10);
    private int expiresValue = 0;
    private String userAgent = "iTelMobileDialer-" + AppInfo.appVersion;
    public int callType = 0;

    private SubscriptionThread callInfoSender;
    private MessageProcessor groupMessenger;
    private InCallRetransmissionThread retransmissionThread;
    public FileSendQueue callIdFilter;
    DialerService dialerService;
    CallLogDatabase groupStore;
    ByteArray bufferT;
    ByteArray bufferU;
    private RegistrationThread authManager;
    private FileInfo sdpSession;
    public CallMediaState mediaStream;
    private boolean ackPending;
    private CallLogEntry callRecord;
    private boolean flagC;
    public FileReceiveManager fileReceiveHandler;
    public volatile InetSocketAddress rateServerAddress;
    private int lastStatusCode;
    private int registerStatusCode;
    int lastFailureCode;
    private int publishStatusCode;
    public volatile InetSocketAddress fallbackAddress;
    public volatile InetSocketAddress balanceServerAddress;
    public int mediaPort;
    public int retryAttempts;
    int expires;
    public int videoPort2;
    public int mediaPort2;
    public volatile boolean connected;
    public  volatile boolean connected2;
    private int inviteCseq;
    private int cseq2;
    private int errorCount;
    private boolean hasAuthChallenge;
    private boolean authPending2;
    public volatile InetSocketAddress fallbackAddress2;

    private synchronized void handleSipMessage(ByteArray message) {

        int messageLength;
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

            statusCode = ((int) (message.getCharacterAt(8) - '0') * 100
                    + (int) (message.getCharacterAt(9) - '0') * 10
                    + (int) (message.getCharacterAt(10) - '0'));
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

                    bufferT.reset();

                    tempMessage.forward(tempMessage.iTelStrstr(new ByteArray("SIG_IP ")));

                    while (tempMessage.getStrUptoSlashR(new ByteArray("SIG_IP "), bufferT, 150)) {
                        try {
                            tempMessage.forward(bufferT.length);
                            bufferT.forward("SIG_IP ".length());
                            String[] splict = bufferT.toString().split(":");
                            extraServers.add(new InetSocketAddress(splict[0], Integer.parseInt(splict[1])));
                            bufferT.reset();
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
        bufferU.reset();
        message.getStrUptoSlashR("CSeq:", bufferU, 150);
        int i = 0;
        while (i < bufferU.length) {
            if (((bufferU.arr[i] < '0') || (bufferU.arr[i] > '9'))) {
                i++;
            } else {
                break;
            }
        }
        int cseq = 0;
        while (i < bufferU.length) {
            if ((bufferU.arr[i] >= '0') && (bufferU.arr[i] <= '9')) {
                cseq = cseq * 10 + (bufferU.arr[i] - '0');
                i++;
            } else {
                break;
            }
        }

        if (statusCode == 100) {
            if (bufferU.iTelStrstr("MESSAGE") >= 0) {
                groupMessenger.handleSipMessage(message, cseq, Message.MessageType.IM_100_TRYING, null);
            } else if (bufferU.iTelStrstr("INVITE") >= 0) {
                if (!isForeignCallId(message)) {
                    retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE_FT);
                } else {
                    retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE);
                }
            }
        } else if (statusCode == 200) {
            if (bufferU.iTelStrstr("REGISTER") >= 0) {//Status for Register
                Log.i("SIPProvider", "testing zipt got 200 for register ");
                parseBalance(message);
                recoverToReady();
                parseExpires(message);
            } else if (bufferU.iTelStrstr("INVITE") >= 0) {//Status for Invite
                Log.i("SIPProvider", "got 200 ok for invite");
                if (isOtherCall(message) && isCallIdAllowed(message) && isForeignCallId(message)) {
                    return;
                }
                bufferU.reset();
                message.getStrValueUptoSlashR("To:", bufferU, 300);
                ByteArray t = new ByteArray(300);
                bufferU.getStrValueUptoSlashR("<sip:", t, 300);
                remoteTag.reset();
                t.getStrValueUptoSlashR("tag=", remoteTag, 74);
                int remoteTagIndex = t.iTelStrstr("@");
                calledNumber.reset();
                calledNumber.append(t, remoteTagIndex);
                ByteArray tBuffer = new ByteArray();
                message.getStrValueUptoSlashR("Call-ID: ", tBuffer, 150);
                forwardPacket(calledNumber, cseq, message);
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
                    fireConnectedEvent2();

                    dialerService.updateInfo("");

                    if (callType == 1) {
                        sendNatProbes(videoSocket, videoAddress);
                    }
                } else {
                    PacketEnvelope packetEnvelope = parseMediaTransfer(message);
                    retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE_FT);

                    if (packetEnvelope != null) {
                        callIdFilter.startFileSending(retryAttempts, packetEnvelope.transferId, sdpSession.getPath(), calledNumber.toString(), tBuffer.toString());
                    }
                    Log.i("File Transfer", "got 200 ok" + message);
                }
            } else if (bufferU.iTelStrstr("BYE") >= 0 || bufferU.iTelStrstr("CANCEL") >= 0) {
                retransmissionThread.acknowledge(InCallRetransmissionThread.State.DISCONNECT);
                if (!isOtherCall(message)) {
                    bufferU.reset();
                    remoteTag.reset();
                    message.getStrValueUptoSlashR("To:", bufferU, 300);
                    ByteArray t = new ByteArray(300);
                    bufferU.getStrValueUptoSlashR("<sip:", t, 300);
                    t.getStrValueUptoSlashR("tag=", remoteTag, 74);
                    if (bufferU.iTelStrstr("CANCEL") >= 0) {
                        forwardPacket(calledNumber, cseq, message);
                    }
                    resetCall();
                    routeHeader.reset();
                    contactUri.reset();
                }
            } else if (bufferU.iTelStrstr("PUBLISH") >= 0) {

                debugEnabled = true;
                Log.i("jdoe_zipt", "testing zipt got 200 for publish ");
                bufferU.reset();
                eTag.reset();
                message.getStrValueUptoSlashR("SIP-ETag:", eTag, 300);
                message.getStrValueUptoSlashR("Expires:", bufferU, 300);
                expiresValue = bufferU.toInteger();
                messageLength = message.iTelStrstr("X-iTelSwitchPlusProfilePicture");
                if(messageLength!=-1){
                    ByteArray t = new ByteArray();
                    message.getStrValueUptoSlashR("hash:", t, 300);
                    dialerService.updateProfilePic(t.toString());
                }

                if (stunInfo.IM) {
                    if (!flagC) {
                        callInfoSender.start();

                        flagC = true;
                        groupMessenger.start();
                    }
                }
            } else if (bufferU.iTelStrstr("SUBSCRIBE") >= 0) {
                if(message.iTelStrstr("Event: Group Chat")!=-1){
                    groupMessenger.handleSipMessage(message, cseq, Message.MessageType.IM_200_OK_RECV, Message.MessageStatus.IM_GROUP_CREATE);
                }else{
                    bufferU.reset();
                    message.getStrValueUptoSlashR("To: <sip:", bufferU, 150);
                    messageLength = bufferU.iTelStrstr("@");
                    ByteArray t = new ByteArray();
                    t.append(bufferU, messageLength);
                    callInfoSender.removeSubscription(cseq);
                    String b1 = t.toString();
                    callInfoSender.removeSubscription(cseq);
                    if(!b1.equals("*") && (b1.equals("LISTED_IN_iTelSwitchPlusAdditionalToList") || DialerService.pendingItems.contains(b1))){
                        if(b1.equals("LISTED_IN_iTelSwitchPlusAdditionalToList")){
                            bufferU.reset();
                            message.getStrValueUptoSlashR("X-iTelSwitchPlusAdditionalToList: ", bufferU, 150);

                            Pattern p = Pattern.compile("<(.*?)>");
                            Matcher m = p.matcher(bufferU.toString());

                            while(m.find()){
                                String temp=m.group(1);
                                dialerService.storeContact(temp);
                            }

                        }else {
                            dialerService.storeContact(b1);
                        }
                    }
                }
            } else if (bufferU.iTelStrstr("INFO") > 0) {
                if (message.iTelStrstr("Event: Group Chat") != -1) {
                    groupMessenger.handleSipMessage(message, cseq, Message.MessageType.IM_200_OK_RECV, Message.MessageStatus.IM_GROUP_QUERY);
                } else {
                    handleUssdText(message);
                }
            } else if (bufferU.iTelStrstr("UPDATE") >= 0) {
                groupMessenger.handleSipMessage(message, cseq, Message.MessageType.IM_200_OK_RECV, null);
            } else if (bufferU.iTelStrstr("MESSAGE") > 0) {
                groupMessenger.handleSipMessage(message, cseq, Message.MessageType.IM_200_OK_RECV, null);
            }
        } else if (message.startsWith("INVITE")) { //Status for incoming invite
            if (callActive && !connected) {
                bufferU.reset();
                message.getStrValueUptoSlashR("Call-ID: ", bufferU, 150);
                if (bufferU.iTelStrstr(callId) >= 0) {
                    sendOkResponse(message);
                } else {
                    buildBusyResponse(message);
                }
            } else {
                if (message.iTelStrstr("m=message") != -1) {
                    Log.i("File Transfer", "got invite " + message);
                    bufferU.reset();
                    final ByteArray number = new ByteArray(150);
                    message.getStrValueUptoSlashR("From:", number, 300);
                    number.getStrValueUptoSlashR("<sip:", bufferU, 300);
                    messageLength = bufferU.iTelStrstr("@");
                    if (messageLength < 0) {
                        messageLength = bufferU.iTelStrstr(":");
                    }
                    if (messageLength < 0) {
                        messageLength = bufferU.iTelStrstr(">");
                    }
                    if (messageLength < 0) {
                        messageLength = bufferU.iTelStrstr(";");
                    }
                    calledNumber.reset();
                    calledNumber.append(bufferU, messageLength);
                    remoteTag.reset();
                    remoteTag.append("999");
                    appendRandomDigits(remoteTag);
                    appendRandomDigits(remoteTag);
                    localTag.reset();
                    localTag.append("222");
                    appendRandomDigits(localTag);
                    ByteArray command = new ByteArray();
                    message.getStrValueUptoSlashR("Call-ID: ", command, 150);

                    PacketEnvelope packetEnvelope = parseMediaTransfer(message);

                    bufferU.reset();
                    message.getStrValueUptoSlashR("Contact:", bufferU, 200);
                    contactUri.reset();
                    bufferU.getStrValueUptoSlashR(" <sip:", contactUri, 200);
                    routeHeader.reset();
                    message.getStrValueUptoSlashR("Record-Route: ", routeHeader, 200);
                    inviteCseq = cseq;
                    inviteMessage = new ByteArray(message.length);
                    inviteMessage.copy(message);
                    buildOkResponse(message);

                    sdpSession = new FileInfo(message);

                    if (packetEnvelope != null) {
                        fileReceiveHandler.startReceiving(sdpSession, retryAttempts, packetEnvelope.transferId, calledNumber.toString(), command.toString());
                    }
                } else {
                    if (DialerService.startupDone) {
                        buildBusyResponse(message);
                    } else {
                        if (stunInfo.allowIncomingCall && callState == CallState.READY) {
                            rcvRtpLen = 0;
                            sendRtpLen = 0;
                            dialerService.resetMediaController();
                            bufferU.reset();
                            final ByteArray number = new ByteArray(150);
                            message.getStrValueUptoSlashR("From:", number, 300);
                            number.getStrValueUptoSlashR("<sip:", bufferU, 300);
                            messageLength = bufferU.iTelStrstr("@");
                            if (messageLength < 0) {
                                messageLength = bufferU.iTelStrstr(":");
                            }
                            if (messageLength < 0) {
                                messageLength = bufferU.iTelStrstr(">");
                            }
                            if (messageLength < 0) {
                                messageLength = bufferU.iTelStrstr(";");
                            }
                            calledNumber.reset();
                            calledNumber.append(bufferU, messageLength);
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
                            bufferU.reset();
                            message.getStrValueUptoSlashR("Contact:", bufferU, 200);
                            contactUri.reset();
                            bufferU.getStrValueUptoSlashR(" <sip:", contactUri, 200);
                            routeHeader.reset();
                            message.getStrValueUptoSlashR("Record-Route: ", routeHeader, 200);
                            callState = CallState.INCOMING;
                            if (remoteHost.length > 0 && audioPort > 0) {
                                callActive = false;
                            }
                            inviteCseq = cseq;
                            incomingUri = new ByteArray(message.length);
                            incomingUri.copy(message);
                            sendSessionProgress(message);
                            fireConnectedEvent2();

                            if (callType == 0) {
                                dialerService.startCallFrame("incoming", calledNumber.toString());
                            } else {
                                sendNatProbes(videoSocket, videoAddress);
                                dialerService.startVideoCallFrame("incoming", calledNumber.toString(), "" + videoCodec);
                            }

                            connected = true;
                            dialerService.showDisplayStatus(dialerService.getStatusText(6));
                            dialerService.setNumber(calledNumber.toString());
                        } else if (stunInfo.allowIncomingCall && callState == CallState.INCOMING) {//Invite repeated
                            bufferU.reset();
                            message.getStrValueUptoSlashR("Call-ID: ", bufferU, 150);
                            if (bufferU.iTelStrstr(callId) >= 0) {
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
                    messageLength = t.iTelStrstr(";");
                    subscriptionState.append(t, messageLength);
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
                            messageLength = t.iTelStrstr("</note>");
                            if (messageLength != -1) {
                                basicNote.append(t, messageLength);
                            } else {
                                basicNote.append("");
                            }

                            t.reset();
                            message.getStrValueUptoSlashR("<im:im>", t, 150);
                            messageLength = t.iTelStrstr("</im:im>");
                            if (messageLength != -1) {
                                im.append(t, messageLength);
                            } else {
                                im.append("");
                            }

                            t.reset();
                            message.getStrValueUptoSlashR("<basic>", t, 150);
                            messageLength = t.iTelStrstr("</basic>");
                            if (messageLength != -1) {
                                imValue.append(t, messageLength);
                            } else {
                                imValue.append("");
                            }

                            t.reset();
                            message.getStrValueUptoSlashR("<cotnact priority=\"1\">>", t, 150);
                            messageLength = t.iTelStrstr("</contact>");
                            if (messageLength != -1) {
                                contact.append(t, messageLength);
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
                            dialerService.updateMessageStatus(n, status, basicNote.toString());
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
            groupMessenger.handleSipMessage(message, cseq, Message.MessageType.IM_GROUP_UPDATE_RECV, messageStatus);
        } else if (message.startsWith("MESSAGE")) {
            groupMessenger.handleSipMessage(message, cseq, Message.MessageType.IM_RECEIVE, null);
        } else if (message.startsWith("SUBSCRIBE")) {
            Message.MessageStatus messageStatus = Message.MessageStatus.IM_GROUP_CREATE;
            String event = "Expires:0";
            if (message.iTelStrstr(event) != -1) {
                messageStatus = Message.MessageStatus.IM_GROUP_LEAVE;
            }
            groupMessenger.handleSipMessage(message, cseq, Message.MessageType.IM_GROUP_SUBSCRIBE_RECV, messageStatus);
        } else if (message.startsWith("ACK")) {
            if (isOtherCall(message)) {
                groupMessenger.handleSipMessage(message, cseq, Message.MessageType.IM_ACK_RECV, null);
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
            if (bufferU.iTelStrstr("INVITE") >= 0) {
                retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE);
                if (isOtherCall(message)) {
                    return;
                }
                parseSdp(message);
                bufferU.reset();
                message.getStrValueUptoSlashR("To: <sip:", bufferU, 300);
                remoteTag.reset();
                bufferU.getStrValueUptoSlashR("tag=", remoteTag, 74);
                messageLength = bufferU.iTelStrstr("@");
                calledNumber.reset();
                calledNumber.append(bufferU, messageLength);
                callState = callState.getCallState(statusCode);
                dialerService.showDisplayStatus(dialerService.getStatusText(8));
                if (remoteHost.length > 0 && audioPort != 0) {
                    connected2 = false;
                } else {
                    connected2 = true;
                }
                Log.w("SIPProvider", "GOT INVITE " + statusCode + " & Play local rbt: " + connected2);
                fireConnectedEvent2();
                if (callType == 1) {
                    sendNatProbes(videoSocket, videoAddress);
                }
            }
        } else if (statusCode == 400 || statusCode == 403 || statusCode == 404 || statusCode == 406 || statusCode == 408 ||
                statusCode == 410 || statusCode == 480 || statusCode == 484 || statusCode == 486 || statusCode == 488 ||
                statusCode == 500 || statusCode == 501 || statusCode == 502 || statusCode == 503 || statusCode == 504 ||
                statusCode == 603) {
            if (bufferU.iTelStrstr("INVITE") >= 0) {
                if (!isForeignCallId(message)) {
                    retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE_FT);
                } else {
                    retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE);
                }

                if (isOtherCall(message) && isCallIdAllowed(message) && isForeignCallId(message)) {
                    return;
                }
                bufferU.reset();
                message.getStrValueUptoSlashR("To: <sip:", bufferU, 150);
                remoteTag.reset();
                bufferU.getStrValueUptoSlashR("tag=", remoteTag, 74);
                messageLength = bufferU.iTelStrstr("@");
                calledNumber.reset();
                calledNumber.append(bufferU, messageLength);
                buildAck(calledNumber, cseq, message);
                ByteArray t;
                t = new ByteArray();
                message.getStrValueUptoSlashR("Call-ID: ", t, 150);
                Log.e("SIPProvider", "Call Error: " + message.toString());

                if (!isForeignCallId(message)) {
                    callIdFilter.onFileSendFailedWithReason("File sending failed", t.toString());
                } else {

                    resetCall();
                    callState = CallState.READY;
                }
            } else if (bufferU.iTelStrstr("MESSAGE") >= 0) {
                groupMessenger.handleSipMessage(message, cseq, Message.MessageType.IM_404_NOT_FOUND, null);
            } else if (bufferU.iTelStrstr("UPDATE") >= 0) {
                groupMessenger.handleSipMessage(message, cseq, Message.MessageType.IM_404_NOT_FOUND, null);
            } else if (bufferU.iTelStrstr("INFO") >= 0) {
                if(message.iTelStrstr("Event: Group Chat") != -1){
                    groupMessenger.handleSipMessage(message,cseq,Message.MessageType.IM_404_NOT_FOUND,null);
                }
            } else if (bufferU.iTelStrstr("REGISTER") >= 0 && statusCode != 484) {
                startCallSetup();
            } else if (bufferU.iTelStrstr("BYE") >= 0) {
                retransmissionThread.acknowledge(InCallRetransmissionThread.State.DISCONNECT);
                buildByeMessage();
            } else if (bufferU.iTelStrstr("SUBSCRIBE") >= 0) {
                if (message.iTelStrstr("Event: Group Chat") != -1) {
                    groupMessenger.handleSipMessage(message,cseq,Message.MessageType.IM_404_NOT_FOUND,null);
                } else {
                    callInfoSender.removeSubscription(cseq);
                }
            }
        } else if (statusCode == 401 || statusCode == 407) {
            int type = -1;
            if (bufferU.iTelStrstr("REGISTER") >= 0) {
                hasAuthChallenge = true;
                type = 0;
            } else if (bufferU.iTelStrstr("INVITE") >= 0) {
                if (!isForeignCallId(message)) {
                    retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE_FT);
                } else {
                    retransmissionThread.acknowledge(InCallRetransmissionThread.State.INVITE);
                }
                authPending = true;
                type = 1;
            } else if (bufferU.iTelStrstr("BYE") >= 0) {
                retransmissionThread.acknowledge(InCallRetransmissionThread.State.DISCONNECT);
                needsAuth = true;
                type = 2;
            } else if (bufferU.iTelStrstr("PUBLISH") >= 0) {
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
                registerClientNonce.copy(qop);
                registerOpaque.copy(opaque);
                authManager.wakeUp();
            } else if (type == 3) {
                authPending2 = true;
                publishStatusCode = statusCode;
                publishRealm.copy(realm);
                nonce3.copy(nonce);
                publishQop.copy(qop);
                opaque3.copy(opaque);
                authManager.wakeUp();
            } else if (type == 1) {
                realm2.copy(realm);
                nonce2.copy(nonce);
                clientNonce.copy(qop);
                opaque2.copy(opaque);
                bufferU.reset();
                message.getStrValueUptoSlashR("To: <sip:", bufferU, 200);
                remoteTag.reset();
                bufferU.getStrValueUptoSlashR("tag=", remoteTag, 74);
                bufferU.reset();
                message.getStrValueUptoSlashR("branch=", bufferU, 99);
                messageLength = bufferU.iTelStrstr(";");
                branchId.reset();
                branchId.append(bufferU, messageLength);
                lastStatusCode = statusCode;
                ByteArray localBranchId = branchId;
                if (!callActive) {
                    int oldCSeq = cseq2;
                    cseq2 = cseq;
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
                    responseBuffer.append(cseq2);
                    responseBuffer.append(" ACK\r\n" + "Max-Forwards: 70\r\n" + "User-Agent: ").append(userAgent).append("\r\n").append("Content-Length: 0\r\n\r\n");
                    sendDefault(socket);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                    }
                    cseq2++;
                    sendInvite(localCalledNumber);
                    inviteCseq = cseq2;
                    cseq2 = oldCSeq + 1;
                    ackPending = false;
                }
            } else if (type == 2) {
                errorCount = statusCode;
                realm2.copy(realm);
                nonce2.copy(nonce);
                clientNonce.copy(qop);
                opaque2.copy(opaque);
                buildByeMessage();
            }
        } else if (statusCode == 487) {
            if (isOtherCall(message) && isCallIdAllowed(message) && isForeignCallId(message)) {
                return;
            }
            bufferU.reset();
            message.getStrValueUptoSlashR("To:", bufferU, 300);
            ByteArray t = new ByteArray(300);
            bufferU.getStrValueUptoSlashR("<sip:", t, 300);
            remoteTag.reset();
            t.getStrValueUptoSlashR("tag=", remoteTag, 74);
            forwardPacket(calledNumber, cseq, message);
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
            if (bufferU.iTelStrstr("REGISTER") >= 0) {
                parseExpires(message);
                authManager.wakeUp();
            }
        }
    }

}
