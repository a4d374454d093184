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
                MessageRecord call = (MessageRecord) queue.queue.get(0);
                queue.busy = true;
                queue.activeCallId = call.callId;
                Log.i("FileSenderQueue", "Sending invite message to: " + call.number + " " + call.content.substring(7) + " " + call.callId);
                queue.provider.sendInvite(new ByteArray(call.number), new FileInfo(call.content.substring(7)), call.callId);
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
