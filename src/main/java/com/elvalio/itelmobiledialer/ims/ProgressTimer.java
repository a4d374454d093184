/*
 * Countdown timer that ticks once per second and copies the player's current position into the
 * audio track on each tick.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.CountDownTimer;

final class ProgressTimer extends CountDownTimer {

    final int startPosition;
    final AudioMessage track;
    final AudioPlayer player;
    long elapsed;

    ProgressTimer(AudioPlayer player, long millisInFuture, int startPosition, AudioMessage track) {
        super(millisInFuture, 1000);
        this.player = player;
        this.startPosition = startPosition;
        this.track = track;
        elapsed = this.startPosition;
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // elapsed starts at the start position and gains 1000 on each tick; for example, a start
        // of 2500 gives 3500 after one tick.
        elapsed += 1000;
        track.setPosition(player.getCurrentPosition());
    }
}
