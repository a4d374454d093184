/*
 * Restores the open-pad icon on the call screen's handle image whenever the DTMF pad reports it
 * was hidden, so the handle again shows that it opens the pad.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.DtmfPadHiddenCallback;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

/**
 * Callframe: DTMF pad open listener
 */
final class DtmfPadOpenListener implements DtmfPadHiddenCallback
{
    final CallFrameGUIActivity activity;

    DtmfPadOpenListener(CallFrameGUIActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onDtmfPadHidden()
    {
        activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
    }
}
