/*
 * Fills a call log row's name and number lines from the contacts for one number, memoising the
 * result in the adapter's name cache.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class NameLookupTask implements Runnable
{
    final CallLogAdapter adapter;
    final String number;
    final CallLogItemTag holder;

    NameLookupTask(CallLogAdapter adapter, String number, CallLogItemTag holder)
    {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        final String name;
        // Checks with containsKey rather than for null, so a cached null result is not looked up
        // again.
        if (!adapter.nameCache.containsKey(number))
        {
            name = ContactLookup.getContactName(adapter.fragment.getActivity(), number);
            adapter.nameCache.put(number, name);
        } else
        {
            name = (String) adapter.nameCache.get(number);
        }

        // With no contact name, the number moves to the name line and the number line shows the
        // unknown label.
        if (name == null || name.equals(""))
        {
            holder.nameText.setText(number);
            holder.numberText.setText(adapter.fragment.getString(R.string.unknown));
        } else
        {
            holder.nameText.setText(name);
            holder.numberText.setText(number);
        }
    }
}
