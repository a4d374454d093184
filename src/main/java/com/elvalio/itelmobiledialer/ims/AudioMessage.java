package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

// An audio file shown in the chat, with its play state and position
final class AudioMessage {
	final Context context;
	final String filePath;
	boolean isPlaying = false;
	int startPosition = 0;
	int duration = 0;
	ImageView playIcon;
	TextView playPauseText;
	private TextView durationText;

	/**
	 * Reads the duration once at creation; if the file can't be read or has no duration, duration
	 * stays 0.
	 */
	AudioMessage(SendMessageActivity activity, String filePath) {
		context = activity;
		this.filePath = filePath;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (millis != null) {
				duration = Integer.parseInt(millis);
			}
		} catch (RuntimeException e) {
			Log.e("MobileDialer", "Can not read the duration of " + filePath);
		} finally {
			try {
				// The retriever is released on every path; a failure to release is ignored.
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	void setPlayIcon(ImageView view) {
		playIcon = view;
		refresh();
	}

	void setPlayPauseText(TextView view) {
		playPauseText = view;
		refresh();
	}

	void setDurationText(TextView view) {
		durationText = view;
		refresh();
	}

	void setPosition(int position) {
		startPosition = position;
		refresh();
	}

	/**
	 * Each view is optional; only the ones already attached are updated.
	 */
	void refresh() {
		if (playIcon != null) {
			playIcon.setImageResource(isPlaying ? R.drawable.ic_message_audio_pause : R.drawable.ic_message_audio_play);
		}
		if (playPauseText != null) {
			playPauseText.setText(isPlaying ? R.string.pause_audio_im : R.string.play_audio_im);
		}
		if (durationText != null) {
			// Positions are in milliseconds and formatElapsedTime takes seconds, so 65500 ms shows
			// as 01:05.
			durationText.setText(DateUtils.formatElapsedTime(startPosition / 1000) + " / " + DateUtils.formatElapsedTime(duration / 1000));
		}
	}
}
