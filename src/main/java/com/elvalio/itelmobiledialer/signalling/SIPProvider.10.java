package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.util.Log;

import com.elvalio.itelmobiledialer.filetransfer.FileSendQueue;
import com.elvalio.itelmobiledialer.media.CallMediaState;
import com.elvalio.itelmobiledialer.media.MediaDataReceiver;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.newMessaging.MessageProcessor;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.sms.CallLogEntry;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.ByteArrayUtil;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class SIPProvider implements Runnable {

    private RegistrationThread authManager;
    private SubscriptionThread callInfoSender;

    private MessageProcessor groupMessenger;

    private InCallRetransmissionThread retransmissionThread;

    private int lastStatusCode;
    public static CallState callState;
    private ByteArray inviteMessage = null;
    private boolean needsAuth = false;

    int expires;
    private int nonceCount;

    static StunInfo stunInfo;
    public volatile InetSocketAddress switchAddress;
    public volatile InetSocketAddress balanceServerAddress;
    public volatile InetSocketAddress fallbackAddress2;
    volatile DatagramSocket socket;
    public volatile DatagramSocket secondarySocket;
    volatile int networkState;
    public CallMediaState mediaStream;
    public MediaDataReceiver audioSession;
    ByteArray userName;
    ByteArray password;
    ByteArray displayName;
    private ByteArray cipherBuffer;
    private ByteArray bigBufferB;
    public ByteArray responseBuffer = new ByteArray(2000);
    SipRecvThread mainReceiver;
    SipRecvThread keepAliveThread;
    volatile boolean running = true;
    private ByteArray contactUri = new ByteArray(200);
    private ByteArray routeHeader = new ByteArray(200);

    private ByteArray calledNumber = new ByteArray(100);
    private ByteArray callId = new ByteArray(100);
    ByteArray ha1Input;
    ByteArray ha2Input;
    ByteArray ha1;
    ByteArray ha2;
    ByteArray digestInput;

    private Thread mainThread;

    ByteArray digestResponse;
    private ByteArray branch = new ByteArray(20);
    private ByteArray localTag = new ByteArray(50);
    private ByteArray remoteTag = new ByteArray(75);
    private ByteArray localHost;
    private int localPort;
    private ByteArray remoteHost = new ByteArray(16);
    private ByteArray incomingUri = null;
    private int callIdSeed;
    private int cseq;
    private boolean ackPending;
    private int cseq2;

    private ByteArray realm = new ByteArray(50);
    private ByteArray nonce = new ByteArray(100);
    private ByteArray qop = new ByteArray(15);
    private ByteArray opaque = new ByteArray(50);

    private int audioPort = 0;
    private boolean isIvrCall = false;

    Context context;
    CallLogDatabase groupStore;
    DialerService dialerService;
    volatile ArrayList candidates = new ArrayList();
    private int callIdValue;

    String cnonce;
    public static List blockedAddresses = new ArrayList();
    volatile int addressMatched;
    public static volatile boolean registered = false;
    private CallLogEntry callRecord;
    public FileSendQueue callIdFilter;
    private int cseq3;
    public static int rcvRtpLen;
    public static int sendRtpLen;

    public final void sendSubscribe(String target, int mode, int sequence) {
        this.bigBufferB.reset();
        byte[] targetBytes;
        try {
            targetBytes = target.getBytes("UTF-8");
        } catch (Exception e) {
            targetBytes = target.getBytes();
        }

        ByteArray buffer = this.bigBufferB;
        String targetText = new String(targetBytes);
        boolean isList = targetText.contains("<");
        this.callIdValue = DeviceUtils.randomId();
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
        buffer.append(this.callIdValue);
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
        this.sendBuffer(this.socket, this.bigBufferB);
    }

    public final void dispatchMessage(String from, Message msg) {
        this.dialerService.handleMessageReceived(from, msg);
    }

    public final void startRequestThread(String url, String postPara) {
        if (url != null && url.length() != 0) {
            this.cipherBuffer.reset();
            SmsSender smsSender = new SmsSender(this, url, postPara);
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

    public final void notifyCallEvent(String first, String second, String groupId, String fourth, String fifth, int type) {
        this.dialerService.onGroupCreated(first, second, groupId, fourth, fifth, type);
        this.dialerService.notifyGroupJoined(groupId);
        this.dialerService.updateGroupMembers(groupId);
        this.dialerService.updateGroupMembers(groupId);
    }

    public final void sendGroupMessage(String target, String text, boolean isGroup) {
        MessageProcessor processor = this.groupMessenger;
        System.currentTimeMillis();
        processor.sendMessage(target, text, isGroup);
    }

    public final void updateStatus(String user, short status, boolean set) {
        if (set) {
            this.groupStore.updateStatus(user, status);
        } else {
            this.groupStore.updateStatus(user, status);
        }

        Log.i("devuser", "statuschanged " + (int) status);
    }

    public final void checkBlockedAddress(SocketAddress address) {
        if (this.addressMatched == 0) {
            int index = 0;

            while (true) {
                if (index < blockedAddresses.size()) {
                    if (!address.equals(blockedAddresses.get(index))) {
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

        if (this.authManager != null) {
            this.authManager.stopRegistration();
            this.authManager = null;
        }

        if (!keepRegistration && registered) {
            this.sendIm();
            this.expires = 0;
            this.register(0);
            this.dialerService.updateRegistrationImage(false);
            registered = false;
        }

        if (this.running) {
            this.running = false;
            if (this.secondarySocket != null) {
                this.secondarySocket.close();
                this.secondarySocket = null;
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

        if (this.groupMessenger != null) {
            this.groupMessenger.stopProcessor();
        }

        if (this.callIdFilter != null) {
            this.callIdFilter.stop();
        }

        if (this.callInfoSender != null) {
            this.callInfoSender.stop();
        }

    }

    public final Context getContext() {
        return this.context;
    }

    public final void handleGroupMessage(Message message) {
        if (!this.groupStore.groupExists(message.getGroupId())) {
            CallLogDatabase store = this.groupStore;
            message.getCallID();
            store.addGroup(message.getGroupId(), "Group", "", 0);
            this.queryGroupInfo(message.getGroupId());
        }

        if (!message.getGroupName().equals(this.groupStore.getGroupName(message.getGroupId()))) {
            this.groupStore.renameGroup(message.getGroupId(), message.getGroupName());
            this.dialerService.updateGroupName(message.getGroupId());
            String senderName = ContactLookup.getDisplayName(this.dialerService, message.getFromUser());
            if (senderName == null) {
                senderName = message.getFromUser();
            }

            if (message.getFromUser().equals(this.userName.toString())) {
                this.groupStore.addGroupNotice(message.getCallID(), message.getGroupId(), String.format(this.dialerService.getStatusText(13), message.getGroupName()));
            } else {
                this.groupStore.addGroupNotice(message.getCallID(), message.getGroupId(), String.format(this.dialerService.getStatusText(14), senderName, message.getGroupName()));
            }
        }

    }

    public final void queryGroupInfo(String groupId) {
        this.groupMessenger.queueGroupMessage(groupId, "", groupId, "", Message.MessageStatus.IM_GROUP_QUERY, Message.MessageType.IM_GROUP_INFO_SEND);
    }

    public final void sendImStatus(String status, String show) {
        if (stunInfo.IM) {
            boolean closed;
            if (status.equalsIgnoreCase("closed")) {
                closed = true;
            } else {
                closed = false;
            }

            ++this.cseq3;
            ByteArray buffer = new ByteArray(2000);
            this.buildPublish(buffer, status, show, closed ? 1 : 0);
            this.sendBuffer(this.socket, buffer);
        }
    }

    public final int handleInvite(ByteArray number) {
        byte result = 1;
        rcvRtpLen = 0;
        sendRtpLen = 0;

        if (number.isEmpty()) {
            result = -3;
        } else {
            Log.i("SIPProvider", "devuser here");
            this.remoteHost.reset();
            this.audioPort = 0;
            ++this.cseq2;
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
            this.cseq = this.cseq2;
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
        if (this.networkState != 2) {
            this.networkState = 2;
            if (this.networkState == 1) {
                this.loadStunServers();
            } else if (this.networkState == 2) {
                int index = 0;

                // move every candidate to a slightly higher, randomised port
                while (index < this.candidates.size() && this.running) {
                    InetAddress host = ((ServerEntry) this.candidates.get(index)).address.getAddress();
                    int port = ((ServerEntry) this.candidates.get(index)).address.getPort() + 1 + DeviceUtils.randomId() % 10;
                    InetSocketAddress newAddress = new InetSocketAddress(host, port);
                    ((ServerEntry) this.candidates.get(index)).address = newAddress;
                    ++index;
                }
            }
        }

    }

    public final void handleGroupMembers(Message message) {
        if (message.getGroupMembers().length() != 0) {
            if (!this.groupStore.groupExists(message.getGroupId())) {
                CallLogDatabase store = this.groupStore;
                message.getCallID();
                store.addGroup(message.getGroupId(), message.getGroupName(), message.getGroupMembers(), 0);
                this.queryGroupInfo(message.getGroupId());
            }

            ArrayList allMembers = new ArrayList();
            ArrayList addedMembers = new ArrayList();
            String[] storedMembers = this.groupStore.getGroupMembers(message.getGroupId());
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
                this.groupStore.setGroupMembers(message.getGroupId(), joined);
                this.dialerService.updateGroupMembers(message.getGroupId());
                String senderName = ContactLookup.getDisplayName(this.dialerService, message.getFromUser());
                if (senderName == null) {
                    senderName = message.getFromUser();
                }

                if (message.getFromUser().equals(this.userName.toString())) {
                    this.groupStore.addGroupNotice(message.getCallID(), message.getGroupId(), String.format(this.dialerService.getStatusText(15), DeviceUtils.joinContactNames(this.dialerService, ", ", (String[]) addedMembers.toArray(new String[addedMembers.size()]))));
                } else {
                    this.groupStore.addGroupNotice(message.getCallID(), message.getGroupId(), String.format(this.dialerService.getStatusText(12), senderName, DeviceUtils.joinContactNames(this.dialerService, ", ", (String[]) addedMembers.toArray(new String[addedMembers.size()]))));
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

        if (this.needsAuth && (this.lastStatusCode == 401 || this.lastStatusCode == 407)) {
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
            ByteArrayUtil.computeMd5(this.ha1, this.ha1Input);
            ByteArrayUtil.computeMd5(this.ha2, this.ha2Input);
            this.digestInput.append(this.ha1);
            this.digestInput.append(SipConstants.COLON);
            this.digestInput.append(this.nonce);
            this.digestInput.append(SipConstants.COLON);
            if (!this.qop.isEmpty()) {
                ++this.nonceCount;
                this.digestInput.append(String.format("%08x", Integer.valueOf(this.nonceCount)));
                this.digestInput.append(SipConstants.COLON);
                this.digestInput.append(this.cnonce);
                this.digestInput.append(SipConstants.COLON);
                this.digestInput.append(this.qop);
                this.digestInput.append(SipConstants.COLON);
            }

            this.digestInput.append(this.ha2);
            ByteArrayUtil.computeMd5(this.digestResponse, this.digestInput);
            if (this.lastStatusCode == 407) {
                this.responseBuffer.append("Proxy-Authorization: Digest username=\"");
            } else if (this.lastStatusCode == 401) {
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
                this.responseBuffer.append(", qop=").append(this.qop).append(String.format(", nc=%08x", Integer.valueOf(this.nonceCount)));
            }

            this.responseBuffer.append("\r\n");
            this.needsAuth = false;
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
        this.groupMessenger.queueGroupMessage(memberList[0], groupName, "", members, Message.MessageStatus.IM_GROUP_CREATE, Message.MessageType.IM_GROUP_SUBSCRIBE_SEND);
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
                this.buildBusyResponse(this.incomingUri);
            } else {
                this.buildByeMessage();
            }

            this.resetCall();
            this.dialerService.updateInfo("");
        }
    }

    public final void handleGroupRemoval(Message message) {
        if (this.groupStore.getGroupState(message.getGroupId()) == 1) {
            this.groupStore.removeGroupMembership(message.getGroupId());
            this.groupStore.addGroupNotice(message.getCallID(), message.getGroupId(), this.dialerService.getStatusText(11));
            this.dialerService.notifyGroupLeft(message.getGroupId());
        }

    }

    public final void updateGroupSubject(String groupId, String subject) {
        this.groupMessenger.queueGroupMessage(groupId, subject, groupId, "", Message.MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE, Message.MessageType.IM_GROUP_UPDATE_SEND);
    }

}
