/*
 * Singleton client for the top-up server. connect opens a socket and starts a ReaderThread, which
 * feeds each incoming message to handleMessage. handleMessage answers the login challenge, stores
 * parsed country, operator, amount, top-up and status data in public fields, and sends a broadcast
 * that screens react to by reading those fields. Host, port and credentials are static and come
 * from setCredentials. A top-up reply or an unknown message type ends the session with a logout
 * and a disconnect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public final class TopUpEngine {
    /**
     * Shared wait dialog that tasks and receivers dismiss or replace. getInstance first creates it
     * with the first caller's context.
     */
    public static ProgressDialog progressDialog;
    public static boolean credentialsSet = false;
    public static boolean autoReconnect = true;
    static TopUpEngine instance = null;
    public static String username = "";
    public static String password = "";
    private static String host = "";
    private static int port = 0;
    private String connectorName = "Connector";
    Socket socket = null;
    private Context context = null;
    public CountryList topUpCountries = null;
    public OperatorList operatorList = null;
    public AmountList amountList = null;
    public TopUpInfo topUpInfo = null;
    public String challenge = null;
    public ArrayList statusList = null;
    /**
     * Keeps ReaderThread looping. connect sets it, and disconnect, an unknown message or a read
     * failure clears it.
     */
    boolean running = true;
    ReaderThread readerThread = null;

    private TopUpEngine() {
    }

    /**
     * Creates the engine only once, but rebinds the context on every call, so broadcasts go out
     * through the latest caller's context.
     */
    public static TopUpEngine getInstance(Context context) {
        if (instance == null) {
            instance = new TopUpEngine();
            progressDialog = new ProgressDialog(context);
        }
        instance.context = context;
        return instance;
    }

    public static void setCredentials(String newUsername, String newPassword, String newHost, int newPort) {
        username = newUsername;
        password = newPassword;
        host = newHost;
        port = newPort;
        credentialsSet = true;
    }

    // Dispatches a server response by its message type and broadcasts the result
    public final void handleMessage(byte[] message) {
        // The first two bytes, read as an unsigned short, choose the handler.
        int messageType = ByteUtils.readUnsignedShort(message, 0);
        Intent intent = new Intent();
        Log.i("TopUpEngine", "Message Type: " + Integer.toHexString(messageType));
        switch (messageType) {
            case 271:
                this.challenge = TopUpProtocol.parseLoginChallengeRequest(message);
                Log.i("TopUpEngine", "Login challenge password: " + this.challenge);
                // The challenge reply hashes challenge, username and password together, and this
                // step sends no broadcast.
                TopUpProtocol.sendLoginChallengeResponse(this.socket, TopUpProtocol.md5Hex(this.challenge + username + password));
                return;
            case 514:
                progressDialog.dismiss();
                Log.i("TopUpEngine", "Login Failed");
                intent.setAction("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED");
                this.context.getApplicationContext().sendBroadcast(intent);
                Log.i("TopUpEngine", "Login Failed broadcast Message Sent");
                return;
            case 522:
                this.topUpCountries = TopUpProtocol.parseTopupCountryList(message);
                // The country list carries a new challenge, which replaces the login one in later
                // logout hashes.
                this.challenge = this.topUpCountries.challenge;
                intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST");
                this.context.getApplicationContext().sendBroadcast(intent);
                return;
            case 523:
                this.operatorList = TopUpProtocol.parseTopupOperatorList(message);
                intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST");
                this.context.getApplicationContext().sendBroadcast(intent);
                return;
            case 524:
                this.amountList = TopUpProtocol.parseTopupAmountResponse(message);
                intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT");
                this.context.getApplicationContext().sendBroadcast(intent);
                return;
            case 525:
                this.topUpInfo = TopUpProtocol.parseDialerTopupResponse(message);
                intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP");
                // Only the top-up result goes through LocalBroadcastManager, so its receiver must
                // register there. The other results are global broadcasts.
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
                // Logout must come before disconnect, because disconnect closes the socket and
                // sets it to null. Each top-up reply ends the session.
                if (isConnected()) {
                    TopUpProtocol.sendLogoutRequest(this.socket, username, TopUpProtocol.md5Hex(this.challenge + username + password));
                }
                disconnect();
                return;
            case 526:
                this.statusList = TopUpProtocol.parseCheckTopupStatusResponse(message);
                intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_CHECK_STATUS");
                this.context.getApplicationContext().sendBroadcast(intent);
                return;
            default:
                Log.w("TopUpEngine", "Unknown Response : " + Integer.toHexString(messageType));
                // Clearing running stops the reader loop once this message returns.
                this.running = false;
                if (isConnected()) {
                    TopUpProtocol.sendLogoutRequest(this.socket, username, TopUpProtocol.md5Hex(this.challenge + username + password));
                }
                disconnect();
                progressDialog.dismiss();
                return;
        }
    }

    public final boolean isConnected() {
        // False if getInstance has never run, or if the socket is missing, closed, unconnected, or
        // shut down in either direction.
        return (instance == null || this.socket == null || this.socket.isClosed() || !this.socket.isConnected() || this.socket.isInputShutdown() || this.socket.isOutputShutdown()) ? false : true;
    }

    public final void connect() {
        try {
            if (isConnected()) {
                Log.w("TopUpEngine", "Already connected.. Doing nothing..");
                return;
            }
            Log.i("TopUpEngine", "Connecting to " + host + " on " + port + "...");
            // The Socket constructor connects and blocks, so callers such as the load tasks run
            // connect in doInBackground.
            this.socket = new Socket(host, port);
            // Set before the reader starts; otherwise its loop would exit at once.
            this.running = true;
            this.readerThread = new ReaderThread(this);
            this.readerThread.start();
            Log.v("TopUpEngine", "Connected");
        } catch (IOException e) {
            Log.e("TopUpEngine", "Not Connected");
            e.printStackTrace();
        }
    }

    public final void disconnect() {
        if (this.socket == null || this.socket.isClosed()) {
            Log.w("TopUpEngine", "Connection already closed.. Nothing to do..");
            return;
        }
        Log.i("TopUpEngine", "Clossing Connection " + host + " on " + port + "...");
        try {
            this.running = false;
            // Closing the socket makes a read blocked in ReaderThread throw, which ends that
            // thread. The interrupt alone does not stop a socket read.
            this.readerThread.interrupt();
            this.socket.close();
            this.socket = null;
            Log.v("TopUpEngine", "Connection Closed");
        } catch (Exception e) {
            Log.e("TopUpEngine", "Connection not Closed");
            e.printStackTrace();
        }
    }

    public final byte[] readData() throws IOException {
        byte[] message = ByteUtils.readMessage(this.socket.getInputStream());
        Log.d("TopUpEngine", "ReadData: Returnig : " + new String(message));
        return message;
    }

    public final Socket getSocket() {
        return this.socket;
    }
}
