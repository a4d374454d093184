/*
 * Callback a receiver uses to report that a transfer finished or failed.
 */
package com.elvalio.itelmobiledialer.filetransfer;

public interface FileReceiverListener {

public abstract void onComplete();

public abstract void onFailed();

}
