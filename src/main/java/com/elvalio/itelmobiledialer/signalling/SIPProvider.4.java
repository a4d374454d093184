package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.elvalio.itelmobiledialer.filetransfer.FileReceiveManager;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.AppInfo;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.itelmobiledialer.video.CodecSupport;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Set;

public final class SIPProvider implements Runnable {
    public static CallState callState;
    public static volatile boolean registered = false;
    public static DialerType dialerType = DialerType.EXPRESS_PLATINUM;
    private static volatile int videoCodec = 264;
    private int localPort;
    volatile DatagramSocket socket;
    public volatile InetSocketAddress switchAddress;
    public volatile InetSocketAddress balanceServerAddress;
    public volatile InetSocketAddress autoSignupAddress;
    public volatile InetSocketAddress fallbackAddress;
    volatile int networkState;
    volatile int stateCode;
    volatile boolean connectionFlag;
    public int mediaPort;
    public int videoPort2;
    public ByteArray responseBuffer;
    static StunInfo stunInfo;
    SipRecvThread mainReceiver;
    DialerService dialerService;
    private ByteArray localHost;
    private ByteArray routeHeader;
    private String userAgent;
    public int callType;
    private ByteArray keyBuffer;
    private ByteArray dataBuffer;
    private ByteArray nameBuffer;
    private boolean authPending2;
    boolean awaitingReply;
    ByteArray accountName;
    ByteArray signUpToken;
    ByteArray packetBuffer;
    Context context;
    Set knownServerIps;
    public FileReceiveManager callBlocklist;

    {
        responseBuffer = new ByteArray(2000);
        routeHeader = new ByteArray(200);
        userAgent = "iTelMobileDialer-" + AppInfo.appVersion;
        callType = 0;
    }

    private void openSocket(int newNetworkState) {
        DatagramSocket oldSocket = socket;
        socket = null;

        // 1 selects the wide port range, anything else the narrow one
        if (newNetworkState == 1) localPort = 15000 + (DeviceUtils.randomId() % 20000);
        else localPort = 44000 + (DeviceUtils.randomId() % 1000);
        Log.d("change socket", "Closing socket.and opening socket" + localPort);

        while (socket == null || localPort == mediaPort) {
            try {
                socket = new DatagramSocket(localPort);
                socket.setSoTimeout(60000);//SOCKET READ TIMEOUT (A VERY LONG TIMEOUT)
            } catch (SocketException e) {
                if (newNetworkState == 1) localPort = 15000 + (DeviceUtils.randomId() % 20000);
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
        packet.appendByte(provider.accountName.length >> 8 & 0xff);
        packet.appendByte(provider.accountName.length & 0xff);
        packet.append(provider.accountName);
        String opcode = provider.dialerService.getString(com.elvalio.mobiledialer.farhad_telecom.call_one.R.string.primary_opcode);
        if (opcode.length() != 0) {
            packet.appendByte(-128);
            packet.appendByte(48);
            packet.appendByte(opcode.length() >> 8 & 0xff);
            packet.appendByte(opcode.length() & 0xff);
            packet.append(opcode);
        }
        if (!provider.signUpToken.isEmpty()) {
            packet.appendByte(144);
            packet.appendByte(16);
            packet.appendByte(provider.signUpToken.length >> 8 & 0xff);
            packet.appendByte(provider.signUpToken.length & 0xff);
            packet.append(provider.signUpToken);
        }
        packet.appendByte(144);
        packet.appendByte(17);
        ByteArray versionBytes = new ByteArray(AppInfo.appVersion);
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

    private void forwardPacket(ByteArray data, int length, ByteArray data1) {
        buildAck(data, length, data1);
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
                        keyBuffer.reset();
                        for (int i = 0; i < fieldLength; ++i)
                            keyBuffer.appendByte(array[pos++]);
                    } else if (fieldType == 8 && fieldLength > 0) {
                        Log.d("Signup", "processAutoSignUp: got ENCRYPTED_PASSWORD");
                        dataBuffer.reset();
                        for (int i = 0; i < fieldLength; ++i)
                            dataBuffer.appendByte(array[pos++]);
                    } else if (fieldType == 1 && fieldLength > 0) {
                        Log.d("Signup", "processAutoSignUp: got PHONE_NUMBER");
                        nameBuffer.reset();
                        for (int i = 0; i < fieldLength; ++i)
                            nameBuffer.appendByte(array[pos++]);
                    } else {
                        pos += fieldLength;
                    }
                }
                if (!dataBuffer.isEmpty())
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

            networkState = 1;
            refreshEndpoints();
        }

        awaitingReply = true;
        Log.i("adf", "mirel testing dns len " + packetLength);
        return 1; // Success
    }

    private void reportMessage(ByteArray buffer) {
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
                responseBuffer.append(videoPort2);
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
                responseBuffer.append(videoPort2);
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


}
