/*
 * Host callback for AudioRecorderFragment. It receives the absolute path of each recording kept
 * after release.
 */
package com.elvalio.itelmobiledialer.ims;

public interface RecordingListener
{
	public abstract void onRecordingComplete(String filePath);
}
