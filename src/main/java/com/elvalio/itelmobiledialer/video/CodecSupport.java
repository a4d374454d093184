/*
 * Probes the device's hardware video encoders and keeps the results in SharedPreferences for later
 * runs. detectCodecs hands the preferences to CodecConfigTask. When no encoder name is stored,
 * that task calls probeEncoder once for "video/avc" and once for "video/3gpp". probeEncoder saves
 * the name of the first matching encoder and its preferred input color format under per-codec
 * keys. The task also sets the static encoder flags and reads blockedModels, which probeEncoder
 * fills, to force the ffmpeg library on listed models. isDeviceSupported separately rejects
 * devices by API level and a fixed list of names.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

public final class CodecSupport {
    /**
     * Raw list whose entries are Strings. Each probeEncoder call appends the full set of names
     * again.
     */
    public static ArrayList blockedModels;
    public static boolean configured;
    /**
     * CodecConfigTask sets both flags from the stored names: a flag is true when a name other than
     * "not_found" is stored for its codec.
     */
    public static boolean hasH263Encoder;
    public static boolean hasH264Encoder;

    static {
        CodecSupport.configured = false;
        CodecSupport.blockedModels = new ArrayList();
    }

    /**
     * Null and empty input give "". A first character already in upper case leaves the string
     * unchanged, so "x1" becomes "X1" while "X1" is returned as is.
     */
    private static String capitalize(final String s) {
        String s2;
        if (s == null || s.length() == 0) {
            s2 = "";
        } else {
            final char firstChar = s.charAt(0);
            if (Character.isUpperCase(firstChar)) {
                s2 = s;
            } else {
                s2 = Character.toUpperCase(firstChar) + s.substring(1);
            }
        }
        return s2;
    }

    public static void detectCodecs(final SharedPreferences sharedPreferences) {
        // The single empty-string argument only fills the task's parameter array. The task works
        // from the preferences passed to its constructor.
        new CodecConfigTask(sharedPreferences).execute(new String[]{""});
    }

    /**
     * Only "video/avc" and "video/3gpp" map to preference keys. For any other type the encoders
     * are still searched, but nothing is saved.
     */
    public static void probeEncoder(final String mimeType, final SharedPreferences preferences) {
        MediaCodecInfo codecInfo = null;
        // The list is appended on every call, so two probes leave each name in it twice. The
        // equality check in CodecConfigTask gives the same result either way.
        CodecSupport.blockedModels.add("SM-G900F");
        CodecSupport.blockedModels.add("SM-N915G");
        CodecSupport.blockedModels.add("SM-G7102");
        CodecSupport.blockedModels.add("SGH-T599N");
        CodecSupport.blockedModels.add("LG-P716");
        CodecSupport.blockedModels.add("SM-G355H");
        CodecSupport.blockedModels.add("GT-18262");
        CodecSupport.blockedModels.add("Symphony C6086");
        CodecSupport.blockedModels.add("C6086");
        // The search loop stops as soon as codecInfo is set, so among several suitable encoders
        // the one with the lowest index wins. Types are matched with contains, so a type string
        // that merely includes the mime type also counts.
        int codecCount = MediaCodecList.getCodecCount();
        // Pick the first encoder that supports the requested mime type
        for (int i = 0; i < codecCount && codecInfo == null; i++) {
            final MediaCodecInfo codecInfoAt = MediaCodecList.getCodecInfoAt(i);
            Log.i("SupportedCodec", "name : " + codecInfoAt.getName() + " isEncoder = " + codecInfoAt.isEncoder());
            if (codecInfoAt.isEncoder()) {
                final String[] supportedTypes = codecInfoAt.getSupportedTypes();
                boolean supported = false;
                for (int n = 0; n < supportedTypes.length && !supported; n++) {
                    if (supportedTypes[n].contains(mimeType)) {
                        supported = true;
                    }
                }
                if (supported) {
                    codecInfo = codecInfoAt;
                }
            }
        }
        // With no encoder, only the name key is set to "not_found". The color-format key keeps
        // whatever an earlier run stored.
        if (codecInfo == null) {
            Log.e("VideoConfiguration", "codecInfo null");
            if (mimeType.contains("video/avc")) {
                preferences.edit().putString("video_available_mediacodec_h264_encoder_name", "not_found").commit();
                Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H264_ENCODER_NAME : NOT_FOUND");
            } else if (mimeType.contains("video/3gpp")) {
                preferences.edit().putString("video_available_mediacodec_h263_encoder_name", "not_found").commit();
                Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H263_ENCODER_NAME : NOT_FOUND");
            }
            return;
        }
        // MediaTek encoders: fall back to the ffmpeg library
        if (codecInfo.getName().toLowerCase().contains("mtk")) {
            // The encoder name is still stored, so the flag for this codec becomes true. The
            // library for the next run is set to ffmpeg, and no color format is probed or stored.
            if (mimeType.contains("video/avc")) {
                preferences.edit().putString("video_available_mediacodec_h264_encoder_name", codecInfo.getName()).commit();
                preferences.edit().putString("video_selected_codec_for_next_run_for_h264", "video_codec_library_ffmpeg").commit();
                Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H264_ENCODER_NAME : " + codecInfo.getName());
                Log.i("VideoConfiguration", "saving sharedpref : VIDEO_SELECTED_CODEC_LIBRARY_FOR_NEXT_RUN_FOR_H264 : VIDEO_CODEC_LIBRARY_FFMPEG");
            } else if (mimeType.contains("video/3gpp")) {
                preferences.edit().putString("video_available_mediacodec_h263_encoder_name", codecInfo.getName()).commit();
                preferences.edit().putString("video_selected_codec_for_next_run_for_h263", "video_codec_library_ffmpeg").commit();
                Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H263_ENCODER_NAME : " + codecInfo.getName());
                Log.i("VideoConfiguration", "saving sharedpref : VIDEO_SELECTED_CODEC_LIBRARY_FOR_NEXT_RUN_FOR_H263 : VIDEO_CODEC_LIBRARY_FFMPEG");
            }
            return;
        }
        // The name is saved before the capability query, so it stays stored even if no color
        // format is found afterwards.
        if (mimeType.contains("video/avc")) {
            preferences.edit().putString("video_available_mediacodec_h264_encoder_name", codecInfo.getName()).commit();
            Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H264_ENCODER_NAME : " + codecInfo.getName());
        } else if (mimeType.contains("video/3gpp")) {
            preferences.edit().putString("video_available_mediacodec_h263_encoder_name", codecInfo.getName()).commit();
            Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H263_ENCODER_NAME : " + codecInfo.getName());
        }
        try {
            // Any exception from the capability query or the scans moves control to the test-codec
            // fallback.
            final MediaCodecInfo.CodecCapabilities capabilitiesForType = codecInfo.getCapabilitiesForType(mimeType);
            int j = 0;
            while (j < capabilitiesForType.colorFormats.length) {
                Log.i("ColorFormat", "" + capabilitiesForType.colorFormats[j]);
                ++j;
            }
            // Color formats are tried in order of preference
            int k = 0;
            // Each preferred format gets a full scan of the list, so the encoder's own ordering
            // does not matter. With colorFormats [19, 21], the first scan finds 21 and stores "21"
            // even though 19 comes first. The order of preference is SemiPlanar, PackedSemiPlanar,
            // TI PackedSemiPlanar, Planar, then PackedPlanar.
            while (k < capabilitiesForType.colorFormats.length) {
                if (capabilitiesForType.colorFormats[k] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    Log.i("ColorFormat", "COLOR_FormatYUV420SemiPlanar found!");
                    if (mimeType.contains("video/avc")) {
                        // The stored string is the decimal value of the matched CodecCapabilities
                        // constant.
                        preferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "21").commit();
                        Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420SemiPlanar");
                        return;
                    }
                    if (mimeType.contains("video/3gpp")) {
                        preferences.edit().putString("video_available_mediacodec_colorformat_for_h263", "21").commit();
                        Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : COLOR_FormatYUV420SemiPlanar");
                        return;
                    }
                    // A match for any other mime type returns without storing anything, since no
                    // key exists for it.
                    return;
                }
                else {
                    ++k;
                }
            }
            int l = 0;
            while (l < capabilitiesForType.colorFormats.length) {
                if (capabilitiesForType.colorFormats[l] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
                    Log.i("ColorFormat", "COLOR_FormatYUV420PackedSemiPlanar found!");
                    if (mimeType.contains("video/avc")) {
                        preferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "39").commit();
                        Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420PackedSemiPlanar");
                        return;
                    }
                    if (mimeType.contains("video/3gpp")) {
                        preferences.edit().putString("video_available_mediacodec_colorformat_for_h263", "39").commit();
                        Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : COLOR_FormatYUV420PackedSemiPlanar");
                        return;
                    }
                    return;
                }
                else {
                    ++l;
                }
            }
            int i2 = 0;
            while (i2 < capabilitiesForType.colorFormats.length) {
                if (capabilitiesForType.colorFormats[i2] == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
                    Log.i("ColorFormat", "COLOR_TI_FormatYUV420PackedSemiPlanar found!");
                    if (mimeType.contains("video/avc")) {
                        preferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "2130706688").commit();
                        Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_TI_FormatYUV420PackedSemiPlanar");
                        return;
                    }
                    if (mimeType.contains("video/3gpp")) {
                        preferences.edit().putString("video_available_mediacodec_colorformat_for_h263", "2130706688").commit();
                        Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : COLOR_TI_FormatYUV420PackedSemiPlanar");
                        return;
                    }
                    return;
                }
                else {
                    ++i2;
                }
            }
            int i3 = 0;
            while (i3 < capabilitiesForType.colorFormats.length) {
                if (capabilitiesForType.colorFormats[i3] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    Log.i("ColorFormat", "COLOR_FormatYUV420SemiPlanar found!");
                    if (mimeType.contains("video/avc")) {
                        preferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "19").commit();
                        Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420Planar");
                        return;
                    }
                    if (mimeType.contains("video/3gpp")) {
                        preferences.edit().putString("video_available_mediacodec_colorformat_for_h263", "19").commit();
                        Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : COLOR_FormatYUV420Planar");
                        return;
                    }
                    return;
                }
                else {
                    ++i3;
                }
            }
            int i4 = 0;
            while (i4 < capabilitiesForType.colorFormats.length) {
                if (capabilitiesForType.colorFormats[i4] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
                    Log.i("ColorFormat", "COLOR_FormatYUV420PackedPlanar found!");
                    if (mimeType.contains("video/avc")) {
                        preferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "20").commit();
                        Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420PackedPlanar");
                        return;
                    }
                    if (mimeType.contains("video/3gpp")) {
                        preferences.edit().putString("video_available_mediacodec_colorformat_for_h263", "20").commit();
                        Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : COLOR_FormatYUV420PackedPlanar");
                        return;
                    }
                    // Unlike the earlier scans, a match for another mime type breaks out of the
                    // loop and falls through to the "not_found" writes below, which also skip such
                    // types.
                    break;
                }
                else {
                    ++i4;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Capabilities unavailable: probe the color formats by configuring a test codec
            try {
                // The test codec is always built for "video/avc" at 320x240, and its result is
                // written to the H.264 key, whatever mimeType was being probed.
                final MediaCodec encoderByType = MediaCodec.createEncoderByType("video/avc");
                final MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", 320, 240);
                videoFormat.setInteger("bitrate", 125000);
                videoFormat.setInteger("frame-rate", 15);
                videoFormat.setInteger("i-frame-interval", 1);
                videoFormat.setInteger("sample-rate", 8000);
                videoFormat.setInteger("channel-count", 1);
                try {
                    // SemiPlanar is tried first. If configure accepts it, the codec is released
                    // and "21" is stored.
                    videoFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                    encoderByType.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    encoderByType.release();
                    preferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "21").commit();
                    Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420SemiPlanar");
                    return;
                }
                catch (Exception cause) {
                    cause.printStackTrace();
                    Log.e("VideoConfiguration", "Exception while trying to configure mediacodec with COLOR_FormatYUV420SemiPlanar");
                    try {
                        // After a rejected configure, the same codec is configured again with
                        // Planar, and "19" is stored on success.
                        videoFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                        encoderByType.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        encoderByType.release();
                        preferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "19").commit();
                        Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420Planar");
                        return;
                    }
                    catch (Exception ex3) {
                        ex3.printStackTrace();
                        Log.e("VideoConfiguration", "Exception while trying to configure mediacodec with COLOR_FormatYUV420Planar");
                    }
                }
                // Reached only when both formats were rejected. The codec is released here, and
                // the method then falls through to store "not_found".
                encoderByType.release();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
                Log.e("VideoConfiguration", "Error while creating the testing mediacodec");
            }
        }
        // Reached when no preferred format matched or the fallback failed. The color-format key
        // for the probed type is then set to "not_found".
        if (mimeType.contains("video/avc")) {
            preferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "not_found").commit();
            Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : NOT_FOUND");
            return;
        }
        if (mimeType.contains("video/3gpp")) {
            preferences.edit().putString("video_available_mediacodec_colorformat_for_h263", "not_found").commit();
            Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : NOT_FOUND");
        }
    }

    /**
     * Returns false below API 16 (JELLY_BEAN). Otherwise it builds a display name and returns
     * false when that name is in the fixed list, or when it equals one further name on exactly API
     * 16.
     */
    public static boolean isDeviceSupported() {
        boolean supported;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            supported = false;
        } else {
            final String manufacturer = Build.MANUFACTURER;
            final String model = Build.MODEL;
            String deviceName;
            // startsWith is case-sensitive, so the model counts as carrying the manufacturer
            // prefix only when the case matches. Otherwise the name is the manufacturer plus the
            // model: "abc" and "X1" give "Abc X1".
            if (model.startsWith(manufacturer)) {
                deviceName = capitalize(model);
            } else {
                deviceName = capitalize(manufacturer) + " " + model;
            }
            final ArrayList<String> list = new ArrayList<String>();
            list.add("Samsung GT-I8262");
            list.add("Samsung GT-G7102");
            list.add("Samsung SM-N9005");
            supported = true;
            // contains compares with exact, case-sensitive equality against the built name.
            if (list.contains(deviceName)) {
                supported = false;
            } else if (deviceName.equals("Samsung GT-I9082") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                supported = false;
            }
        }
        return supported;
    }
}
