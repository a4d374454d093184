/*
 * Decides on each run whether codec probing is needed. It sets the encoder flags in CodecSupport
 * from the stored encoder names, and probes the H.264 and H.263 encoders only when neither name is
 * stored. After a probe, onPostExecute reads the names again. The returned string links the two
 * steps: "Executed" after a probe, "Old" when the stored names were reused.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.elvalio.itelmobiledialer.asyncloading.AsyncTask;

import java.util.Iterator;

final class CodecConfigTask extends AsyncTask {
    SharedPreferences prefs;

    CodecConfigTask(final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    protected final Object doInBackground(final Object[] array) {
        // A name counts as present whenever it differs from "not_found". A key that was never
        // written reads as "not_found", so it counts as absent.
        final String h264EncoderName = this.prefs.getString("video_available_mediacodec_h264_encoder_name", "not_found");
        final String h263EncoderName = this.prefs.getString("video_available_mediacodec_h263_encoder_name", "not_found");
        boolean hasH264Encoder;
        if (!h264EncoderName.equals("not_found")) {
            hasH264Encoder = true;
        } else {
            hasH264Encoder = false;
        }
        CodecSupport.hasH264Encoder = hasH264Encoder;
        boolean hasH263Encoder;
        if (!h263EncoderName.equals("not_found")) {
            hasH263Encoder = true;
        } else {
            hasH263Encoder = false;
        }
        CodecSupport.hasH263Encoder = hasH263Encoder;
        String s = "";
        // Probe only when no encoder has been stored yet
        if (!CodecSupport.hasH264Encoder && !CodecSupport.hasH263Encoder) {
            // Probing stores "not_found" when no encoder exists, so a device with neither encoder
            // probes again on every run.
            CodecSupport.probeEncoder("video/avc", prefs);
            CodecSupport.probeEncoder("video/3gpp", prefs);
            Log.d("VideoConfiguration", "Device Model: " + Build.MODEL.toUpperCase());
            // The device model is compared case-insensitively with the list that probeEncoder just
            // filled. A match sets the next-run H.264 library to ffmpeg, and a repeated entry only
            // writes the same value again.
            final Iterator<Object> iterator = CodecSupport.blockedModels.iterator();
            while (iterator.hasNext()) {
                if ((s = (String) iterator.next()).toUpperCase().equals(Build.MODEL.toUpperCase())) {
                    this.prefs.edit().putString("video_selected_codec_for_next_run_for_h264", "video_codec_library_ffmpeg").commit();
                }
            }
            s = "Executed";
        }
        else {
            s = "Old";
        }
        return s;
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final void onPostExecute(final Object obj) {
        // The stored names change only after a probe, so only then are the flags rebuilt from
        // them. For "Old" the flags set in doInBackground stand.
        if (((String)obj).equals("Executed")) {
            final String h264EncoderName = this.prefs.getString("video_available_mediacodec_h264_encoder_name", "not_found");
            final String h263EncoderName = this.prefs.getString("video_available_mediacodec_h263_encoder_name", "not_found");
            boolean hasH264Encoder;
            if (!h264EncoderName.equals("not_found")) {
                hasH264Encoder = true;
            } else {
                hasH264Encoder = false;
            }
            CodecSupport.hasH264Encoder = hasH264Encoder;
            boolean hasH263Encoder = true;
            if (h263EncoderName.equals("not_found")) {
                hasH263Encoder = false;
            }
            CodecSupport.hasH263Encoder = hasH263Encoder;
        }
    }
}
