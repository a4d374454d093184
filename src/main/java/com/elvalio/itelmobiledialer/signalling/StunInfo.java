/*
 * Holds an operator's settings: server addresses and ports, header and footer bytes, audio and
 * transport tuning, and feature flags. Other code reads and writes the public fields directly. The
 * constructor creates the list fields once and then calls reset to load defaults. reset allocates
 * fresh ByteArray objects but clears the lists in place. The validity checks treat an empty
 * address or a zero port or address as unset.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.Serializable;
import java.util.ArrayList;

public class StunInfo implements Serializable
{
    /**
     * Fixed so that serialized instances stay readable across compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    public ByteArray AUTOSIGNUP_IP;
    public int AUTOSIGNUP_PORT;
    public int DID_AUTHENTICATION_TYPE;
    public int ADVERTISEMENT_DELAY;
    /**
     * Null after reset; the length getters return 0 for a null value.
     */
    public ByteArray FOOTER;
    public ByteArray HEADER;
    public ByteArray IVR_EXTENSION;
    public ByteArray VOICE_MAIL_EXTENSION;
    public ByteArray SUPPORT_EXTENSION;
    public ByteArray operatorName;
    /**
     * The element types of these raw lists are not fixed here.
     */
    public ArrayList operatorWebsite;
    public ArrayList accessNumbers;
    public ArrayList country;
    public ArrayList languageId;
    public ArrayList language;
    public ArrayList advertisementTexts;
    public int OUTGOING_FRAME_PER_PACKET;
    public ByteArray RTP_HEADER;
    public ByteArray SWITCH_IP;
    public ByteArray moneyTransferIP;
    public ByteArray profilePictureBaseUrl;
    public int SWITCH_PORT;
    public int moneyTransferPort;
    public boolean DID_HAS_HASH_AFTER_PIN;
    public boolean DID_HAS_HASH_AFTER_DIALED;
    public boolean DID_HAS_HASH_AFTER_LANGUAGE;
    public boolean DID_HAS_HASH_AFTER_PASS;
    public ArrayList<String> signupNumbers;
    public int audioSetting;
    public boolean allowIncomingCall;
    public boolean allowIMEISend;
    public ByteArray defaultAccessNumber;
    public ByteArray defaultLanguage;
    public int DID_DTMF_DELAY;
    public int jitterBufferLength;
    public ByteArray keys;
    public boolean useTCPforSignaling;
    public boolean useTCPforRTP;
    /**
     * volatile, so a write made on one thread is seen by other threads without locking.
     */
    public volatile boolean randomOutgoingPacket;
    public int duplicateOutgoingPacket;
    /**
     * reset leaves this and the other int server addresses, signupInt, the DID_ fields,
     * ADVERTISEMENT_DELAY, RATE and SUPPORT unchanged.
     */
    public int switchIPInt;
    public int signupInt;
    public ByteArray imeiNumber;
    public ByteArray dialerVersion;
    public ByteArray autoUpdateUrl;
    public int rateServerIP;
    public int mobileTopUpServerIP;
    public int outboundServerIP;
    public int balanceServerIP;
    public int smsServerIP;
    public int rateServerPort;
    public int mobileTopUpServerPort;
    public int outboundServerPort;
    public int balanceServerPort;
    public int smsServerPort;
    public boolean useXorEncoding;
    public int byteSaver;
    public int useOneByteSequence;
    public int useXorRTP;
    public int sendDummyBigFrame;
    public int terVoiceGain;
    public int orgVoiceGain;
    public int enableSocialBypass;
    public int socialPacketSendingLimit;
    public int socialMediaSocketCount;
    public boolean VOIP;
    public boolean SMS;
    public boolean TOPUP;
    public boolean IM;
    public boolean CALLTHROUGH;
    public boolean AUTO_PROVISION;
    public boolean CALLBACK;
    public boolean LOCATION;
    public boolean ADVERTISEMENT;
    public boolean VAS;
    public boolean FAX;
    public boolean VIDEO;
    public boolean FILE_TRANSFER;
    public boolean IVR;

    public boolean RATE;
    public boolean SUPPORT;

    /**
     * The lists must exist before reset runs, because reset clears them at its end; the flag
     * values set here are set again by reset.
     */
    public StunInfo(){
        VOIP = true;
        SMS = false;
        TOPUP = false;
        IM = false;
        CALLTHROUGH = false;
        AUTO_PROVISION = false;
        CALLBACK = false;
        LOCATION = false;
        ADVERTISEMENT = false;
        VAS = false;
        FAX = false;
        VIDEO = false;
        FILE_TRANSFER = false;
        IVR = false;

        operatorWebsite = new ArrayList();
        accessNumbers = new ArrayList();
        country = new ArrayList();
        languageId = new ArrayList();
        language = new ArrayList();
        advertisementTexts = new ArrayList();
        signupNumbers = new ArrayList();

        reset();
    }

    /**
     * Returns 0 while FOOTER is null, which it is after every reset, so callers can size buffers
     * without a null check.
     */
    public int getFooterLength(){
        if(FOOTER == null)
            return 0;
        return FOOTER.length;
    }

    public int getHeaderLength(){
        if(HEADER == null)
            return 0;
        return HEADER.length;
    }

    public int getRtpHeaderLength(){
        if(RTP_HEADER == null)
            return 0;
        return RTP_HEADER.length;
    }

    /**
     * Checks the text address and the port; for example, a filled SWITCH_IP with SWITCH_PORT 0
     * still counts as invalid.
     */
    public boolean invalidSwitchIpAndPort(){
        return isSwitchIpInvalid() || isSwitchPortInvalid();
    }

    /**
     * Depends on reset having left a non-null, empty AUTOSIGNUP_IP; the field itself is never
     * checked for null.
     */
    public boolean isAutoSignupIpInvalid(){
        return AUTOSIGNUP_IP.length == 0;
    }

    /**
     * The int form of the address; a switchIPInt of 0 with any port counts as invalid.
     */
    public boolean isSwitchIpIntAndPortInvalid(){
        return isSwitchIpIntInvalid() || isSwitchPortInvalid();
    }

    public boolean isSwitchIpIntInvalid(){
        return switchIPInt == 0;
    }

    public boolean isSwitchIpInvalid(){
        return SWITCH_IP.length == 0;
    }

    public boolean isSwitchPortInvalid(){
        return SWITCH_PORT == 0;
    }

    /**
     * Any exception is printed and swallowed, so a failure partway leaves the later fields with
     * their earlier values.
     */
    public void reset()
    {
        try
        {
            // Fresh objects, so a caller still holding an earlier ByteArray keeps its old
            // contents.
            AUTOSIGNUP_IP = new ByteArray(50);
            SWITCH_IP = new ByteArray(50);
            moneyTransferIP = new ByteArray(50);
            IVR_EXTENSION = new ByteArray(16);
            VOICE_MAIL_EXTENSION = new ByteArray(16);
            SUPPORT_EXTENSION = new ByteArray(16);
            operatorName = new ByteArray(50);
            HEADER = null;
            FOOTER = null;
            RTP_HEADER = null;
            imeiNumber = new ByteArray(20);
            autoUpdateUrl = new ByteArray(200);
            dialerVersion = new ByteArray(20);
            profilePictureBaseUrl = new ByteArray(100);
            defaultAccessNumber = new ByteArray(50);
            defaultLanguage = new ByteArray(20);

            // Seven bytes with the length set to 7, so this never reads as empty.
            keys = new ByteArray(7);
            keys.arr[0] = 0;
            keys.arr[1] = 0;
            keys.arr[2] = 0;
            keys.arr[3] = 0;
            keys.arr[4] = 0;
            keys.arr[5] = 0;
            keys.arr[6] = 0;
            keys.length = 7;

            useTCPforRTP = false;
            useTCPforSignaling = false;

            jitterBufferLength = 5;

            randomOutgoingPacket = false;
            duplicateOutgoingPacket = 0;

            OUTGOING_FRAME_PER_PACKET = 4;
            SWITCH_PORT = 0;
            moneyTransferPort = 0;
            SWITCH_IP.reset();

            moneyTransferIP.reset();

            audioSetting = 0;
            allowIncomingCall = true;
            allowIMEISend = false;

            IVR_EXTENSION.reset();
            VOICE_MAIL_EXTENSION.reset();

            rateServerPort = 0;
            mobileTopUpServerPort = 0;

            outboundServerPort = 0;

            balanceServerPort = 0;

            smsServerPort = 0;
            useXorEncoding = false;
            byteSaver = 0;
            useOneByteSequence = 0;
            useXorRTP = 0;
            sendDummyBigFrame = 0;
            moneyTransferPort =0;

            VOIP = true;
            SMS = false;
            TOPUP = false;
            IM = false;
            CALLTHROUGH = false;
            AUTO_PROVISION = false;
            CALLBACK = false;
            LOCATION = false;
            ADVERTISEMENT = false;
            VAS = false;
            FAX = false;
            VIDEO = false;
            FILE_TRANSFER = false;
            IVR = false;

            terVoiceGain = 2;
            orgVoiceGain = 2;

            enableSocialBypass = 0;
            socialPacketSendingLimit = 1;
            socialMediaSocketCount = 25;

            // Cleared in place, so a caller holding one of these lists sees it emptied.
            operatorWebsite.clear();
            accessNumbers.clear();
            country.clear();
            languageId.clear();
            language.clear();
            advertisementTexts.clear();
            signupNumbers.clear();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
