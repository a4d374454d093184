/*
 * Keeps a single socket session with the mobile-money server and the latest decoded reply of each
 * kind. getInstance creates the one instance and rebinds its Context. Host and port stay empty and
 * zero until setConnectionInfo runs, so it must come before connect, which opens the socket and
 * starts a ReaderThread. That thread passes each message to handleMessage, which decodes it
 * through MobileMoneyProtocol, stores the result in a public field and broadcasts an action name.
 * The credentials and progressDialog are static and shared by every task.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvalio.itelmobiledialer.topup.ByteUtils;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public final class MobileMoneyConnector {


    public static boolean configured = false;
    public static boolean active = true;
    public static ProgressDialog progressDialog;
    public static String username = "";
    public static String password = "";
    private static String host = "";
    private static int port = 0;
    static MobileMoneyConnector instance = null;
    /**
     * Loop flag for ReaderThread: connect sets it, and an unknown message type or a read error
     * clears it.
     */
    boolean running = true;
    private Socket socket = null;
    private Context context = null;
    ReaderThread readerThread = null;
    /**
     * Each result field holds the most recent reply of its kind, and handleMessage overwrites it
     * before broadcasting. The Intent carries only the action, so receivers must read the data
     * from these fields.
     */
    public ArrayList countries = null;
    public BankListData bankTypes = null;
    public TopupAmountResult topupAmount = null;
    public PendingStatus transactionResult = null;
    public String lastMessage = null;
    public ArrayList transactionStatuses = null;
    private String logTag = "MobileMoneyConnector";

    private MobileMoneyConnector() {

    }

    /**
     * Creates the singleton and its first ProgressDialog on the first call only. Each call
     * replaces context, so later broadcasts go through whichever Context was passed last.
     */
    public static MobileMoneyConnector getInstance(Context context) {
        if (instance == null) {
            instance = new MobileMoneyConnector();
            progressDialog = new ProgressDialog(context);

        }
        instance.context = context;
        return instance;
    }

    public static void setConnectionInfo(String userName, String psw, String hostname, int portNumber) {
        MobileMoneyConnector.username = userName;
        MobileMoneyConnector.password = psw;
        MobileMoneyConnector.host = hostname;
        MobileMoneyConnector.port = portNumber;
        configured = true;
    }

    /**
     * Runs on the reader thread with one whole message. The 16-bit type at offset 0 picks the
     * parser, the field that receives its result, and the action to broadcast.
     */
    public final void handleMessage(byte[] readResponse) {
        String response = null;
        int messageType = MobileMoneyProtocol.readMessageType(readResponse);
        Intent intent = new Intent();
        Log.i(logTag , "Message Type: " + Integer.toHexString(messageType));
        switch (messageType) {
            case 0x0202:
                progressDialog.dismiss();
                intent.setAction("login_failed_action");
                context.getApplicationContext().sendBroadcast(intent);
                break;
            case 0x0485:
                this.bankTypes = MobileMoneyProtocol.parseBankTypeListResponse(readResponse);
                intent.setAction("bank_list_action");
                context.getApplicationContext().sendBroadcast(intent);
                break;
            case 0x0483:
                // The login reply's status picks the next step. On "0" the nonce just parsed is
                // discarded and authentication is resent. On "6" authentication is resent with
                // that nonce unless a status check is running. On "1" the country list is parsed.
                // Example: status "1" with checkingStatus false stores countries and broadcasts
                // counrty_list_action, and the receiver then shows the input page.
                response = MobileMoneyProtocol.parseDialerLoginResponse(readResponse);

                if ("6".equals(response)) {
                    if (TransferHistoryFragment.checkingStatus) {
                        countries = MobileMoneyProtocol.parseCountryListResponse(readResponse);
                        intent.setAction("login_success_action");
                        context.getApplicationContext().sendBroadcast(intent);
                    } else {
                        MobileMoneyProtocol.sendRequest(socket, username, password);
                    }
                } else if ("0".equals(response)) {
                    MobileMoneyProtocol.nonce = "";
                    MobileMoneyProtocol.sendRequest(socket, username, password);
                } else if ("1".equals(response)) {
                    if (TransferHistoryFragment.checkingStatus) {
                        countries = MobileMoneyProtocol.parseCountryListResponse(readResponse);
                        intent.setAction("login_success_action");
                        context.getApplicationContext().sendBroadcast(intent);
                    } else {
                        countries = MobileMoneyProtocol.parseCountryListResponse(readResponse);
                        intent.setAction("counrty_list_action");
                        context.getApplicationContext().sendBroadcast(intent);
                    }
                }

                break;
            // Appends to the list that a previous login reply stored in countries, so that reply
            // must have arrived first.
            case 0x020a:
                ArrayList currencies = MobileMoneyProtocol.parseCountryListResponse(readResponse);
                countries.addAll(currencies);
                intent.setAction("counrty_list_action");
                context.getApplicationContext().sendBroadcast(intent);
                break;
            case 0x0487:
                this.topupAmount = MobileMoneyProtocol.parseTopupAmountResponse(readResponse);
                intent.setAction("amount_action");
                context.getApplicationContext().sendBroadcast(intent);
                break;
            case 0x0489:
                transactionResult = MobileMoneyProtocol.parseTransactionResponse(readResponse);
                intent.setAction("money_transfer_action");
                context.getApplicationContext().sendBroadcast(intent);
                break;
            case 0x020e:
                transactionStatuses = MobileMoneyProtocol.parseTransactionStatusResponse(readResponse);
                intent.setAction("check_status_action");
                context.getApplicationContext().sendBroadcast(intent);
                break;
            // Any other type stops the reader loop and closes the socket, so the session ends and
            // the next task must reconnect.
            default:
                Log.d("Unknown Response", Integer.toHexString(messageType));
                running = false;
                disconnect();
                progressDialog.dismiss();
                break;
        }
    }

    /**
     * True only while the singleton exists and the socket is open, connected and not shut down in
     * either direction. Each task calls this before and after connect to decide whether to send or
     * to report failure.
     */
    public boolean isConnected() {
        return instance != null && socket != null && !socket.isClosed() && socket.isConnected() && !socket.isInputShutdown() && !socket.isOutputShutdown();
    }


    public void connect() {
        Log.v("Connect Status", "Connecting to " + host + " on " + port + "...");
        try {
            // Clearing the nonce before opening a new socket keeps a nonce from an earlier session
            // out of the first requests.
            MobileMoneyProtocol.nonce = "";
            // This constructor blocks until it connects or fails, which is why connect is called
            // from background tasks. On IOException the socket field keeps its previous value and
            // no reader thread starts.
            socket = new Socket(host, port);
            running = true;
            readerThread = new ReaderThread(this);
            readerThread.start();

            Log.v("Connect Status", "Connected");
        } catch (IOException e) {
            Log.v("Connect Status", "Not Connected");
            e.printStackTrace();

        }
    }

    /**
     * Closing the socket makes a read blocked in ReaderThread throw, which ends that loop. If
     * socket is already null, the resulting NullPointerException is caught and only logged.
     */
    public void disconnect() {
        Log.v("Connect Status", "Clossing Connection " + host + " on " + port + "...");

        try {
            socket.close();
            socket = null;
            Log.v("Connect Status", "Connection Closed");
        } catch (Exception e) {
            Log.v("Connect Status", "Connection not Closed");
            e.printStackTrace();

        }
    }

    /**
     * Blocks in ByteUtils.readMessage until one message has been read from the socket stream, then
     * logs it decoded as text.
     */
    public byte[] readResponse() throws IOException {
        byte[] reponse = ByteUtils.readMessage(socket.getInputStream());
        Log.d("Read Completed", "Returnig : " + new String(reponse));
        return reponse;
    }

    public Socket getSocket() {
        return socket;
    }
}
