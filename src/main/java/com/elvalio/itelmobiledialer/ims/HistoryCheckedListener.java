package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

final class HistoryCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ImsHistoryAdapter adapter;
    final String groupId;

    HistoryCheckedListener(ImsHistoryAdapter adapterHost, String groupid) {
        adapter = adapterHost;
        groupId = groupid;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        HistoryViewHolder holder = (HistoryViewHolder) ((View)((buttonView).getParent()).getParent()).getTag();
        
            if (groupId == null) {
                if (adapter.host.selectedIds.contains(holder.number) && isChecked == false) {
                    adapter.host.selectedIds.remove(holder.number);
                    if(adapter.host.loadPending.isChecked())
                    {
                        adapter.host.loadPending.setChecked(false);
                    }
                } else if (!adapter.host.selectedIds.contains(holder.number) && isChecked == true){
                    adapter.host.selectedIds.add(holder.number);
                }
            } else {
                if(adapter.host.selectAllCheckBox.contains(holder.groupId) && isChecked == false)
                {
                    adapter.host.selectAllCheckBox.remove(holder.groupId);
                    if(adapter.host.loadPending.isChecked())
                    {
                        adapter.host.loadPending.setChecked(false);
                    }
                } else if(!adapter.host.selectAllCheckBox.contains(holder.groupId) && isChecked == true) {
                    adapter.host.selectAllCheckBox.add(holder.groupId);
                }
              
            }
        
    }
}
