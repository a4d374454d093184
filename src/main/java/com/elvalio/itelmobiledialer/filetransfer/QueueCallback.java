/*
 * Forwards the end of one transfer to the queue under the call ID it was created with: success
 * goes to onFileSent, failure to onFileSendingFailed.
 */
package com.elvalio.itelmobiledialer.filetransfer;

final class QueueCallback implements SendCallback {
    final FileSendQueue queue;
    final String remoteUser;
    final String callId;

    QueueCallback(FileSendQueue queue, String remoteUser, String callId) {
        this.queue = queue;
        this.remoteUser = remoteUser;
        this.callId = callId;
    }

    @Override
    public final void onSent() {
        queue.onFileSent(callId);
    }

    @Override
    public final void onFailed() {
        queue.onFileSendingFailed(callId);
    }
}
