package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import com.elvalio.itelmobiledialer.filetransfer.FileInfo;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.AppInfo;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.ByteArrayUtil;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.DeviceUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public final class SIPProvider implements Runnable {

    public static boolean presencePublished;
    static StunInfo stunInfo;
    public static CallState callState;
    public static DialerType dialerType = DialerType.EXPRESS_PLATINUM;
    public static volatile boolean registered = false;

    private ByteArray localHost;
    private int localPort;

    private int publishStatusCode;

    ByteArray accountId;
    ByteArray userName;
    ByteArray password;
    ByteArray displayName;

    volatile DatagramSocket socket;

    private int cseq3;
    private int branchSeed;
    private boolean authPending2;

    public volatile InetSocketAddress switchAddress;
    public int mediaPort;
    public int messagePort;

    public ByteArray responseBuffer = new ByteArray(2000);
    private ByteArray contactUri = new ByteArray(200);
    private ByteArray routeHeader = new ByteArray(200);
    private ByteArray calledPartyBuffer = new ByteArray(100);
    private ByteArray fromTag = new ByteArray(50);
    private ByteArray publishRealm = new ByteArray(50);
    private ByteArray nonce3 = new ByteArray(100);
    private ByteArray publishQop = new ByteArray(15);
    private ByteArray opaque3 = new ByteArray(50);
    private ByteArray eTag = new ByteArray(10);

    private String userAgent = "iTelMobileDialer-" + AppInfo.VERSION;
    private ByteArray pendingBuffer;

    ByteArray ha1Input;
    ByteArray ha2Input;
    ByteArray ha1;
    ByteArray ha2;
    ByteArray digestResponse;
    ByteArray digestInput;

    String cnonce;

    private int nonceCount2;

    DialerService dialerService;
    Context context;
    ByteArray additionalInfo;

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
            long deviceCode = DeviceUtils.getDeviceCode(provider.context);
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
            ByteArray version = new ByteArray(AppInfo.VERSION);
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

    private void buildAck(ByteArray number, int cseqModifier, ByteArray invite2OkMessage) {
        byte c = 0;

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
            temp.getStrValueUptoSlashR(new ByteArray("Record-Route: "), recordRoute, 200);
            if (recordRoute.isEmpty())
                break;

            if (!routeHeader.isEmpty()) {
                // Later Record-Route entries go in front, so the route set ends up reversed
                ByteArray temp2 = new ByteArray(routeHeader.length);
                temp2.copy(routeHeader);
                routeHeader.append(recordRoute);
                routeHeader.append(", ");
                routeHeader.append(temp2);
            } else
                routeHeader.append(recordRoute);
            recordRouteHeader.append(recordRoute);
            temp.forward(recordRouteIndex);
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
                while (routeHeaderCopy.getCharacterAt(copyIndex + 1 + n) != c) {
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
        responseBuffer.append(cseqModifier);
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
            sdp.append(messagePort);
            sdp.append(" udp *").append("\r\n");

            if (fileInfo != null) {
                sdp.append("a=file-selector:name:\"").append(fileInfo.getName()).append("\" type:").append(fileInfo.getType()).append(" size:").append(fileInfo
                    .getSize()).append(" hash:" + "md5:").append(fileInfo.getHash()).append("\r\n");
                sdp.append("a=file-disposition:render").append("\r\n");
                sdp.append("a=file-date:creation:\"").append(fileInfo
                    .getCreationDate().value.toString()).append("\"\r\n");
                sdp.append("a=chunk-size:1024B").append("\r\n");
                sdp.append("a=zipped:" + fileInfo.getZipped()).append("\r\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SIPProvider", "Exception in SDPMessage: " + e.getMessage());
        }
    }

    // Appends a DNS query (one question, type A, class IN) for the given host name
    static void appendDomainLabels(ByteArray query, String hostName) {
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

        if (!authPending2) {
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
        request.append(branchSeed);
        request.append('@');
        request.append(localHost).append("\r\n");
        request.append("CSeq: ");
        request.append(cseq3);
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

        if (authPending2 && (publishStatusCode == 401 || publishStatusCode == 407)) {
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
            digestInput.append(nonce3);
            digestInput.append(':');

            if (!publishQop.isEmpty()) {
                nonceCount2++;
                digestInput.append(String.format("%08x", nonceCount2));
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
            request.append(nonce3);
            request.append("\", uri=\"sip:");
            appendServerAddress(request);
            request.append("\", response=\"");
            request.append(digestResponse);
            request.append("\", algorithm=MD5");

            if (!publishQop.isEmpty()) {
                request.append(", cnonce=\"").append(cnonce).append('"');
            }
            if (!opaque3.isEmpty())
                request.append(", opaque=\"").append(opaque3).append('"');
            if (!publishQop.isEmpty()) {
                request.append(", qop=");
                request.append(publishQop);
                request.append(String.format(", nc=%08x", nonceCount2));
            }
            request.append("\r\n");
            authPending2 = false;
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

    private synchronized void sendEncrypted(DatagramSocket datagramSocket2, ByteArray sendByte, InetSocketAddress switchAddress2) {
        byte[] byteData;
        int data = 0;
        int byteCount;
        if (switchAddress2 != null && sendByte.getLength() + stunInfo.getHeaderLength() <= 1400) {
            int i;
            if (stunInfo.useXorEncoding) {
                if (stunInfo.getHeaderLength() > 0) {

                    // Random header, then the payload XOR-ed with it
                    pendingBuffer.reset();
                    for (i = 0; i < stunInfo.getHeaderLength(); i++)
                        pendingBuffer.appendByte(DeviceUtils.randomId() % 135 + 1);
                    sendByte.prepend(pendingBuffer);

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
                    data = sendByte.offset;
                    byteCount = sendByte.length;
                    int dataCount = stunInfo.keys.length;
                    byte[] keys = stunInfo.keys.arr;

                    for (i = 0; i < byteCount; i++) {
                        byteData[data + i] = (byte) (byteData[data + i] + keys[i % dataCount]);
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
            Log.i("SIPProvider", "rate server address " + switchAddress2.getPort());
            packet.setSocketAddress(switchAddress2);
            if (datagramSocket2 != null) {
                try {
                    datagramSocket2.send(packet);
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

}
