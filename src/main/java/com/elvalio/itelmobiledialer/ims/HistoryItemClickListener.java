package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

final class HistoryItemClickListener implements View.OnClickListener {
    final ImsHistoryAdapter adapter;
    final String groupId;
    final String number;
    final long id;

    HistoryItemClickListener(ImsHistoryAdapter adapterHost, long id, String groupid, String number) {
        adapter = adapterHost;
        this.id = id;
        groupId = groupid;
        this.number = number;
    }
    
    @Override
    public void onClick(View view) {
        Intent i = new Intent(adapter.host.getActivity(),
                SendMessageActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        i.putExtra("_id", id);
        if (groupId != null) {
            i.putExtra("groupid", groupId);
            i.putExtra("selectednumbers", CallLogDatabase.getInstance(adapter.host.getActivity()).getGroupMembers(groupId));
        } else {
            i.putExtra("number", number);
        }
        adapter.host.startActivity(i);

        if (groupId == null) {
            CallLogDatabase.getInstance(adapter.host.getActivity()).markMessagesRead(number);
        } else {
            CallLogDatabase.getInstance(adapter.host.getActivity()).markGroupMessagesRead(groupId);
        } 
        ((IMSFragmentActivity)adapter.host.getActivity()).refreshRoot();
    }

    
}
