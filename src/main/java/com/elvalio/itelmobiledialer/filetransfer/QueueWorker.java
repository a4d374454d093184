/*
 * Background thread that sends queued files one by one. It waits on the queue's lock, rechecking
 * every 5 s, until an entry exists. It then sends an invite for the head entry without removing it
 * and waits in 1 s slices until busy is cleared. Outcome handlers remove the entry, and running
 * false ends both waits and the loop.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import android.util.Log;

import com.elvalio.itelmobiledialer.sms.MessageRecord;
import com.elvalio.itelmobiledialer.util.ByteArray;

final class QueueWorker extends Thread {
    final FileSendQueue queue;

    QueueWorker(FileSendQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        while (queue.running) {
            synchronized (queue.lock) {
                while (queue.queue.size() == 0 && queue.running) {
                    try {
                        queue.lock.wait(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (queue.queue.size() > 0) {
                MessageRecord entry = queue.queue.get(0);
                queue.busy = true;
                queue.activeCallId = entry.callId;
                Log.i("FileSenderQueue", "Sending invite message to: " + entry.number + " " + entry.content.substring(7) + " " + entry.callId);
                // Building FileInfo hashes the whole file on this thread before the invite is
                // sent.
                queue.provider.sendInvite(new ByteArray(entry.number), new FileInfo(entry.content.substring(7)), entry.callId);
                synchronized (queue.lock) {
                    while (queue.busy && queue.running) {
                        try {
                            queue.lock.wait(1000);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
