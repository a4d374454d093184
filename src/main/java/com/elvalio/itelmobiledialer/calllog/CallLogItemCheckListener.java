/*
 * Mirrors one row checkbox into the controller's selected id list, removing the id and clearing
 * the select-all box on uncheck and adding the id once on check.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

final class CallLogItemCheckListener implements CompoundButton.OnCheckedChangeListener {
   final CallThroughLogAdapter adapter;

   CallLogItemCheckListener(CallThroughLogAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
      // The row's holder is the tag on the checkbox's grandparent view, and its id was set in
      // bindView.
      CallLogViewHolder tag = (CallLogViewHolder)((View)checkBox.getParent().getParent()).getTag();
      if(this.adapter.controller.selectedIds.contains(Long.valueOf(tag.id)) && !isChecked) {
         // Long.valueOf makes this remove(Object), removing the id value and not an index.
         this.adapter.controller.selectedIds.remove(Long.valueOf(tag.id));
         if(this.adapter.controller.selectAllCheckBox.isChecked()) {
            this.adapter.controller.selectAllCheckBox.setChecked(false);
         }
      } else if(!this.adapter.controller.selectedIds.contains(Long.valueOf(tag.id)) && isChecked) {
         this.adapter.controller.selectedIds.add(Long.valueOf(tag.id));
      }

   }
}
