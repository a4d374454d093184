/*
 * Resolves the contact name for one call-log row's number and fills that row's two text views. It
 * runs as a Runnable that the adapter posts to the fragment's handler. It reads and writes the
 * adapter's shared name cache, so each number is looked up at most once per adapter.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class AllCallsNameLookupTask implements Runnable
{

    @Override
    public final void run()
    {
        String name;
        // A null or empty result is cached too, because containsKey stays true for it, so a number
        // with no contact is never queried again.
        if(!adapter.nameCache.containsKey(number))
        {
        	name = ContactLookup.getContactName(adapter.owner.getActivity(), number);
            adapter.nameCache.put(number, name);
        } else {
        	name = (String)adapter.nameCache.get(number);
        }
        // With no name, the number moves into the name view and the number view shows the
        // "unknown" string, so the row never shows a blank title.
        if(name == null || name.equals("")) {
            holder.nameText.setText(number);
            holder.numberText.setText(adapter.owner.getString(R.string.unknown));
        } else {
            holder.nameText.setText(name);
            holder.numberText.setText(number);
        }
    }

    final CallLogCursorAdapter adapter;
    final AllCallsViewHolder holder;
    final String number;

    AllCallsNameLookupTask(CallLogCursorAdapter adapter, String number,
    		AllCallsViewHolder holder)
    {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }
}
