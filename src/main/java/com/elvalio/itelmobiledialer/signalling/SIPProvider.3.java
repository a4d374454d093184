package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.util.Log;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import java.net.InetSocketAddress;

public final class SIPProvider implements Runnable {

    public static int rcvRtpLen;
    static StunInfo stunInfo;

    volatile boolean authenticated;
    volatile int networkState;
    boolean busy;
    public volatile InetSocketAddress switchAddress, smsServerAddress, balanceServerAddress,
            autoSignupAddress, topUpServerAddress, rateServerAddress;
    DialerService dialerService;
    Context context;
    private boolean authPending2;
    private Object waitLock = new Object();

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
            if (networkState == 2)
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
                    for (String cradit : wtemp.toString().split("\\r?\\n")) {
                        if (cradit.length() != 0) stunInfo.operatorWebsite.add(cradit);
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
                    busy = true;
                    saveStunInfo();
                    if (stunInfo.useXorEncoding) {
                        int randomPort = stunInfo.SWITCH_PORT + 2 + ((DeviceUtils.randomId() % 20));
                        switchAddress = new InetSocketAddress(switchAddress.getAddress(), randomPort);
                    }
                    authenticated = false;
                    synchronized (waitLock) {
                        waitLock.notify();
                        ActivityTracker.onSwitchResolved();
                    }
                }
            }
        }
    }
}
