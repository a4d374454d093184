/*
 * Keeps the history fragment's selectedIds in step with a row's checkbox, and clears the
 * select-all box when a row is unchecked.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

final class HistoryCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	final GroupHistoryAdapter	adapter;

	
	HistoryCheckChangeListener (final GroupHistoryAdapter adapter) {
		this.adapter = adapter;
	}


	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// The row view is the checkbox's grandparent, so the row layout must keep that nesting for
		// the tag cast to work.
		final View row = (View) buttonView.getParent().getParent();
		final GroupHistoryViewHolder holder = (GroupHistoryViewHolder) row.getTag();

		// Unchecking removes the id and clears select-all. Checking adds the id only if it is
		// absent, so repeated events add no duplicates, and events that already match selectedIds
		// change nothing.
		if (adapter.fragment.selectedIds.contains(holder.groupId) && !isChecked) {
			adapter.fragment.selectedIds.remove(holder.groupId);

			if (adapter.fragment.selectAllCheckBox.isChecked()) {
				adapter.fragment.selectAllCheckBox.setChecked(false);
			}
		}
		else if (!adapter.fragment.selectedIds.contains(holder.groupId) && isChecked) {
			adapter.fragment.selectedIds.add(holder.groupId);
		}
	}

}
