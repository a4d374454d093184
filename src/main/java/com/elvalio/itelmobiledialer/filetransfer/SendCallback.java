/*
 * Receives the final outcome of one FileSender transfer: sent or failed.
 */
package com.elvalio.itelmobiledialer.filetransfer;

public interface SendCallback {
    void onSent();

    void onFailed();
}
