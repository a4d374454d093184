package com.elvalio.itelmobiledialer.signalling;
import android.util.Log;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.ByteArrayUtil;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public final class SIPProvider implements Runnable {

    static StunInfo stunInfo;
    public static boolean callActive;
    public static int rcvRtpLen;
    public static int sendRtpLen;
    public static boolean signupNumbersPresent = false, signupNumbersFound = false, signupVerifyFlag = false;
    ByteArray accountId;
    ByteArray userName;
    ByteArray password;
    ByteArray displayName;
    volatile DatagramSocket socket;
    public volatile InetSocketAddress switchAddress;
    public volatile InetSocketAddress autoSignupAddress;
    public int mediaPort;
    public com.elvalio.itelmobiledialer.media.CallMediaState mediaStream;
    public int accountId2, retryAttempts;
    public ByteArray responseBuffer = new ByteArray(2000);
    int expires;
    private ByteArray balancePacket = new ByteArray(2000);
    private ByteArray localHost;
    private int localPort;
    private ByteArray contactUri = new ByteArray(200);
    private ByteArray routeHeader = new ByteArray(200);
    private ByteArray calledNumber = new ByteArray(100);
    private ByteArray callId = new ByteArray(100);
    private InCallRetransmissionThread retransmissionThread;
    private ByteArray localTag = new ByteArray(50);
    private ByteArray fromTag = new ByteArray(50);
    private int lastStatusCode, cseq, callIdSeed;
    private ByteArray remoteTag = new ByteArray(75);
    private ByteArray incomingUri = null;
    private boolean needsAuth = false;
    // Authentication state for BYE requests
    private ByteArray realm2 = new ByteArray(50);
    private ByteArray nonce2 = new ByteArray(100);
    private ByteArray clientNonce = new ByteArray(15);
    private ByteArray opaque2 = new ByteArray(50);
    public static volatile boolean registered = false;
    private boolean hasAuthChallenge;
    private boolean authPending2;
    // Authentication state for REGISTER requests
    private ByteArray registerRealm = new ByteArray(50);
    private ByteArray registerNonce = new ByteArray(100);
    private ByteArray registerClientNonce = new ByteArray(15);
    private ByteArray registerOpaque = new ByteArray(50);
    private int registerStatusCode;
    private int registerCSeq;
    private String callIdSuffix = "" + DeviceUtils.randomId();
    private Object waitLock = new Object();
    private String userAgent = "iTelMobileDialer-"
            + com.elvalio.itelmobiledialer.util.AppInfo.VERSION;
    private int nonceCount;
    ByteArray ha1Input, ha2Input, ha1, ha2, digestResponse, bufferR;
    String cnonce;
    private int registerNcCounter; // nonce counter for REGISTER (nc=00000001, 00000002, etc.)

    ByteArray bufferU;
    private ByteArray keyBuffer;
    DialerService dialerService;
    ByteArray imei;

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
        if (this.incomingUri != null && !this.incomingUri.isEmpty()) {
            ByteArray header = new ByteArray(200);
            this.incomingUri.getStrValueUptoSlashR(new ByteArray("To:"), header, 199);
            this.responseBuffer.append("From:");
            this.responseBuffer.append(header);
            this.responseBuffer.append(";tag=");
            this.responseBuffer.append(this.remoteTag).append("\r\n");
            header.reset();
            this.incomingUri.getStrValueUptoSlashR(new ByteArray("From:"), header, 199);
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

        if (this.needsAuth && (this.lastStatusCode == 401 || this.lastStatusCode == 407)) {
            this.ha1Input.reset();
            this.ha2Input.reset();
            this.ha1.reset();
            this.ha2.reset();
            this.bufferR.reset();
            this.digestResponse.reset();
            this.ha1Input.append(this.userName);
            this.ha1Input.append(':');
            this.ha1Input.append(this.realm2);
            this.ha1Input.append(':');
            this.ha1Input.append(this.password);
            this.ha2Input.append("BYE:sip:");
            appendServerAddress(this.ha2Input);
            com.elvalio.itelmobiledialer.util.ByteArrayUtil.md5Hex(this.ha1, this.ha1Input);
            com.elvalio.itelmobiledialer.util.ByteArrayUtil.md5Hex(this.ha2, this.ha2Input);
            this.bufferR.append(this.ha1);
            this.bufferR.append(':');
            this.bufferR.append(this.nonce2);
            this.bufferR.append(':');
            if (!this.clientNonce.isEmpty()) {
                ++this.nonceCount;
                this.bufferR.append(String.format("%08x", this.nonceCount));
                this.bufferR.append(':');
                this.bufferR.append(this.cnonce);
                this.bufferR.append(":");
                this.bufferR.append(this.clientNonce);
                this.bufferR.append(":");
            }

            this.bufferR.append(this.ha2);
            com.elvalio.itelmobiledialer.util.ByteArrayUtil.md5Hex(this.digestResponse, this.bufferR);
            if (this.lastStatusCode == 407) {
                this.responseBuffer.append("Proxy-Authorization: Digest username=\"");
            } else if (this.lastStatusCode == 401) {
                this.responseBuffer.append("Authorization: Digest username=\"");
            }

            this.responseBuffer.append(this.userName);
            this.responseBuffer.append("\", realm=\"");
            this.responseBuffer.append(this.realm2);
            this.responseBuffer.append("\", nonce=\"");
            this.responseBuffer.append(this.nonce2);
            this.responseBuffer.append("\", uri=\"sip:");
            appendServerAddress(this.responseBuffer);
            this.responseBuffer.append("\", response=\"");
            this.responseBuffer.append(this.digestResponse);
            this.responseBuffer.append("\", algorithm=MD5");
            if (!this.clientNonce.isEmpty()) {
                this.responseBuffer.append(", cnonce=\"").append(this.cnonce).append('"');
            }

            if (!this.opaque2.isEmpty()) {
                this.responseBuffer.append(", opaque=\"").append(this.opaque2).append('"');
            }

            if (!this.clientNonce.isEmpty()) {
                this.responseBuffer.append(", qop=").append(this.clientNonce).append(String.format(", nc=%08x", this.nonceCount));
            }

            this.responseBuffer.append("\r\n");
            this.needsAuth = false;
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
                    this.startReceiver();
                    synchronized (this.waitLock) {
                        try {
                            this.waitLock.wait();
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
                this.balancePacket.reset();
                this.balancePacket.append("REG2U=").append(this.userName).append("\r\n");
                if (!registered) {
                    this.balancePacket.append("C=").append(this.displayName).append("\r\nP=").append(this.password).append("\r\nO=").append(this.accountId).append("\r\n").append("ANDROID\r\n");
                    if (!this.imei.isEmpty()) {
                        this.balancePacket.append("IMEI=").append(this.imei).append("\r\n");
                    }

                    this.balancePacket.append("V=").append(com.elvalio.itelmobiledialer.util.AppInfo.VERSION).append("\r\n");
                    if (stunInfo.IM) {
                        String pushToken = this.dialerService.getGcmRegistrationId();
                        if (pushToken.length() != 0) {
                            this.balancePacket.append("PID=FT;ANDRD;");
                            this.balancePacket.append(pushToken).append("\r\n");
                        }
                    }
                }

                if (stunInfo.enableSocialBypass == 1) {
                    this.balancePacket.append("SOCIAL\r\n");
                }

                if (this.expires == 0) {
                    this.balancePacket.append("EXP=0");
                }

                this.sendBuffer(this.socket, this.balancePacket);
            } else {
                this.balancePacket.reset();
                if (!this.hasAuthChallenge) {
                    this.fromTag.copy("111".getBytes());
                    appendRandomDigits(this.fromTag);
                }

                this.balancePacket.append("REGISTER sip:");
                appendServerAddress(this.balancePacket);
                this.balancePacket.append(" SIP/2.0").append("\r\n");
                this.balancePacket.append("Via: SIP/2.0/UDP ");
                this.balancePacket.append(this.localHost);
                this.balancePacket.append(':');
                this.balancePacket.append(this.localPort);
                this.balancePacket.append(";rport;branch=z9hG4bK21");
                appendRandomDigits(this.balancePacket);
                this.balancePacket.append("\r\n");
                this.balancePacket.append("From: ");
                this.balancePacket.append(this.displayName);
                this.balancePacket.append(" <sip:");
                this.balancePacket.append(this.userName);
                this.balancePacket.append('@');
                appendServerAddress(this.balancePacket);
                this.balancePacket.append(">;tag=");
                this.balancePacket.append(this.fromTag).append("\r\n");
                this.balancePacket.append("To: <sip:");
                this.balancePacket.append(this.userName);
                this.balancePacket.append('@');
                appendServerAddress(this.balancePacket);
                this.balancePacket.append(">\r\nCall-ID: ");
                this.balancePacket.append(this.callIdSuffix);
                this.balancePacket.append('@');
                this.balancePacket.append(this.localHost).append("\r\n");
                this.balancePacket.append("CSeq: ");
                this.balancePacket.append(this.registerCSeq);
                this.balancePacket.append(" REGISTER\r\nContact: ");
                this.balancePacket.append(this.displayName);
                this.balancePacket.append(" <sip:");
                this.balancePacket.append(this.userName);
                this.balancePacket.append('@');
                this.balancePacket.append(this.localHost);
                this.balancePacket.append(':');
                this.balancePacket.append(this.localPort);
                this.balancePacket.append(">;expires=");
                this.balancePacket.append(expires).append("\r\n");
                if (expires == 0) {
                    this.balancePacket.append("Expires: 0\r\n");
                }

                if (this.hasAuthChallenge && (this.registerStatusCode == 401 || this.registerStatusCode == 407)) {
                    this.ha1Input.reset();
                    this.ha2Input.reset();
                    this.ha1.reset();
                    this.ha2.reset();
                    this.bufferR.reset();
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
                    this.bufferR.append(this.ha1);
                    this.bufferR.append(':');
                    this.bufferR.append(this.registerNonce);
                    this.bufferR.append(':');
                    if (!this.registerClientNonce.isEmpty()) {
                        ++this.registerNcCounter;
                        this.bufferR.append(String.format("%08x", this.registerNcCounter));
                        this.bufferR.append(':');
                        this.bufferR.append(this.cnonce);
                        this.bufferR.append(":");
                        this.bufferR.append(this.registerClientNonce);
                        this.bufferR.append(":");
                    }

                    this.bufferR.append(this.ha2);
                    com.elvalio.itelmobiledialer.util.ByteArrayUtil.md5Hex(this.digestResponse, this.bufferR);
                    if (this.registerStatusCode == 407) {
                        this.balancePacket.append("Proxy-Authorization: Digest username=\"");
                    } else if (this.registerStatusCode == 401) {
                        this.balancePacket.append("Authorization: Digest username=\"");
                    }

                    this.balancePacket.append(this.userName);
                    this.balancePacket.append("\", realm=\"");
                    this.balancePacket.append(this.registerRealm);
                    this.balancePacket.append("\", nonce=\"");
                    this.balancePacket.append(this.registerNonce);
                    this.balancePacket.append("\", uri=\"sip:");
                    appendServerAddress(this.balancePacket);
                    this.balancePacket.append("\", response=\"");
                    this.balancePacket.append(this.digestResponse);
                    this.balancePacket.append("\", algorithm=MD5");
                    if (!this.registerClientNonce.isEmpty()) {
                        this.balancePacket.append(", cnonce=\"").append(this.cnonce).append('"');
                    }

                    if (!this.registerOpaque.isEmpty()) {
                        this.balancePacket.append(", opaque=\"").append(this.registerOpaque).append('"');
                    }

                    if (!this.registerClientNonce.isEmpty()) {
                        this.balancePacket.append(", qop=");
                        this.balancePacket.append(this.registerClientNonce);
                        this.balancePacket.append(String.format(", nc=%08x", this.registerNcCounter));
                    }

                    this.balancePacket.append("\r\n");
                }

                this.balancePacket.append("User-Agent: ").append(this.userAgent).append("\r\n");
                if (stunInfo.IM && !registered) {
                    String pushToken = this.dialerService.getGcmRegistrationId();
                    if (pushToken.length() != 0) {
                        this.balancePacket.append("X-iTelPushNotification:FT;ANDRD;");
                        this.balancePacket.append(pushToken).append("\r\n");
                    }
                }

                this.balancePacket.append("Max-Forwards: 70\r\nContent-Length: 0\r\n\r\n");
                if (stunInfo != null && stunInfo.allowIMEISend && !this.imei.isEmpty()) {
                    this.balancePacket.append("IMEI=");
                    this.balancePacket.append(this.imei);
                }

                this.sendBuffer(this.socket, this.balancePacket);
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
                    buffer[position++] = (byte) imei.getCharacterAt(i);
                }
                ByteArray version = new ByteArray(com.elvalio.itelmobiledialer.util.AppInfo.VERSION);
                buffer[position++] = (byte) 0x90;
                buffer[position++] = (byte) 0x11;
                buffer[position++] = (byte) ((version.length >> 8) & 0xff);
                buffer[position++] = (byte) (version.length & 0xff);
                for (int i = 0; i < version.length; i++) {
                    buffer[position++] = (byte) version.getCharacterAt(i);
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

                if (!keyBuffer.isEmpty()) {
                    buffer[position++] = (byte) 0;
                    buffer[position++] = (byte) 5;
                    buffer[position++] = (byte) 0;
                    buffer[position++] = (byte) keyBuffer.length;
                    for (int i = 0; i < keyBuffer.length; i++) {
                        buffer[position++] = (byte) keyBuffer.getCharacterAt(i);
                    }

                    ByteArray digest = new ByteArray(100);
                    bufferU.reset();
                    bufferU.append(keyBuffer)
                            .append(dialerService.getSavedUsername())
                            .append(verifiedCode);
                    ByteArrayUtil.md5Hex(digest, bufferU);

                    buffer[position++] = (byte) 0;
                    buffer[position++] = (byte) 6;
                    buffer[position++] = (byte) 0;
                    buffer[position++] = (byte) digest.length;

                    for (int i = 0; i < digest.length; i++) {
                        buffer[position++] = (byte) digest.getCharacterAt(i);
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

}
