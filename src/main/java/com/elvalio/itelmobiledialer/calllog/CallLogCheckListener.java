package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

final class CallLogCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener
{

    @Override
    public final void onCheckedChanged( CompoundButton compoundbutton, boolean flag)
    {
        android.view.ViewParent viewparent = compoundbutton.getParent().getParent();
        android.view.View view = (View)viewparent;
        Object obj = view.getTag();
        AllCallsViewHolder calllogviewholder2 = (AllCallsViewHolder)obj;
        if(adapter.owner.selectedIds.contains(Long.valueOf(calllogviewholder2.callId)) && !flag)
        {
            adapter.owner.selectedIds.remove(Long.valueOf(calllogviewholder2.callId));
            if(adapter.owner.selectAllBox.isChecked())
                adapter.owner.selectAllBox.setChecked(false);
        } else
        if(!adapter.owner.selectedIds.contains(Long.valueOf(calllogviewholder2.callId)) && flag)
            adapter.owner.selectedIds.add(Long.valueOf(calllogviewholder2.callId));
    }

    final CallLogCursorAdapter adapter;

    CallLogCheckListener(CallLogCursorAdapter calllogcursoradapter)
    {
        adapter = calllogcursoradapter;
    }
}
