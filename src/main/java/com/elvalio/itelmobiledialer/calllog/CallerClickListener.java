/*
 * Opens the dialer in the parent RootActivity with the tapped call log row's number.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

final class CallerClickListener implements View.OnClickListener
{
    final CallLogAdapter adapter;
    final String number;
    final CallLogItemTag holder;

    CallerClickListener(CallLogAdapter adapter, String number, CallLogItemTag holder)
    {
        this.adapter =  adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v)
    {
        // For rows stored as unknown, the dialer gets the text currently shown on the row's name
        // line instead of the number.
        if (number.equalsIgnoreCase("unknown"))
        {
            ((RootActivity)adapter.fragment.getActivity().getParent())
                .openDialerWith(holder.nameText.getText()
                        .toString());
        } else
        {
            ((RootActivity)adapter.fragment.getActivity().getParent())
                .openDialerWith(number);
        }
    }
}
