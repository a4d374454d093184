/*
 * Opens the hosting RootActivity's dialer for a tapped call-log row.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

final class CallLogClickListener implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        // When the stored number is "unknown" in any case, the dialer gets whatever text the row's
        // name view currently shows instead of that word.
        if(number.equalsIgnoreCase("unknown")) {
            ((RootActivity)adapter.owner.getActivity().getParent()).openDialerWith(holder.nameText.getText().toString());
        } else{
        	((RootActivity)adapter.owner.getActivity().getParent()).openDialerWith(number);
        }
    	
    }

    final CallLogCursorAdapter adapter;
    final String number;
    final AllCallsViewHolder holder;

    CallLogClickListener(CallLogCursorAdapter adapter, String number,
    		AllCallsViewHolder holder)
    {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }
}
