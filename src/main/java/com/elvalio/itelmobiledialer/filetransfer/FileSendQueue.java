/*
 * Sends queued files to remote users one at a time. Queuing stores a message record with status -1
 * and wakes the QueueWorker thread, which takes the head entry, marks the queue busy and sends an
 * invite for it. startFileSending then creates a FileSender for the call ID and starts it, and its
 * outcome reaches onFileSent or onFileSendingFailed through a QueueCallback. Each of the three
 * outcome handlers updates the stored status, removes the entry and calls processNextFile, which
 * clears busy and wakes the worker. busy, running and activeCallId are shared with the worker,
 * which waits on lock.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.MessageRecord;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.DeviceUtils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class FileSendQueue {
    SIPProvider provider;
    /**
     * Set by the worker when it sends an invite and cleared by each outcome handler; while it is
     * true the worker keeps waiting.
     */
    volatile boolean busy = false;
    volatile boolean running = false;
    /**
     * The worker waits on this object, so every notify meant to wake it must synchronize on it.
     */
    Object lock;
    String activeCallId = "";
    final ArrayList<MessageRecord> queue;
    private QueueWorker worker;
    /**
     * One sender per call ID; a second start for the same ID is ignored until onFileSent or
     * onFileSendingFailed removes it.
     */
    private ConcurrentHashMap<String, FileSender> senders;
    private CallLogDatabase statusStore;
    private WifiManager.WifiLock wifiLock;

    public FileSendQueue(SIPProvider provider) {
        this.provider = provider;
        lock = new Object();
        queue = new ArrayList<>();
        senders = new ConcurrentHashMap<>();
        statusStore = CallLogDatabase.getInstance(provider.getDialerService());
        running = true;
        worker = new QueueWorker(this);
        worker.start();
        wifiLock = ((WifiManager) provider.getDialerService().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
    }

    /**
     * Removes only the first entry with a matching call ID; if none matches, the queue is
     * unchanged.
     */
    private synchronized void removeFromQueue(String callId) {
        Log.i("FileSenderQueue", "removeFromFileQueue: " + callId);
        MessageRecord entry = null;
        Iterator<MessageRecord> iter = queue.iterator();
        while (iter.hasNext()) {
            entry = iter.next();
            if (entry.callId.equals(callId)) {
                break;
            }
            entry = null;
        }
        if (entry != null) {
            queue.remove(entry);
        }
    }

    public final String getActiveCallId() {
        Log.i("FileSenderQueue", "activeCallID : " + activeCallId);
        return activeCallId;
    }

    public final void startFileSending(int port, InetSocketAddress address, String fileName, String remoteUser, String callId) {
        try {
            Log.i("FileSenderQueue", "startFileSending : callID: " + callId + " path: " + fileName);
            if (address != null) {
                if (senders.get(callId) == null) {
                    // Construction throws if the file is missing, and the catch below then marks
                    // the call as failed.
                    senders.put(callId, new FileSender(fileName, port, address, new QueueCallback(this, remoteUser, callId)));
                    FileSender fileSender = senders.get(callId);
                    new Thread(new SenderStarter(fileSender)).start();
                    // Status 100 marks the transfer as started; the outcome handlers later
                    // overwrite it with 200 or 404.
                    statusStore.updateDeliveryStatus(callId, (short) 100);
                    try {
                        wifiLock.acquire();
                    } catch (Exception e2) {
                        Log.e("MobileDialer", "WifiLock: ", e2);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFileSendingFailed(callId);
        }
    }

    public final synchronized void addToQueue(MessageRecord entry) {
        entry.deliveryStatus = -1;
        statusStore.insertMessage(entry);
        queue.add(entry);
        // substring(7) strips the seven-character "[file]:" prefix that queueFile puts in front of
        // the path.
        Log.i("FileSenderQueue", "file added: " + entry.number + " " + entry.content.substring(7) + " " + entry.callId);
        try {
            // Starts a new worker if there is none or the last one has ended.
            if (worker == null || !worker.isAlive()) {
                worker = new QueueWorker(this);
                worker.start();
            }
            synchronized (lock) {
                lock.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void markRejected(String callId) {
        statusStore.updateDeliveryStatus(callId, (short) 404);
    }


    public final synchronized void queueFile(String remoteUser, String path) {
        MessageRecord entry = new MessageRecord();
        entry.timestamp = System.currentTimeMillis();
        entry.number = remoteUser;
        entry.name = "";
        entry.type = 1;
        entry.content = "[file]:" + path;
        entry.readStatus = 0;
        // Joins user, time, a random number and the path's hash so that entries queued for the
        // same user are unlikely to collide.
        entry.callId = remoteUser + System.currentTimeMillis() + DeviceUtils.randomId() + path.hashCode();
        entry.deliveryStatus = -1;
        statusStore.insertMessage(entry);
        queue.add(entry);
        Log.i("FileSenderQueue", "file added: " + entry.number + " " + entry.content.substring(7) + " " + entry.callId);
        try {
            if (worker == null || !worker.isAlive()) {
                worker = new QueueWorker(this);
                worker.start();
            }
            synchronized (lock) {
                lock.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void processNextFile() {
        Log.i("FileSenderQueue", "processNextFile : ");
        // Clearing busy ends the worker's wait; if the head entry has not been removed first, the
        // worker sends an invite for that same entry again.
        busy = false;
        activeCallId = "";
        try {
            synchronized (lock) {
                lock.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releases the Wi-Fi lock taken by startFileSending.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    public final void onFileSent(String callId) {
        Log.i("FileSenderQueue", "onFileSent : callID: " + callId);
        try {
            busy = false;
            FileSender fileSender = senders.get(callId);
            if (fileSender != null) {
                fileSender.stop();
                senders.remove(callId);
            }
            statusStore.updateDeliveryStatus(callId, (short) 200);
            removeFromQueue(callId);
            processNextFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onFileSendingFailed, this neither stops a sender nor sends a bye; it passes the
     * reason to the dialer service for display.
     */
    public final void onFileSendFailedWithReason(String reason, String callId) {
        Log.e("FileSenderQueue", "onFileSendingFailedForErrorMessage : callID: " + callId + " reason: " + reason);
        busy = false;
        removeFromQueue(callId);
        statusStore.updateDeliveryStatus(callId, (short) 404);
        provider.getDialerService().postCallStatus(reason);
        processNextFile();
    }

    public final void stop() {
        Log.i("FileSenderQueue", "stopThread");
        running = false;
        // Every wait loop in the worker checks running, so clearing the flag and interrupting
        // makes the worker exit.
        worker.interrupt();
    }

    public final void onFileSendingFailed(String callId) {
        Log.e("FileSenderQueue", "onFileSendingFailed : callID: " + callId);
        try {
            busy = false;
            FileSender fileSender = senders.get(callId);
            if (fileSender != null) {
                fileSender.stop();
                senders.remove(callId);
                // A bye is sent only when a sender existed for the call.
                provider.sendBye(callId);
            }
            statusStore.updateDeliveryStatus(callId, (short) 404);
            removeFromQueue(callId);
            processNextFile();
            provider.getDialerService().notifyFileTransferFailed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
