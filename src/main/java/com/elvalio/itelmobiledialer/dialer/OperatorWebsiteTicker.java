/*
 * Shows one operator website at a time on the dialer screen and posts gui.websiteTicker again
 * after 3 seconds. A set stop flag or an empty list posts nothing, which ends the cycle.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;

final class OperatorWebsiteTicker implements Runnable
{
    final ITelMobileDialerGUI gui;
    StunInfo stunInfo;
    int websiteIndex;

    OperatorWebsiteTicker(ITelMobileDialerGUI gui)
    {
        this.gui = gui;
        stunInfo = SIPProvider.getStunInfo();
        websiteIndex = 0;
    }

    @Override
    public final void run()
    {
        if (!gui.websiteTickerStopped)
        {
            int count = stunInfo.operatorWebsite.size();
            if (count != 0)
            {
                // Wraps an index left past the end if the list shrank; with 3 entries the shown
                // indexes run 0, 1, 2, 0.
                if (count <= websiteIndex)
                    websiteIndex = 0;
                gui.websiteView.setText((CharSequence)stunInfo.operatorWebsite.get(websiteIndex));
                websiteIndex = (1 + websiteIndex) % count;
                gui.handler.postDelayed(gui.websiteTicker, 3000L);
            }
        }
    }
}
