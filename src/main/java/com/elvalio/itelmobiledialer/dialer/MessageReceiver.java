/*
 * Routes broadcasts to the dialer screen by the extra key the bundle holds: reset text, balance,
 * number, info, operator name and website, display status, registration image, call button state,
 * rate and duration, or a start-call request. Keys are tested in a fixed order and only the first
 * match is handled, so a bundle with several keys updates one thing. Intents with no extras are
 * ignored.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class MessageReceiver extends BroadcastReceiver
{
    final ITelMobileDialerGUI gui;

    MessageReceiver(ITelMobileDialerGUI gui)
    {
        this.gui = gui;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // The reset key is tested first and wins over every other key; it clears the number
            // field to an empty string.
            if (bundle.containsKey("com.elvalio.itelmobiledialer.message.reset_text"))
                gui.updateNumber("");
            else
            if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_balance"))
                gui.updateBalance(ITelMobileDialerGUI.balance = bundle.getString("com.elvalio.itelmobiledialer.message.update_balance"));
            else
            if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_number"))
                gui.updateNumber(bundle.getString("com.elvalio.itelmobiledialer.message.update_number"));
            else
            if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_info"))
                gui.updateInfo(bundle.getString("com.elvalio.itelmobiledialer.message.update_info"));
            else
            if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_operator_name"))
                gui.updateOperatorName(bundle.getString("com.elvalio.itelmobiledialer.message.update_operator_name"));
            else
            if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_operator_website"))
            {
                // The website update takes no value from the bundle; the key's presence alone
                // triggers it.
                gui.updateOperatorWebsite();
            } else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_number"))
            {
                gui.updateNumber("");
            }
            else if(bundle.containsKey("com.elvalio.itelmobiledialer.message.update_display_status"))
            {
                gui.updateDisplayStatus(bundle.getString("com.elvalio.itelmobiledialer.message.update_display_status"));
            }
            else if(bundle.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image"))
            {
                // getBoolean yields false when the value is missing or not a boolean, so a
                // mistyped extra is read as false.
                gui.updateRegistrationImage(bundle.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
            }
            else if(bundle.containsKey("com.elvalio.itelmobiledialer.message.enable_call_button"))
            {
                gui.enableCallButton(bundle.getBoolean("com.elvalio.itelmobiledialer.message.enable_call_button"));
            }
            else if(bundle.containsKey("rate_duration"))
            {
                gui.updateRateDuration(bundle.getString("rate_duration"));

            }

            else if(bundle.containsKey("startcall"))
            {
                // Hands the number to the dialer's static startCall, with this screen as its first
                // argument.
                ITelMobileDialerGUI.startCall(gui, bundle.getString("startcall"));
            }

            return;
        } else
        {
            return;
        }
    }
}
