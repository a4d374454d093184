package com.elvalio.itelmobiledialer.signalling;
import android.util.Log;

import com.elvalio.itelmobiledialer.filetransfer.FileReceiveManager;
import com.elvalio.itelmobiledialer.filetransfer.FileInfo;
import com.elvalio.itelmobiledialer.filetransfer.FileSendQueue;
import com.elvalio.itelmobiledialer.media.MediaDataReceiver;
import com.elvalio.itelmobiledialer.media.CallMediaState;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.sms.SmsMessage2;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.video.CodecSupport;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public final class SIPProvider implements Runnable {
    public static boolean balanceFound;
    public static String balance;
    public static String previousBalance;
    public static String balanceChange;
    public static String currency;
    static StunInfo stunInfo;
    public static volatile DatagramSocket videoSocket;
    public static volatile InetSocketAddress videoAddress;
    private static volatile int videoCodec = 264;
    public static List mediaAddresses = new ArrayList<>();
    public static List blockedAddresses = new ArrayList<>();
    public MediaDataReceiver audioSession;
    public int dtmfPayloadType;
    public FileSendQueue callIdFilter;
    private ByteArray localHost;
    private int localPort;
    ByteArray accountId;
    ByteArray userName;
    ByteArray password;
    ByteArray displayName;
    volatile DatagramSocket socket;
    SmsMessage2 serverAddressHelper;
    public volatile InetSocketAddress switchAddress;
    public volatile InetSocketAddress balanceServerAddress;
    public volatile InetSocketAddress fallbackAddress2;
    public int mediaPort;
    public int accountId2;
    public int videoPort2;
    public volatile boolean connected2;
    public volatile boolean connected;
    public int retryAttempts;
    int expires;
    public volatile DatagramSocket secondarySocket;
    public CallMediaState mediaStream;
    public ByteArray responseBuffer = new ByteArray(2000);
    private ByteArray balancePacket = new ByteArray(2000);
    private ByteArray routeHeader = new ByteArray(200);
    private ByteArray remoteTag = new ByteArray(75);
    private ByteArray remoteHost = new ByteArray(16);
    private int videoPort = 0;
    private int audioPort = 0;
    public int callType = 0;
    ByteArray bufferT;
    boolean busy;
    ByteArray bufferU;
    ByteArray balanceBuffer;
    ByteArray bufferW;
    ByteArray bufferX;
    private ByteArray cipherBuffer;
    volatile int cipherPosition;
    ByteArray rateBuffer;
    DialerService dialerService;
    CallLogDatabase groupStore;
    public FileReceiveManager callBlocklist;

    // Extracts balance and currency from a billing server's response and reports them.
    private void parseBalance(ByteArray input) {
        int logicalLength = 0;
        balanceBuffer.reset();
        bufferW.reset();
        bufferX.reset();
        boolean balanceFoundLocal = false;
        if (input.getStrValueUptoSlashRFromBalance(new ByteArray("iTelSwitchPlus:"), bufferX, 256)) {
            balanceFoundLocal = true;
            if (bufferX.getStrValueUptoSlashR("Total-Limit=", balanceBuffer, 256)) {
                for (logicalLength = 0; logicalLength < balanceBuffer.length; ++logicalLength) {
                    if (balanceBuffer.getCharacterAt(logicalLength) == ' ') {
                        balanceBuffer.length = logicalLength;
                        break;
                    }
                }
            }
            bufferX.getStrValueUptoSlashR("Currency=", bufferW, 256);
            Log.i("jdoe", "the balance is " + bufferX.toString());
            balanceFound = true;
        }
        else if (input.getStrValueUptoSlashR("PortaBilling:", bufferX, 256)) {
            balanceFoundLocal = true;
            if (bufferX.getStrValueUptoSlashR("available-funds:", balanceBuffer, 256)) {
                for (logicalLength = 0; logicalLength < balanceBuffer.length; ++logicalLength) {
                    if (balanceBuffer.getCharacterAt(logicalLength) == ' ') {
                        balanceBuffer.length = logicalLength;
                        break;
                    }
                }
            }
            bufferX.getStrValueUptoSlashR("Currency=", bufferW, 256);
        }
        else if (input.getStrValueUptoSlashR("Server: VoizBridge Agent", bufferX, 256)) {
            balanceFoundLocal = true;
            if (bufferX.getStrValueUptoSlashR("Balance:", balanceBuffer, 256)) {
                for (logicalLength = 0; logicalLength < balanceBuffer.length; ++logicalLength) {
                    if (balanceBuffer.getCharacterAt(logicalLength) == ' ') {
                        balanceBuffer.length = logicalLength;
                        break;
                    }
                }
            }
            bufferX.getStrValueUptoSlashR("Currency=", bufferW, 256);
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
        if (bufferW.length == 0 && balanceFoundLocal) {
            input.getStrValueUptoSlashR("Currency:", bufferW, 256);
        }
        final boolean showBalance = balanceBuffer.length != 0 && balanceFoundLocal;
        SIPProvider.balance = balanceBuffer.toString();
        SIPProvider.currency = bufferW.toString();
        if (showBalance) {
            bufferX.reset();
            bufferX.append(dialerService.getStatusText(21)).append(balanceBuffer);
            if (bufferW.length != 0) {
                bufferX.append(' ').append(bufferW);
            }
            this.reportMessage(bufferX);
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
                fallbackAddress2 = new InetSocketAddress(remoteHost.toString(), audioPort);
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
                SIPProvider.mediaAddresses.add(fallbackAddress2);
                this.bufferT.reset();
                tmpData.forward(tmpData.iTelStrstr(new ByteArray("MEDIA_IP ")));
                while (tmpData.getStrUptoSlashR(new ByteArray("MEDIA_IP "), this.bufferT, 150)) {
                    tmpData.forward(this.bufferT.length);
                    this.bufferT.forward(9);
                    final String[] Token = this.bufferT.toString().split(":");
                    SIPProvider.mediaAddresses.add(new InetSocketAddress(Token[0], Integer.parseInt(Token[1])));
                    this.bufferT.reset();
                }
            }
            if (SIPProvider.stunInfo.enableSocialBypass == 1 && data.iTelStrstr("INCOMING_MEDIA ") != -1) {
                SIPProvider.blockedAddresses.clear();
                final ByteArray tmpData = data.readOnlyCopy();
                Log.d("md1", "Got multiple incoming media ip");
                this.bufferT.reset();
                tmpData.forward(tmpData.iTelStrstr(new ByteArray("INCOMING_MEDIA ")));
                while (tmpData.getStrUptoSlashR(new ByteArray("INCOMING_MEDIA "), this.bufferT, 150)) {
                    tmpData.forward(this.bufferT.length);
                    this.bufferT.forward(15);
                    final String[] Token = this.bufferT.toString().split(":");
                    SIPProvider.blockedAddresses.add(new InetSocketAddress(Token[0], Integer.parseInt(Token[1])));
                    this.bufferT.reset();
                }
                if (SIPProvider.blockedAddresses.size() > 0) {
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
                                SIPProvider.videoSocket = new DatagramSocket(videoPort2);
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
                final byte[] arr = data.arr;
                final int n = i;
                arr[n] ^= data.arr[i % SIPProvider.stunInfo.getHeaderLength()];
            }
            for (int i = SIPProvider.stunInfo.getHeaderLength(); i < data.length; ++i) {
                data.arr[i - SIPProvider.stunInfo.getHeaderLength()] = data.arr[i];
            }
            final ByteArray byteArray = data;
            byteArray.length -= SIPProvider.stunInfo.getHeaderLength();
        }
        else {
            if (SIPProvider.stunInfo.getFooterLength() > 0) {
                final ByteArray byteArray2 = data;
                byteArray2.length -= SIPProvider.stunInfo.getFooterLength();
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
        if (data.equals(cipherBuffer) || cipherPosition == 0) {
            return;
        }
        cipherBuffer.copy(data);
        --cipherPosition;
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
                this.serverAddressHelper.status = 0;
                this.serverAddressHelper.recipient = toNum;
                groupStore.saveMessage(this.serverAddressHelper);
                break;
            }
            case 1026: {
                statusText = statusText + "SMS Could not be sent";
                this.serverAddressHelper.status = 1;
                this.serverAddressHelper.recipient = toNum;
                groupStore.saveMessage(this.serverAddressHelper);
                break;
            }
        }
        if (toNum.length() > 0) {
            statusText = statusText + " to " + toNum;
        }
        dialerService.postCallStatus(statusText);
    }

    private void handleUssdText(ByteArray data) {
        this.bufferU.reset();
        data.getStrUptoSpace(this.rateBuffer, this.bufferU, 19);
        if (this.bufferU.length > 0) {
            this.bufferU.forward(5);
            this.dialerService.showRateDuration(this.bufferU.toString());
        }
    }

    private PacketEnvelope parseMediaTransfer(ByteArray data) {
        int i = 0;
        if (data.iTelStrstr(SipConstants.MEDIA_TRANSFER_IP) == -1) {
            return null;
        }
        final PacketEnvelope packet = new PacketEnvelope(this);
        packet.data = new ByteArray();
        packet.length = 0;
        data.getStrValueUptoSlashR(SipConstants.MEDIA_TRANSFER_IP, packet.data, 16);
        final ByteArray p = new ByteArray(150);
        data.getStrValueUptoSlashR(SipConstants.MEDIA_TRANSFER_PORT, p, 149);
        for (i = 0; i < p.length && p.charAt(i) >= '0' && p.charAt(i) <= '9'; ++i) {
            packet.length = packet.length * 10 + p.charAt(i) - 48;
        }
        packet.address = new InetSocketAddress(packet.data.toString(), packet.length);
        Log.i("rroe", "Media transfer address: " + packet.address.toString() + " port: " + packet.length);
        return packet;
    }

    private boolean isCallIdAllowed(ByteArray data) {
        final ByteArray callId = new ByteArray();
        data.getStrValueUptoSlashR("Call-ID: ", callId, 150);
        return !callBlocklist.hasReceiver(callId.toString());
    }

    private boolean isForeignCallId(ByteArray data) {
        final ByteArray callId = new ByteArray();
        data.getStrValueUptoSlashR("Call-ID: ", callId, 150);
        return callId.iTelStrstr(callIdFilter.getActiveCallId()) < 0;
    }

    private void buildOkResponse(ByteArray request) {
        this.responseBuffer.reset();
        this.bufferT.reset();
        this.responseBuffer.append("SIP/2.0 200 OK\r\n");
        final ByteArray tmpData = request.readOnlyCopy();
        tmpData.forward(request.iTelStrstr(SipConstants.VIA_HEADER));
        while (tmpData.getStrUptoSlashR(SipConstants.VIA_HEADER, this.bufferT, 150)) {
            this.responseBuffer.append(this.bufferT).append("\r\n");
            tmpData.forward(this.bufferT.length);
            this.bufferT.reset();
        }
        if (!this.routeHeader.isEmpty()) {
            this.responseBuffer.append(SipConstants.ROUTE_HEADER).append(this.routeHeader).append("\r\n");
        }
        request.getStrUptoSlashR(SipConstants.FROM_HEADER, this.bufferT, 150);
        this.responseBuffer.append(this.bufferT).append("\r\n");
        this.bufferT.reset();
        request.getStrUptoSlashR(SipConstants.TO_HEADER, this.bufferT, 150);
        this.responseBuffer.append(this.bufferT);
        if (this.bufferT.iTelStrstr(SipConstants.TAG_PARAM) < 0) {
            this.responseBuffer.append(";tag=");
            this.responseBuffer.append(this.remoteTag);
        }
        this.bufferT.reset();
        this.responseBuffer.append("\r\n");
        request.getStrUptoSlashR(SipConstants.CALL_ID_HEADER, this.bufferT, 150);
        if (this.bufferT.isEmpty()) {
            request.getStrUptoSlashR(SipConstants.CALL_ID_COMPACT_HEADER, this.bufferT, 150);
        }
        this.responseBuffer.append(this.bufferT).append("\r\n");
        this.bufferT.reset();
        this.responseBuffer.append("Contact: ");
        this.responseBuffer.append(this.displayName);
        this.responseBuffer.append(SipConstants.SIP_URI_PREFIX);
        this.responseBuffer.append(this.userName);
        this.responseBuffer.append('@');
        this.responseBuffer.append(this.localHost);
        this.responseBuffer.append(SipConstants.HOST_PORT_SEPARATOR);
        this.responseBuffer.append(this.localPort);
        this.responseBuffer.append('>').append("\r\n");
        request.getStrUptoSlashR(SipConstants.MAX_FORWARDS_HEADER, this.bufferT, 150);
        if (!this.bufferT.isEmpty()) {
            this.responseBuffer.append(this.bufferT).append("\r\n");
        }
        this.bufferT.reset();
        request.getStrUptoSlashR(SipConstants.CSEQ_HEADER, this.bufferT, 150);
        this.responseBuffer.append(this.bufferT).append("\r\n");
        this.bufferT.reset();
        if (request.startsWith(SipConstants.INVITE_METHOD.arr)) {
            this.responseBuffer.append("Content-Type: application/sdp\r\nContent-Length: ");
            final ByteArray data = new ByteArray(2000);
            this.buildSdp(data, (FileInfo) null);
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
    private void sendBalanceQuery() {
        if (SIPProvider.stunInfo.balanceServerPort == 0) {
            return;
        }
        this.balancePacket.reset();
        this.balancePacket.appendByte(2);
        this.balancePacket.appendByte(1);
        this.balancePacket.appendByte(0).append(0);
        this.balancePacket.appendByte(1);
        this.balancePacket.appendByte(4);
        this.balancePacket.appendByte(this.accountId.length >> 8 & 0xFF);
        this.balancePacket.appendByte(this.accountId.length & 0xFF);
        this.balancePacket.append(this.accountId);
        this.balancePacket.appendByte(1);
        this.balancePacket.appendByte(5);
        this.balancePacket.appendByte(this.userName.length >> 8 & 0xFF);
        this.balancePacket.appendByte(this.userName.length & 0xFF);
        this.balancePacket.append(this.userName);
        this.balancePacket.appendByte(1);
        this.balancePacket.appendByte(6);
        this.balancePacket.appendByte(this.password.length >> 8 & 0xFF);
        this.balancePacket.appendByte(this.password.length & 0xFF);
        this.balancePacket.append(this.password);
        this.balancePacket.arr[2] = (byte)(this.balancePacket.length - 4 >> 8 & 0xFF);
        this.balancePacket.arr[3] = (byte)(this.balancePacket.length - 4 & 0xFF);
        this.sendEncrypted(socket, this.balancePacket, balanceServerAddress);
    }
}
