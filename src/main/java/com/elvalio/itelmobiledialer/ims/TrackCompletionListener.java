/*
 * When playback completes, resets the player and rewinds the track to position 0, marks it stopped
 * and refreshes it, so the next play starts from the beginning.
 */
package com.elvalio.itelmobiledialer.ims;

import android.media.MediaPlayer;

final class TrackCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayer player;
    final AudioMessage track;

    TrackCompletionListener(AudioPlayer player, AudioMessage track) {
        this.player = player;
        this.track = track;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        player.reset();
        track.setPosition(0);
        track.isPlaying = false;
        track.refresh();
    }
}
