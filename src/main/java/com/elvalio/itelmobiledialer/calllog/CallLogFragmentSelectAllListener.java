/*
 * Click handler for the call log's select-all box: when checked it replaces the selected ids with
 * every loaded row's _id, when unchecked it empties them, and then it rebinds the list.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

final class CallLogFragmentSelectAllListener implements View.OnClickListener {
   final CallLogFragment fragment;

   CallLogFragmentSelectAllListener(CallLogFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      // isChecked already reflects the toggle made by this click.
      if(this.fragment.selectAllBox.isChecked()) {
         this.fragment.selectAllBox.setChecked(true);
         this.fragment.cursor.moveToFirst();
         this.fragment.selectedIds.clear();

         // Reads count rows from the first one, then moves back to row 0 so the cursor position is
         // left unchanged for other readers.
         for(int i = 0; i < this.fragment.count; ++i) {
            this.fragment.selectedIds.add(this.fragment.cursor.getLong(this.fragment.cursor.getColumnIndex("_id")));
            this.fragment.cursor.moveToNext();
         }

         this.fragment.cursor.moveToFirst();
      } else {
         this.fragment.selectAllBox.setChecked(false);
         this.fragment.selectedIds.clear();
      }

      this.fragment.adapter.notifyDataSetChanged();
   }
}
