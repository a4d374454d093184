/*
 * Handles the select-all checkbox. When checked, it copies the groupid of every loaded history row
 * into the fragment's selectedIds. When unchecked, it clears them. Either way it then redraws the
 * list.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class SelectAllClickListener implements View.OnClickListener
{

	final ImsHistoryFragment fragment;

	SelectAllClickListener(ImsHistoryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view)
	{
		int i = 0;
		if(fragment.selectAllCheckBox.isChecked())
		{
			fragment.selectAllCheckBox.setChecked(true);
			fragment.cursor.moveToFirst();
			fragment.selectedIds.clear();
			// Walks the first rowCount rows of the shared cursor, which HistoryCursorLoader set
			// from this same cursor's count. The cursor is moved back to the first row afterwards.
			while(i < fragment.rowCount) 
			{
				fragment.selectedIds.add(fragment.cursor.getString(fragment.cursor.getColumnIndex("groupid")));
				fragment.cursor.moveToNext();
				i++;
			}
			fragment.cursor.moveToFirst();
		} else
		{
			fragment.selectAllCheckBox.setChecked(false);
			// Unchecking empties the selection, so a later delete uses an empty id list.
			fragment.selectedIds.clear();
		}
		fragment.historyAdapter.notifyDataSetChanged();
	}
}
