package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;

final class OperatorWebsiteTicker implements Runnable
{
    final ITelMobileDialerGUI gui;
    StunInfo stunInfo;
    int websiteIndex;

    OperatorWebsiteTicker(ITelMobileDialerGUI guiactivity)
    {
        gui = guiactivity;
        stunInfo = SIPProvider.getStunInfo();
        websiteIndex = 0;
    }

    @Override
    public final void run()
    {
        if (!gui.websiteTickerStopped)
        {
            int i = stunInfo.operatorWebsite.size();
            if (i != 0)
            {
                if (i <= websiteIndex)
                    websiteIndex = 0;
                gui.websiteView.setText((CharSequence)stunInfo.operatorWebsite.get(websiteIndex));
                websiteIndex = (1 + websiteIndex) % i;
                gui.handler.postDelayed(gui.websiteTicker, 3000L);
            }
        }
    }
}
