/*
 * Encodes requests and decodes replies for the mobile-money socket protocol. Each reply starts
 * with a 16-bit big-endian message type and a 16-bit end offset. These are followed by
 * type-length-value fields, which each parser walks from offset 4, skipping unknown types by their
 * length. Several parsers copy a 0x0481 field into the static nonce, and every sendRequest
 * overload except the username-only one passes that nonce to PacketBuilder, so one reply's nonce
 * feeds the next request. Packets are built by PacketBuilder, encrypted, then written straight to
 * the socket.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.util.Log;

import com.elvalio.itelmobiledialer.topup.ByteUtils;

import java.net.Socket;
import java.util.ArrayList;

public final class MobileMoneyProtocol {

    /**
     * Set from any 0x0481 field by the login, country-list and topup-amount parsers.
     * MobileMoneyConnector clears it on connect and on login status "0".
     */
    public static String nonce = "";
    private static String logTag = "MobileMoneyEngine";

    /**
     * Returns the text of the last 0x044f field, or null if there is none, and updates nonce along
     * the way. Trace: the value at offset 2 is 9, then field 0x044f has length 1 and the byte '1'
     * at offset 8. The cursor moves 4, 8, 9, the loop stops at 9, and "1" is returned.
     */
    public static String parseDialerLoginResponse(byte[] bytes) {
        Log.v(logTag, "processDialerLoginResponse");
        // The cursor starts at 4 and counts from the first byte of the message, so this value acts
        // as an absolute end offset, not the size of the fields alone.
        int dataLength = readUnsignedShort(bytes, 2);
        int cursor = 4;
        String status = null;
        // Each field is encoded as type (2 bytes), length (2 bytes), value.
        while (cursor < dataLength) {
            int type = readUnsignedShort(bytes, cursor);
            cursor += 2;
            int length = readUnsignedShort(bytes, cursor);
            cursor += 2;
            if (type == 0x0481) {
                nonce = new String(copyBytes(bytes, cursor, length));
                Log.i(logTag, "nonce : " + nonce);
            } else if (type == 0x044f) {
                status = new String(copyBytes(bytes, cursor, length));
                Log.i(logTag, "restponse status : " + status);
            }
            // Advancing by length skips the fields this parser ignores as well as the ones it
            // read.
            cursor += length;
        }
        return status;
    }
    // Reads a big-endian unsigned 16-bit value.
    private static int readUnsignedShort(byte[] bytes, int index) {
        // Masking with 0xFF stops sign extension: the byte 0x83 is -125 in Java but 0x83 after
        // masking, so bytes 0x04 0x83 give 0x0483.
        return ((bytes[index] & 0xFF) << 8) | (bytes[index + 1] & 0xFF);
    }
    /**
     * Copies length bytes from startIndex. A zero length gives an empty array. A field running
     * past the buffer throws ArrayIndexOutOfBoundsException, which ReaderThread catches and turns
     * into a disconnect.
     */
    private static byte[] copyBytes(byte[] source, int startIndex, int length) {
        byte[] target = new byte[length];
        for (int i = 0; i < length; i++) {
            target[i] = source[startIndex++];
        }
        return target;
    }

    /**
     * Pairs each 0x31c name with the most recent 0x31f id, or with 0 if no id came earlier, so ids
     * must precede their names. Example: id "12", name A, name B gives (12, A) and (12, B). A
     * non-numeric id makes parseInt throw NumberFormatException, which ends the reader loop.
     */
    public static ArrayList parseCountryListResponse(byte[] bytes) {
        Log.v(logTag, "processCountryListResponse");
        int dataLength = MobileMoneyProtocol.readUnsignedShort(bytes, 2);
        int cursor = 4;
        String name = null;
        ArrayList countries = new ArrayList();
        int id = 0;
        while (cursor < dataLength) {

            int type = MobileMoneyProtocol.readUnsignedShort(bytes, cursor);
            cursor += 2;
            int length = MobileMoneyProtocol.readUnsignedShort(bytes, cursor);
            cursor += 2;
            if (type == 0x0481) {
                nonce = new String(MobileMoneyProtocol.copyBytes(bytes, cursor, length));
                Log.i(logTag, "nonce : " + nonce);
            } else if (type == 0x31f) {
                id = Integer.parseInt(new String(MobileMoneyProtocol.copyBytes(bytes, cursor, length)));
                Log.i(logTag, "Country id : " + id);

            } else if (type == 0x31c) {
                name = new String(MobileMoneyProtocol.copyBytes(bytes, cursor, length));
                Log.i(logTag, " Country Name : " + name);
            }
            // The item is created as soon as a name is read and the name is then nulled, so each
            // name field yields exactly one item.
            if (name != null) {
                CountryItem country = new CountryItem(id, name);
                countries.add(country);
                name = null;

            }
            cursor += length;

        }
        return countries;
    }

    /**
     * Groups account types under service types. Each 0x044c field appends its name to serviceTypes
     * and a new list to accountTypesByService at the same position. Each later 0x0263 field goes
     * into the newest list, so a type belongs to the service before it. 0x0263 fields before any
     * 0x044c land in a local list that is never stored. A repeated 0x0308 currency overwrites the
     * earlier one.
     */
    public static BankListData parseBankTypeListResponse(byte[] bytes) {
        Log.v(logTag, "processBankTypeListResponse");
        BankListData bankListData = new BankListData();
        ArrayList accountTypes = new ArrayList();
        int dataLength = com.elvalio.itelmobiledialer.topup.ByteUtils.readUnsignedShort(bytes, 2);
        int cursor = 4;
        while (cursor < dataLength) {
            int type = ByteUtils.readUnsignedShort(bytes, cursor);
            cursor += 2;
            int length = ByteUtils.readUnsignedShort(bytes, cursor);
            cursor += 2;
            if (type == 0x0308) {
                bankListData.currency = new String(copyBytes(bytes, cursor, length));
                Log.v(logTag, "Currency : " + bankListData.currency);
            } else if (type == 0x044c) {
                // A new list is created rather than clearing the old one, so the groups already
                // added for earlier service types keep their entries.
                accountTypes = new ArrayList();
                String serviceType = new String(copyBytes(bytes, cursor, length));
                Log.v(logTag, "Operator Name : " + serviceType);
                bankListData.serviceTypes.add(serviceType);
                bankListData.accountTypesByService.add(accountTypes);
            } else if (type == 0x0263) {
                String accountType = new String(copyBytes(bytes, cursor, length));
                Log.v(logTag, "TopUp Name : " + accountType);
                accountTypes.add(accountType);
            }
            cursor += length;
        }
        return bankListData;

    }

    /**
     * Fills balanceStatus from 0x0317, statusMessage from 0x31b and orgCost from 0x30a, and
     * updates nonce from 0x0481. Fields missing from the reply keep whatever the new
     * TopupAmountResult starts with. The receiver moves on to the confirm page only when
     * balanceStatus is "0".
     */
    public static TopupAmountResult parseTopupAmountResponse(byte[] bytes) {
        Log.v(logTag, "processTopupAmountResponse");
        TopupAmountResult topupAmount = new TopupAmountResult();
        int dataLength = ByteUtils.readUnsignedShort(bytes, 2);
        int cursor = 4;

        while (cursor < dataLength) {

            int type = ByteUtils.readUnsignedShort(bytes, cursor);
            cursor += 2;
            int length = ByteUtils.readUnsignedShort(bytes, cursor);
            cursor += 2;
            if (type == 0x0317) {
                topupAmount.balanceStatus = new String(MobileMoneyProtocol.copyBytes(bytes, cursor, length));
                Log.v(logTag, "Balance Status : " + topupAmount.balanceStatus);
            } else if (type == 0x31b) {
                topupAmount.statusMessage = new String(MobileMoneyProtocol.copyBytes(bytes, cursor, length));
                Log.v(logTag, "Status Message : " + topupAmount.statusMessage);
            } else if (type == 0x30a) {
                topupAmount.orgCost = new String(MobileMoneyProtocol.copyBytes(bytes, cursor, length));
                Log.v(logTag, "Org cost : " + topupAmount.orgCost);
            }
            else if (type == 0x0481){
                nonce = new String(MobileMoneyProtocol.copyBytes(bytes, cursor, length));
                Log.v(logTag, " Nonce : " + nonce);
            }
            cursor += length;

        }
        return topupAmount;
    }
    // The message type is stored in the first two bytes of a packet.
    public static int readMessageType(byte[] bytes) {
        return readUnsignedShort(bytes, 0);
    }

    /**
     * Returns a single PendingStatus in which a repeated field overwrites the earlier value. This
     * parser does not read 0x0481, so nonce keeps its previous value after a transaction reply.
     */
    public static PendingStatus parseTransactionResponse(byte[] readResponse){
        Log.v(logTag, "processTransactionResponse");
        PendingStatus pendingStatus = new PendingStatus();
        int dataLength = ByteUtils.readUnsignedShort(readResponse, 2);
        int cursor = 4;
        while (cursor < dataLength) {
            int type = ByteUtils.readUnsignedShort(readResponse, cursor);
            cursor += 2;
            int length = ByteUtils.readUnsignedShort(readResponse, cursor);
            cursor += 2;
            if (type == 0x048d) {
                pendingStatus.transactionId = new String(copyBytes(readResponse, cursor, length));
                Log.v(logTag, "Transaction ID : " + pendingStatus.transactionId);
            } else if (type == 0x317) {
                pendingStatus.statusId = new String(copyBytes(readResponse, cursor, length));
                Log.v(logTag, "Status id : " + pendingStatus.statusId);
            } else if (type == 0x31b) {
                pendingStatus.statusMessage = new String(copyBytes(readResponse, cursor, length));
                Log.v(logTag, "Status Message : " + pendingStatus.statusMessage );
            }
            cursor += length;
        }
        return pendingStatus;
    }
    /**
     * Each 0x048d field starts a new PendingStatus, and a record is added to the list only when
     * its 0x31b message arrives. A record without that field is therefore dropped. Example: id A,
     * status 1, message M, id B, status 2 returns one record, (A, 1, M).
     */
    public static ArrayList parseTransactionStatusResponse(byte[] readResponse){
        Log.v(logTag, "processCheckTransactionStatusResponse");
        ArrayList pending = new ArrayList();
        PendingStatus pendingStatus = new PendingStatus();
        int dataLength = readUnsignedShort(readResponse, 2);
        int cursor = 4;
        while (cursor < dataLength) {
            int type = readUnsignedShort(readResponse, cursor);
            cursor += 2;
            int length = readUnsignedShort(readResponse, cursor);
            cursor += 2;
            if (type == 0x048d) {
                pendingStatus = new PendingStatus();
                pendingStatus.transactionId = new String(copyBytes(readResponse, cursor, length));
                Log.v(logTag, "Top up ID : " + pendingStatus.transactionId);
            } else if (type == 0x317) {
                pendingStatus.statusId = new String(copyBytes(readResponse, cursor, length));
                Log.v(logTag, "Status id : " + pendingStatus.statusId);
            } else if (type == 0x31b) {
                pendingStatus.statusMessage = new String(copyBytes(readResponse, cursor, length));
                Log.v(logTag, "Status Message : " + pendingStatus.statusMessage );
                pending.add(pendingStatus);
            }
            cursor += length;
        }
        return pending;
    }
    /**
     * Sends the packet from buildHeaderRequest. This is the only overload that does not pass
     * nonce, so it can be sent before any reply has set one.
     */
    public static void sendRequest(Socket socket, String username)  {
        byte[] request = PacketBuilder.buildHeaderRequest(username);
        writeToSocket(socket, request);

    }
    /**
     * Sends the authentication packet used by LoginTask and by handleMessage when a login reply
     * asks for a resend. It carries the nonce from the latest reply.
     */
    public static void sendRequest(Socket socket, String username, String password)  {
        byte[] authChallengeRequest = PacketBuilder.buildAuthRequest(username, password, nonce);
        writeToSocket(socket, authChallengeRequest);

    }
    /**
     * Sends the buildVerifyRequest packet for one country id with the current nonce.
     */
    public static void sendRequest(Socket socket, String username, String password, String countryId) {
        byte[] verifyChallengeRequest = PacketBuilder.buildVerifyRequest(username, password, nonce, countryId);
        writeToSocket(socket, verifyChallengeRequest);

    }
    /**
     * This overload and the next differ only in argument count, and every argument is a String, so
     * callers must match the parameter order exactly. The eight-argument one adds
     * transactionNumber for buildConfirmRequest.
     */
    public static void sendRequest(Socket socket, String username, String password, String countryId,
                                                 String transactionType,String accountType,String amount) {
        byte[] topupAmountRequest = PacketBuilder.buildTransferRequest(username, password, nonce, countryId,
                transactionType, accountType, amount);
        writeToSocket(socket, topupAmountRequest);
    }
    public static void sendRequest(Socket socket, String username, String password,String countryId, String transactionType,
                                                         String accountType,String transactionNumber,String amount){
        byte[] transactionRequest = PacketBuilder.buildConfirmRequest(username,password,nonce,countryId,transactionType,accountType,transactionNumber,amount);
        writeToSocket(socket, transactionRequest);
    }
    /**
     * The whole packet is encrypted before writing. Any exception, including one from a null
     * socket, is logged and swallowed, so sendRequest returns normally either way.
     */
    private static void writeToSocket(Socket socket, byte[] request) {
        try {
            Log.i("Sending request", " lenght: " + request.length);
            request = PacketBuilder.encryptPayload(request);
            socket.getOutputStream().write(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Socket closed", "while writing socket closed!!");
        }
    }

    /**
     * Queries every given id in one packet. StatusCheckTask calls this only with a non-empty
     * array.
     */
    public static void sendRequest(Socket socket, String[] transactionIds, String userName, String password) {
        byte[] batchStatusRequest = PacketBuilder.buildBatchStatusRequest(transactionIds,userName,password,nonce);
        writeToSocket(socket, batchStatusRequest);
    }
}
