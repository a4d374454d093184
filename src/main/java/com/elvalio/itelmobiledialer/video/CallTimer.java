/*
 * Call-duration clock: a countdown too long to end in practice ticks once a second and writes the
 * time elapsed since this object was built into the activity's duration view.
 */
package com.elvalio.itelmobiledialer.video;

import android.os.CountDownTimer;

final class CallTimer extends CountDownTimer {
    final VideoCallFrameActivity activity;
    StringBuilder timeBuilder;
    long startTime;

    public CallTimer(final VideoCallFrameActivity activity) {
        // The span is Integer.MAX_VALUE milliseconds, about 24.8 days, so onFinish is reached only
        // after that much time.
        super(2147483647L, 1000L);
        this.startTime = System.currentTimeMillis();
        this.timeBuilder = new StringBuilder();
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
    }

    // Shows the elapsed time as [h:]mm:ss
    @Override
    public final void onTick(long n) {
        // The remaining-time argument is replaced by the elapsed time. For example, 3,725,000 ms
        // gives "1:", then the 125,000 left gives "02:", then 5,000 gives "05", so "1:02:05".
        // Hours are not padded.
        this.timeBuilder.setLength(0);
        n = System.currentTimeMillis() - this.startTime;
        if (n >= 3600000L) {
            this.timeBuilder.append(n / 3600000L);
            this.timeBuilder.append(':');
            n %= 3600000L;
        }
        if (n >= 60000L) {
            if (n / 60000L < 10L) {
                this.timeBuilder.append('0');
            }
            this.timeBuilder.append(n / 60000L);
            this.timeBuilder.append(':');
            n %= 60000L;
        } else {
            // Under a minute the minute field is written as "00:", so 42,000 ms shows "00:42".
            this.timeBuilder.append("00:");
        }
        if (n / 1000L < 10L) {
            this.timeBuilder.append('0');
        }
        this.timeBuilder.append(n / 1000L);
        activity.durationTextView.setText(this.timeBuilder.toString());
    }
}
