/*
 * MediaPlayer subclass tied to one send-message activity that plays on the music stream and keeps
 * the screen on during playback.
 */
package com.elvalio.itelmobiledialer.ims;

import android.media.AudioManager;
import android.media.MediaPlayer;

final class AudioPlayer extends MediaPlayer {
    AudioMessage currentTrack = null;
    final SendMessageActivity activity;

    public AudioPlayer(SendMessageActivity activity) {
        super();
        this.activity = activity;
        setScreenOnWhilePlaying(true);
        setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public final void stopTrack(AudioMessage track) {
        // The position is read before reset, because a reset player no longer holds it, so the
        // track can resume from where it stopped.
        track.setPosition(getCurrentPosition());
        pause();
        reset();
        track.isPlaying = false;
        track.refresh();
        activity.progressTimer.cancel();
    }

}
