/*
 * Updates the call screen from broadcasts that carry a duration string, a status string, or finish
 * and stop extras. A new duration refreshes the timer text and, every fifth change, the link
 * quality. A status is shown as text and matched against localized strings to show end-call
 * buttons, show or hide the quality bar, and reapply the saved speaker setting.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.media.MediaDataReceiver;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class CallStatusReceiver extends BroadcastReceiver
{
    final CallFrameGUIActivity activity;

    CallStatusReceiver(CallFrameGUIActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String displayDuration = intent.getStringExtra("display_duration");
        if (displayDuration != null)
        {
            // Only a changed duration counts, so repeated identical broadcasts neither redraw the
            // timer nor advance the quality counter.
            if (!displayDuration.equals(activity.timerText.getText().toString()))
            {
                activity.timerText.setText(displayDuration);
                // The counter is set to 0 and then incremented to 1, so after each refresh four
                // more changes raise it to 5 and the fifth triggers the next refresh.
                if (activity.qualityCounter == 5)
                {
                    activity.updateLinkQuality();
                    activity.qualityCounter = 0;
                }
                activity.qualityCounter++;
            }
        } else
        {
            String status = intent.getStringExtra("display_status");
            if (status != null)
            {
                activity.statusText.setText(status);
                if(status.equalsIgnoreCase(activity.getString(R.string.connected)))
                {
                    activity.showEndCallButtons();
                }
                else if(status.equalsIgnoreCase(activity.getString(R.string.call_end)))
                {
                    activity.hideQualityBar();
                }
                if(status.equalsIgnoreCase(activity.getString(R.string.connected)))
                {
                    // Restarts frame counting when the call connects, so the quality bar shown
                    // next starts from a fresh count.
                    MediaDataReceiver.resetFrameCounter();
                    activity.qualityBar.setVisibility(View.VISIBLE);
                    // The static speaker choice is reapplied at connect and at progressing, so the
                    // route follows the toggle once audio starts.
                    activity.setSpeaker(CallFrameGUIActivity.isSpeakerOn);

                }
                if(status.equalsIgnoreCase(activity.getString(R.string.call_progressing)))
                {
                    activity.setSpeaker(CallFrameGUIActivity.isSpeakerOn);
                }
            } else
            {
                // Either extra, finish or stop, hides the quality bar; the extra's value is not
                // read.
                if (intent.getStringExtra("call_finish") != null)
                    activity.hideQualityBar();
                if (intent.getStringExtra("stop_dialogue") != null)
                    activity.hideQualityBar();
            }
            return;
        }
    }
}
