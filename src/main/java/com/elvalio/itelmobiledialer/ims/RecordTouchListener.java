/*
 * Drives recording from touches on the record button. A press configures and starts a
 * MediaRecorder that writes to a timestamped file under a Recordings folder on external storage. A
 * release stops it, discards recordings under one second, and otherwise hands the file path to the
 * fragment's RecordingListener. All state is kept in AudioRecorderFragment's fields.
 */
package com.elvalio.itelmobiledialer.ims;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class RecordTouchListener implements View.OnTouchListener
{
	final AudioRecorderFragment fragment;

	RecordTouchListener(AudioRecorderFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			Log.d("Tgray", "start recording");
			fragment.recordButton.setImageResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.ic_audiorecord_stop);
			fragment.recorder = new MediaRecorder();
			// MediaRecorder requires this order: audio source, then output format, then output
			// file and encoder, then prepare, then start. setAudioEncoder and setOutputFile are
			// only accepted after setOutputFormat.
			fragment.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			fragment.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

			String timestamp = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
			// The file name is RECORDING_, then the current time in yyyyMMdd_HHmmss form, then the
			// extension.
			String soundFileName = (new StringBuilder("RECORDING_")).append(timestamp).append(".mp3").toString();

			File file = new File((new StringBuilder()).append(Environment.getExternalStorageDirectory()).append("/Recordings").toString());
			if (!file.exists()) {
				// mkdir creates only the last folder level, under the external storage root.
				file.mkdir();
			}

			fragment.outputFile = new File(file, soundFileName);

			fragment.recorder.setOutputFile(fragment.outputFile.getAbsolutePath());
			fragment.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			try
			{
				fragment.recorder.prepare();
			}
			catch(IOException e)
			{
				// On prepare failure, the recorder is released and nulled, the button goes back to
				// its start image, a cancel toast is shown, and the event is consumed without
				// starting.
				Log.e("Tgray", "prepare() failed");
				fragment.recorder.release();
				fragment.recorder = null;
				fragment.recordButton.setImageResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.ic_audiorecord_start);
				Toast.makeText(fragment.getActivity(), com.elvalio.mobiledialer.farhad_telecom.call_one.R.string.recording_cancelled, Toast.LENGTH_SHORT).show();
				return true;
			}
			fragment.recorder.start();
			// The start time is recorded only after start succeeds.
			fragment.recordStartTime = System.currentTimeMillis();
		}
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			Log.d("Tgray", "stop recording");
			try
			{
				// The field now holds the elapsed time. For example, a press at 10,000 ms and
				// release at 10,750 ms leaves 750, which is under 1000, so the file is deleted.
				fragment.recordStartTime = System.currentTimeMillis() - fragment.recordStartTime;
				fragment.recordButton.setImageResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.ic_audiorecord_start);
				try
				{
					fragment.recorder.stop();
				}
				catch(RuntimeException e)
				{
					fragment.recordStartTime = 0L; // nothing was recorded: the file is removed below
				}
				// The recorder is released and nulled on every release path, so the fragment's
				// onPause sees no active recording.
				fragment.recorder.release();
				fragment.recorder = null;
				fragment.outputFile.getAbsolutePath();
				// Recordings shorter than one second are discarded.
				if(fragment.recordStartTime < 1000L)
				{
					if(fragment.outputFile != null && fragment.outputFile.exists())
					{
						fragment.outputFile.delete();
					}
				} else
				if(fragment.recordingListener != null)
				{
					// Reached only for a duration of 1000 ms or more while a listener is attached.
					fragment.recordingListener.onRecordingComplete(fragment.outputFile.getAbsolutePath());
				}
				// Reset so the next press starts from a clean value.
				fragment.recordStartTime = 0L;
			}
			catch(Exception exception) { }
		}
		// Every event is consumed, which keeps the ACTION_UP for this press coming to this
		// listener.
		return true;
	}
}
