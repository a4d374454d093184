/*
 * Handles a tap on an attachment in a chat row. The path is checked for a file on disk, and its
 * MIME type is worked out from the file's extension. Audio files are played in place through the
 * activity's shared player, and every other type is handed to an external viewer. Audio playback
 * relies on the AudioMessage that the adapter registered under the file path during binding. It
 * also changes the activity-wide player, its currentTrack and the progress timer, and it replaces
 * that track and timer on each start.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.File;
import java.io.IOException;

/**
 * A new instance is created on every bind for each attachment area. Text rows get a null path, so
 * a click on them does nothing.
 */
final class FileMessageClickListener implements View.OnClickListener{
	final MessageCursorAdapter adapter;
	 final String filePath;
	 
	 FileMessageClickListener(MessageCursorAdapter adapter, final String filePath) {
		 this.adapter = adapter;
		 this.filePath = filePath;
	}

	@Override
	public void onClick(View view) {
        // A null path means the row is plain text, so the click is ignored.
        if (filePath != null) {
            File file = new File(filePath);

            if (file.exists()) {
                String mimeType = MessageCursorAdapter.determineFileMimeType(file);
                Log.d("Rdavis", "File Name " + file.getName() + " Type " + mimeType);
                if (mimeType != null) {
                    if(mimeType.contains("audio")){
                        try {
                            String filePath = file.getAbsolutePath();
                            Log.i("kelly", "filePath: " + filePath);
                            // The adapter stores each audio row's AudioMessage in this map while
                            // binding, keyed by path. If no entry matches, the lookup yields null
                            // and the tap does nothing.
                            AudioMessage audio = (AudioMessage) adapter.activity.audioMessages.get(filePath);
                            if (audio != null) {
                                // Acts as a toggle: a playing track is stopped, and any other
                                // track is started.
                                if (audio.isPlaying) {
                                    adapter.activity.audioPlayer.stopTrack(audio);
                                } else {
                                    // The player is created on the first play and then kept on the
                                    // activity for all rows.
                                    if (adapter.activity.audioPlayer == null)
                                        adapter.activity.audioPlayer = new AudioPlayer(adapter.activity);
                                    AudioPlayer player = adapter.activity.audioPlayer;

                                    try {
                                        // Only one track plays at a time, so the track the player
                                        // already holds is stopped before this one replaces it.
                                        if (player.isPlaying()) {
                                            player.stopTrack(player.currentTrack);
                                        }

                                        player.currentTrack = audio;
                                        player.setDataSource(audio.filePath);
                                        player.setOnCompletionListener(new TrackCompletionListener(player, audio));

                                        player.activity.audioPlayer.prepare();
                                        // Playback resumes from the track's saved startPosition
                                        // instead of from the start.
                                        int pausedAtDuration = audio.startPosition;
                                        player.activity.audioPlayer.seekTo(pausedAtDuration);

                                        player.activity.audioPlayer.start();

                                        // cancel the previous timer, if any
                                        if (player.activity.progressTimer != null)
                                            player.activity.progressTimer.cancel();
                                        // The timer covers only what is left. For example, a
                                        // duration of 30000 with startPosition 12000 leaves 18000
                                        // to run, and the count begins at 12000. The earlier timer
                                        // is cancelled first, so two timers never drive the
                                        // display together.
                                        player.activity.progressTimer = new ProgressTimer(player, audio.duration - pausedAtDuration, pausedAtDuration, audio);
                                        player.activity.progressTimer.start();

                                        audio.isPlaying = true;
                                        audio.playIcon.setImageDrawable(audio.context.getResources().getDrawable(R.drawable.ic_message_audio_pause));
                                        audio.playPauseText.setText(audio.context.getResources().getString(R.string.pause_audio_im));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }catch (ArithmeticException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            Log.e("Kelly", "Exception in opening audio file");
                        }
                    } else {
                        // Non-audio files open in whatever app handles ACTION_VIEW for the file
                        // URI and type. If no such app exists, a toast is shown instead.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), mimeType);
                        try {
                            adapter.activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(adapter.activity.getApplicationContext(), R.string.no_app_to_open_file, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // show an error toast
                    Log.d("Rdavis", "Showing alert dialog: can not determine file type");
                    Toast.makeText(adapter.activity.getApplicationContext(), R.string.can_not_determine_file_type, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(adapter.activity.getApplicationContext(), R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
            }
        }
	}

}
