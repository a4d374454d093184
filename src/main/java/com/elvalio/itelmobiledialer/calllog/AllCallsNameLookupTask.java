package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class AllCallsNameLookupTask implements Runnable
{

    @Override
    public final void run()
    {
        String s;
        if(!adapter.nameCache.containsKey(number))
        {
        	s = ContactLookup.getContactName(adapter.owner.getActivity(), number);
            adapter.nameCache.put(number, s);
        } else {
        	s = (String)adapter.nameCache.get(number);
        }
        if(s == null || s.equals("")) {
            holder.nameText.setText(number);
            holder.numberText.setText(adapter.owner.getString(R.string.unknown));
        } else {
            holder.nameText.setText(s);
            holder.numberText.setText(number);
        }
    }

    final CallLogCursorAdapter adapter;
    final AllCallsViewHolder holder;
    final String number;

    AllCallsNameLookupTask(CallLogCursorAdapter calllogcursoradapter, String s,
    		AllCallsViewHolder calllogviewholder)
    {
        adapter = calllogcursoradapter;
        number = s;
        holder = calllogviewholder;
    }
}
