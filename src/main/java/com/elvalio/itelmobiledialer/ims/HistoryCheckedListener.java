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
                if (adapter.host.selectedNumbers.contains(holder.number) && isChecked == false) {
                    adapter.host.selectedNumbers.remove(holder.number);
                    if(adapter.host.selectAllCheckBox.isChecked())
                    {
                        adapter.host.selectAllCheckBox.setChecked(false);
                    }
                } else if (!adapter.host.selectedNumbers.contains(holder.number) && isChecked == true){
                    adapter.host.selectedNumbers.add(holder.number);
                }
            } else {
                if(adapter.host.selectedGroupIds.contains(holder.groupId) && isChecked == false)
                {
                    adapter.host.selectedGroupIds.remove(holder.groupId);
                    if(adapter.host.selectAllCheckBox.isChecked())
                    {
                        adapter.host.selectAllCheckBox.setChecked(false);
                    }
                } else if(!adapter.host.selectedGroupIds.contains(holder.groupId) && isChecked == true) {
                    adapter.host.selectedGroupIds.add(holder.groupId);
                }
              
            }
        
    }
}
