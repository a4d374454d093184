package com.elvalio.itelmobiledialer.signalling;
import android.util.Log;

import com.elvalio.itelmobiledialer.filetransfer.FileInfo;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.AppInfo;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.ByteArrayUtil;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;

public final class SIPProvider implements Runnable {

    public static boolean debugEnabled;
    static StunInfo stunInfo;

    private int fixedPort;
    int dnsServerCount;
    private int callIdNumber;
    private ByteArray calledNumber = new ByteArray(100);
    private ByteArray branch = new ByteArray(20);

    private ByteArray localHost;
    private int localPort;

    private boolean ackPending;
    private InCallRetransmissionThread retransmissionThread;
    private CallInfoSender callInfoSender;
    private ByteArray localTag = new ByteArray(50);
    DialerService dialerService;

    private String userAgent = "iTelMobileDialer-" + AppInfo.VARSION_STRING;

    public ByteArray responseBuffer = new ByteArray(2000);
    ByteArray userName;
    ByteArray password;
    ByteArray displayName;

    volatile InetSocketAddress[] serverAddresses;
    volatile DatagramSocket socket;
    volatile ArrayList<StunCandidate> candidates = new ArrayList<>();

    public volatile InetSocketAddress switchAddress;
    public volatile InetSocketAddress smsServerAddress;
    public volatile InetSocketAddress balanceServerAddress;
    public volatile InetSocketAddress autoSignupAddress;
    public volatile InetSocketAddress rateServerAddress;
    public int mode;
    public volatile boolean connected;
    public volatile boolean running;

    private int nonceCount;
    private int cseq2;
    String cnonce;
    private boolean authPending = false;
    private ByteArray realm = new ByteArray(50);
    private ByteArray nonce = new ByteArray(100);
    private ByteArray qop = new ByteArray(15);
    private ByteArray opaque = new ByteArray(50);
    private int errorCount;
    private FileInfo sdpSession;


    public final void sendInstantMessage(Message message) {

        ByteArray msgBuffer = new ByteArray(1500);
        Message.MessageType msgType = message.getMsgType();
        Message.MessageStatus statusType2 = message.getMsgStatus();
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

        if (statusType2 != null) {
            switch (statusType2) {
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
        if (debugEnabled) {
            sendBuffer(socket, msgBuffer);
        }
    }

    public final void forwardMessage(Message message, String localUri) {
        dialerService.storeIncomingMessage(message, localUri);
    }

    public final void send(ByteArray buffer) {
        sendBuffer(socket, buffer);
    }

    public final void sendInvite(ByteArray calledNumber, FileInfo fileIn, String uri) {
        this.sdpSession = fileIn;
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
        responseBuffer.append(uri).append("\r\n");
        responseBuffer.append("CSeq: ");
        responseBuffer.append(++cseq2);

        responseBuffer.append(" INVITE\r\n" +
                "Max-Forwards: 70").append("\r\n");

        if (authPending) {
            if (errorCount == 401 || errorCount == 407) {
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
                if (errorCount == 407) {
                    responseBuffer.append("Proxy-Authorization: Digest username=\"");
                } else if (errorCount == 401) {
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
        buildSdp(sdpFile, this.sdpSession);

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
            if (addr.equals(serverAddresses[i])) {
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
            reportMessage(responseBuf);
        } else {
            if (addr.getAddress().getHostAddress().equals(switchAddress.getAddress().getHostAddress())
                    && addr.getPort() >= stunInfo.SWITCH_PORT) {
                addr.getPort();
            }
            handleSipMessage(responseBuf);
        }

        if (addr.equals(rateServerAddress)) {
            if (responseBuf.iTelStrstr("INFO") > 0) {
                handleUssdText(responseBuf);
            }
        }
    }

    public final void sendDialedNumber(String number) {
        ByteArray buffer;
        buffer = new ByteArray(100 + number.length());
        ByteArray buffer1 = new ByteArray(1400 + number.length());

        buffer1.append("INFO sip:");
        buffer1.append(userName);
        buffer1.append("@");
        buffer1.append(stunInfo.SWITCH_IP);
        buffer1.append(":");
        buffer1.append(stunInfo.SWITCH_PORT);
        buffer1.append(" SIP/2.0\r\n");
        buffer1.append("Via: SIP/2.0/UDP ");
        buffer1.append(localHost);
        buffer1.append(":");
        buffer1.append(localPort);
        buffer1.append(";rport;branch=z9hG4bKPj");
        appendRandomDigits(buffer1);
        buffer1.append("\r\n");
        buffer1.append("Max-Forwards: 70\r\n");
        buffer1.append("From: ");
        buffer1.append("<sip:");
        buffer1.append(userName);
        buffer1.append("@");
        appendServerAddress(buffer1);
        buffer1.append(">;tag=");
        byte[] pack = {'1', '1', '1'};
        buffer1.append(pack);
        appendRandomDigits(buffer1);
        buffer1.append("\r\n" + "To: <sip:");
        buffer1.append(userName);
        buffer1.append("@");
        appendServerAddress(buffer1);
        buffer1.append(">\r\n" + "Call-ID: ");
        buffer1.append(callIdNumber);
        appendRandomDigits(buffer1);
        buffer1.append("@");
        buffer1.append(localHost);

        buffer1.append("\r\nCSeq: ");
        buffer1.append(fixedPort++);
        buffer1.append(" INFO\r\n");

        buffer1.append("Content-Type: text/plain\r\n");
        buffer1.append("Content-Length:");
        buffer.append("iTelSwitchPlus:DialedNumber: ");
        buffer.append(number);
        buffer1.append(buffer.length);
        buffer1.append("\r\n\r\n");
        buffer1.append(buffer);
        buffer1.append("\r\n");
        sendEncrypted(socket, buffer1, rateServerAddress);
    }

    public final void notifyCallInfo(String info, int signalCode) {
        callInfoSender.addSubscription(signalCode, info);
    }


}
