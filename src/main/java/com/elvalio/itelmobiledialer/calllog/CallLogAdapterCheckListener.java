/*
 * Keeps the owning fragment's selected id list in step with one row's checkbox: unchecking removes
 * the row's id and clears the select-all box, and checking adds the id once.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

final class CallLogAdapterCheckListener implements CompoundButton.OnCheckedChangeListener {
   final CallLogAdapter adapter;

   CallLogAdapterCheckListener(CallLogAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      // The checkbox sits two levels below the row view whose tag carries the row's id.
      CallLogItemTag tag = (CallLogItemTag)((View)button.getParent().getParent()).getTag();
      if(this.adapter.fragment.selectedIds.contains(Long.valueOf(tag.id)) && !isChecked) {
         // Boxing with Long.valueOf makes this remove(Object), so the id itself is removed rather
         // than an element at that index.
         this.adapter.fragment.selectedIds.remove(Long.valueOf(tag.id));
         if(this.adapter.fragment.selectAllBox.isChecked()) {
            this.adapter.fragment.selectAllBox.setChecked(false);
         }
      } else if(!this.adapter.fragment.selectedIds.contains(Long.valueOf(tag.id)) && isChecked) {
         this.adapter.fragment.selectedIds.add(Long.valueOf(tag.id));
      }

   }
}
