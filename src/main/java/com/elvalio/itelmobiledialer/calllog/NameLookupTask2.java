package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class NameLookupTask2 implements Runnable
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
    final CallLogViewHolder2 holder;
    final String number;

    NameLookupTask2(CallLogCursorAdapter calllogcursoradapter, String s,
    		CallLogViewHolder2 calllogviewholder)
    {
        adapter = calllogcursoradapter;
        number = s;
        holder = calllogviewholder;
    }
}
