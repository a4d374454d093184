/*
 * Click handler for the selectable log's select-all box: a checked box fills the selected id list
 * with every loaded row's _id, an unchecked box empties it, and the adapter rebinds so row
 * checkboxes follow the list.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

final class CallLogControllerSelectAllListener implements View.OnClickListener {
   final SelectableCallLogFragment controller;

   CallLogControllerSelectAllListener(SelectableCallLogFragment controller) {
      this.controller = controller;
   }

   @Override
   public final void onClick(View view) {
      // The box has already toggled when the click arrives, so isChecked gives the new state.
      if(this.controller.selectAllCheckBox.isChecked()) {
         this.controller.selectAllCheckBox.setChecked(true);
         this.controller.cursor.moveToFirst();
         this.controller.selectedIds.clear();

         // Walks cursorCount rows from the first one and then rewinds, leaving the cursor on row
         // 0; clearing first keeps ids from doubling.
         for(int i = 0; i < this.controller.cursorCount; ++i) {
            this.controller.selectedIds.add(this.controller.cursor.getLong(this.controller.cursor.getColumnIndex("_id")));
            this.controller.cursor.moveToNext();
         }

         this.controller.cursor.moveToFirst();
      } else {
         this.controller.selectAllCheckBox.setChecked(false);
         this.controller.selectedIds.clear();
      }

      this.controller.adapter.notifyDataSetChanged();
   }
}
