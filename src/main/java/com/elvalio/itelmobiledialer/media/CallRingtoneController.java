/*
 * Plays the default ringtone for an incoming call and switches the audio setup between ringing and
 * in-call states. startRinging solos the ring stream, saves the current audio mode, switches to
 * ringtone mode, plays the tone, vibrates if the ringer settings ask for it, and turns the
 * speakerphone on. setCallMode then stops the tone and vibration and either enters communication
 * mode (answered) or restores the saved mode (not answered). The static ringing flag is shared
 * with MediaPlayerThread, which skips decoding and does not switch the audio mode while it is set.
 */
package com.elvalio.itelmobiledialer.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;

public final class CallRingtoneController {
    /**
     * Static so the player thread can read it without a reference; cleared by setCallMode in both
     * branches.
     */
    public static boolean ringing = false;
    private Context context;
    private AudioManager audioManager;
    private Vibrator vibrator;
    private final static long[] vibratePattern = {
        0, 200, 500, 500, 200
    };
    private Ringtone ringtone;
    private int savedMode;

    public CallRingtoneController(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    }

    public final void startRinging() {

        // Guards against a second call replaying the tone and overwriting savedMode with
        // MODE_RINGTONE.
        if(!ringing) {
            ringing = true;

            audioManager.setStreamSolo(AudioManager.STREAM_RING, true);
            ringtone = RingtoneManager.getRingtone(
                context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));

            // Captured before the switch so setCallMode(false) can put the mode back.
            savedMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            ringtone.play();

            if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
                // Repeat index 0 loops the whole pattern (0 ms wait, 200 on, 500 off, 500 on, 200
                // off) until vibrator.cancel().
                vibrator.vibrate(vibratePattern, 0);
            }

            audioManager.setSpeakerphoneOn(true);
        }
    }

    public final void setCallMode(boolean onCall) {
        if(onCall) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } else {
            audioManager.setStreamSolo(AudioManager.STREAM_RING, false);
            audioManager.setMode(savedMode);
        }

        ringing = false;

        // Keeps the speakerphone on if the call screen has turned it on; otherwise undoes the
        // setSpeakerphoneOn(true) from startRinging.
        if (!CallFrameGUIActivity.isSpeakerOn) 
        {
        	audioManager.setSpeakerphoneOn(false);
        }
        
        vibrator.cancel();

        // ringtone is null when setCallMode runs without a prior startRinging or runs twice.
        if(ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }
}
