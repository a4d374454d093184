/*
 * Hosts the audio recording button and owns the recorder state that RecordTouchListener fills in:
 * the MediaRecorder, the output file and the start time. The touch listener starts and stops
 * recording on press and release, and reports finished recordings through the host activity's
 * RecordingListener. If the fragment pauses while a recording is running, onPause cancels the
 * recording and releases the recorder.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public final class AudioRecorderFragment extends android.support.v4.app.Fragment
{
    /**
     * Non-null only between a successful prepare and start in RecordTouchListener and the stop
     * that follows, so a non-null value here means a recording is running.
     */
    android.media.MediaRecorder recorder ;
    File outputFile;
    /**
     * Holds the start time in milliseconds while recording. On release, RecordTouchListener
     * replaces it with the elapsed duration, then resets it to 0.
     */
    long recordStartTime;
    ImageView recordButton;
    RecordingListener recordingListener;

    public AudioRecorderFragment()
    {
        recorder = null;
        outputFile = null;
        recordStartTime = 0L;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(com.elvalio.mobiledialer.farhad_telecom.call_one.R.layout.fragment_sound_recorder, container, false);
        recordButton = (ImageView)view.findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.recordSound);
        // The touch listener is given the fragment itself because it reads and writes the recorder
        // fields above directly.
        recordButton.setOnTouchListener(new RecordTouchListener(this));
        return view;
    }

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The host activity must implement RecordingListener; otherwise attaching fails with a
            // ClassCastException naming the activity.
            recordingListener = (RecordingListener)activity;
            return;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException((new StringBuilder()).append(activity.toString()).append(" must implement OnFragmentInteractionListener").toString());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
        // With the listener cleared, a release that arrives after detach keeps or deletes the file
        // but reports nothing.
        recordingListener = null;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        Log.d("Tgray", "Audio recorder dialog on Pause");
        // A non-null recorder means the user is still holding the button, so the recording is
        // cancelled rather than delivered.
        if(recorder != null)
        {
            Toast.makeText(getActivity(), com.elvalio.mobiledialer.farhad_telecom.call_one.R.string.recording_cancelled, Toast.LENGTH_SHORT).show();
            try
            {
                // If MediaRecorder.stop throws a RuntimeException, the file is deleted. Otherwise
                // it stays on disk, but it is not reported to the listener.
                recorder.stop();
            }
            catch (RuntimeException e)
            {
                if(outputFile != null && outputFile.exists())
                {
                    outputFile.delete();
                }
                e.printStackTrace();
            }
            // The recorder is released and nulled in both paths so a later touch creates a fresh
            // one.
            recorder.release();
            recorder = null;
        }
    }
}
