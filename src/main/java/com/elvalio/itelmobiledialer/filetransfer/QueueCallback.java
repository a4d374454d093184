package com.elvalio.itelmobiledialer.filetransfer;

final class QueueCallback implements SendCallback {
    final FileSendQueue queue;
    final String remoteUser;
    final String callId;

    QueueCallback(FileSendQueue queue1, String remoteUser1, String callId1) {
        queue = queue1;
        remoteUser = remoteUser1;
        callId = callId1;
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
