package com.elvalio.itelmobiledialer.signalling;
import android.util.Log;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.AppInfo;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.ByteArrayUtil;
import com.elvalio.itelmobiledialer.util.CallState;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public final class SIPProvider implements Runnable {

    static StunInfo stunInfo;
    public static CallState callState;
    public static int sendRtpLen = 0;
    public static int rcvRtpLen = 0;

    private ByteArray localHost;
    private int localPort;
    private int callIdSeed;
    private boolean ackPending;
    private int cseq2;
    private int errorCount;
    ByteArray userName;

    ByteArray password;
    ByteArray displayName;
    volatile DatagramSocket socket;
    private InCallRetransmissionThread retransmissionThread;

    boolean awaitingReply;
    public volatile InetSocketAddress autoSignupAddress;
    public volatile InetSocketAddress rateServerAddress;
    public volatile InetSocketAddress fallbackAddress;
    public volatile InetSocketAddress fallbackAddress2;
    int expires;
    public ByteArray responseBuffer = new ByteArray(2000);
    private ByteArray routeHeader = new ByteArray(200);
    private ByteArray calledNumber = new ByteArray(100);
    private ByteArray callId = new ByteArray(100);
    private ByteArray branch = new ByteArray(20);
    private ByteArray localTag = new ByteArray(50);
    private ByteArray remoteTag = new ByteArray(75);
    private boolean authPending = false;

    private ByteArray realm2 = new ByteArray(50);
    private ByteArray nonce2 = new ByteArray(100);
    private ByteArray clientNonce = new ByteArray(15);
    private ByteArray opaque2 = new ByteArray(50);
    private String userAgent = "iTelMobileDialer-" + AppInfo.versionName;
    private int nonceCount;
    String cnonce;
    ByteArray bufferT;
    ByteArray imei;
    CallLogDatabase groupStore;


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
        responseBuffer.append("CSeq: ").append(cseq2).append(" INVITE\r\n");
        responseBuffer.append("Max-Forwards: 70").append("\r\n");
        if (authPending) {
            if (errorCount == 401 || errorCount == 407) {
                ByteArray authorization = new ByteArray(130);
                ByteArray authAttribute = new ByteArray(130);
                ByteArray hashAttribute1 = new ByteArray(35);
                ByteArray hashAttribute2 = new ByteArray(35);
                ByteArray concAuthAttribute = new ByteArray(35);
                ByteArray digestAttribute = new ByteArray(150);
                authorization.append(userName).append(':').append(realm2).append(':').append(password);
                authAttribute.append("INVITE:sip:").append(target).append('@');
                appendServerAddress(authAttribute);
                ByteArrayUtil.md5Hex(hashAttribute1, authorization);
                ByteArrayUtil.md5Hex(hashAttribute2, authAttribute);
                digestAttribute.append(hashAttribute1).append(':').append(nonce2).append(':');
                if (!clientNonce.isEmpty()) {
                    nonceCount++;
                    digestAttribute.append(String.format("%08x", nonceCount)).append(':').append(cnonce).append(':').append(clientNonce).append(':');
                }
                digestAttribute.append(hashAttribute2);
                ByteArrayUtil.md5Hex(concAuthAttribute, digestAttribute);
                if (errorCount == 407) {
                    responseBuffer.append("Proxy-Authorization: ");
                    responseBuffer.append("Digest username=\"");
                } else if (errorCount == 401) {
                    responseBuffer.append("Authorization: ");
                    responseBuffer.append("Digest username=\"");
                }

                responseBuffer.append(userName);
                responseBuffer.append("\", ");
                responseBuffer.append("realm=\"");
                responseBuffer.append(realm2);
                responseBuffer.append("\", ");
                responseBuffer.append("nonce=\"");
                responseBuffer.append(nonce2);
                responseBuffer.append("\", ");
                responseBuffer.append("uri=\"sip:").append(target).append('@');
                appendServerAddress(responseBuffer);
                responseBuffer.append("\", ");
                responseBuffer.append("response=\"");
                responseBuffer.append(concAuthAttribute);
                responseBuffer.append("\", ");
                responseBuffer.append("algorithm=MD5");
                if (!clientNonce.isEmpty()) {
                    responseBuffer.append(", cnonce=\"").append(cnonce).append('\"');
                }
                if (!opaque2.isEmpty()) {
                    responseBuffer.append(", opaque=\"").append(opaque2).append("\"");
                }
                if (!clientNonce.isEmpty()) {
                    responseBuffer.append(", qop=").append(clientNonce).append(String.format(", nc=%08x", nonceCount));
                }
                responseBuffer.append("\r\n");
            }
            authPending = false;
        }
        if (groupStore.isPushCall(target.toString())) {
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
        bufferT.reset();
        responseBuffer.append("SIP/2.0 200 OK\r\n");
        ByteArray buffer2 = incomingRequest.readOnlyCopy();
        buffer2.forward(incomingRequest.iTelStrstr(new ByteArray("Via:")));
        while (buffer2.getStrUptoSlashR(new ByteArray("Via:"), bufferT, 150)) {
            responseBuffer.append(bufferT).append("\r\n");
            buffer2.forward(bufferT.length);
            bufferT.reset();
        }
        if (!routeHeader.isEmpty()) {
            responseBuffer.append("Route: ").append(routeHeader).append("\r\n");
        }
        incomingRequest.getStrUptoSlashR(new ByteArray("From:"), bufferT, 150);
        responseBuffer.append(bufferT).append("\r\n");
        bufferT.reset();
        incomingRequest.getStrUptoSlashR(new ByteArray("To:"), bufferT, 150);
        responseBuffer.append(bufferT);
        if (bufferT.iTelStrstr(new ByteArray("tag=")) < 0) {
            responseBuffer.append(";tag=").append(remoteTag);
        }
        bufferT.reset();
        responseBuffer.append("\r\n");
        incomingRequest.getStrUptoSlashR(new ByteArray("Call-ID:"), bufferT, 150);
        if (bufferT.isEmpty()) {
            incomingRequest.getStrUptoSlashR(new ByteArray("Call-Id:"), bufferT, 150);
        }
        responseBuffer.append(bufferT).append("\r\n");
        bufferT.reset();
        responseBuffer.append("Contact: ").append(displayName).append(" <sip:").append(userName).append('@').append(localHost).append(':').append(localPort).append('>').append("\r\n");
        incomingRequest.getStrUptoSlashR(new ByteArray("Max-Forwards:"), bufferT, 150);
        if (!bufferT.isEmpty()) {
            responseBuffer.append(bufferT).append("\r\n");
        }
        bufferT.reset();
        incomingRequest.getStrUptoSlashR(new ByteArray("CSeq:"), bufferT, 150);
        responseBuffer.append(bufferT).append("\r\n");
        bufferT.reset();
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
}
