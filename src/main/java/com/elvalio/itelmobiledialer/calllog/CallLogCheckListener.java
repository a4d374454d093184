/*
 * Keeps the owning fragment's set of selected call ids in step with each row's checkbox. When a
 * row is unchecked, it also clears the select-all box.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

final class CallLogCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener
{

    @Override
    public final void onCheckedChanged( CompoundButton button, boolean isChecked)
    {
        // The row view tagged in newView is the checkbox's grandparent, so the row's holder and
        // its callId come from there rather than from a stored position.
        AllCallsViewHolder holder = (AllCallsViewHolder)((View)button.getParent().getParent()).getTag();
        // An id is removed only if present and added only if absent, so repeated callbacks with
        // the same state leave no duplicates. Unchecking any single row also turns select-all off,
        // since the selection is no longer complete.
        if(adapter.owner.selectedIds.contains(Long.valueOf(holder.callId)) && !isChecked)
        {
            adapter.owner.selectedIds.remove(Long.valueOf(holder.callId));
            if(adapter.owner.selectAllBox.isChecked())
                adapter.owner.selectAllBox.setChecked(false);
        } else
        if(!adapter.owner.selectedIds.contains(Long.valueOf(holder.callId)) && isChecked)
            adapter.owner.selectedIds.add(Long.valueOf(holder.callId));
    }

    final CallLogCursorAdapter adapter;

    CallLogCheckListener(CallLogCursorAdapter adapter)
    {
        this.adapter = adapter;
    }
}
