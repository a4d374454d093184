/*
 * Ties one transfer's remote user and call ID to the manager, so completion or failure is reported
 * for the right call.
 */
package com.elvalio.itelmobiledialer.filetransfer;

final class FileReceiverCallback implements FileReceiverListener{
    final FileReceiveManager manager;
    final String remoteId;
    final String callId;

    FileReceiverCallback(FileReceiveManager manager, String remoteId, String callId) {
        this.manager = manager;
        this.remoteId = remoteId;
        this.callId = callId;
    }

    @Override
    public final void onComplete() {
        this.manager.onFileReceived(this.remoteId, this.callId);
    }

    @Override
    public final void onFailed() {
        this.manager.onFileTransferFailed(this.remoteId, this.callId);
    }
}
