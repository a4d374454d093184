/*
 * Binds transfer history rows for a ListView on top of HistoryAdapter, reading that class's
 * cursor, positions and dateHeaders. Positions of view type 0 are transfer rows filled from the
 * cursor; any other type is a date header whose text comes from dateHeaders. Each row inflates its
 * layout once and keeps a HistoryViewHolder in the view's tag. Recycled views of the same type
 * skip the findViewById lookups.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.topup.HistoryAdapter;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * This is an adapter for showing transfer history
 */

final class TransferHistoryAdapter extends HistoryAdapter {

	final TransferHistoryFragment fragment;

	public TransferHistoryAdapter(TransferHistoryFragment fragment, Cursor cursor, String dateColumn) {

		super(cursor,dateColumn);
		this.fragment = fragment;
	}

	@SuppressWarnings( { "deprecation", "static-access" })
	public final View getView(int position, View view, ViewGroup parent) {
		HistoryViewHolder holder;
		int viewType = getItemViewType(position);
		// With an empty cursor nothing is bound, and the passed view, possibly null, is returned
		// as it is.
		int len = cursor.getCount();
		if (len > 0) {
			if (viewType == 0) {
				if (view == null) {
					LayoutInflater factory = fragment.getActivity().getLayoutInflater();
					view = factory.inflate(R.layout.money_transfer_log_items, null);
					holder = new HistoryViewHolder();
					holder.viewType = viewType;
					holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
					holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
					holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
					holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
					holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
					holder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
					view.setTag(holder);
				} else {
					holder = (HistoryViewHolder) view.getTag();
					// A recycled view may have served the other view type, so the holder's
					// references are looked up again when its stored type differs.
					if (holder.viewType != viewType) {
						holder.viewType = viewType;
						holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
						holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
						holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
						holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
						holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
						holder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
					}
				}
				// positions gives, for each list position, how many header rows come before it;
				// subtracting that maps the list position to a cursor row. For example, position 3
				// with 1 header before it reads row 2.
				int headersBefore = ((Integer) positions.get(position)).intValue();
				cursor.moveToPosition(position - headersBefore);
				String number = cursor.getString(cursor.getColumnIndex("number"));
				String amount = cursor.getString(cursor.getColumnIndex("amount"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				String name;
				name = ContactLookup.getContactName(fragment.getActivity(), number);
				// A known contact shows its name above the number; otherwise the number takes the
				// name slot and the number slot shows the unknown label.
				if (name != null && !name.equals("")) {
					holder.nameText.setText(name);
					holder.numberText.setText(number);
				} else {
					holder.nameText.setText(number);
					holder.numberText.setText(R.string.unknown);
				}
				DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

				holder.timeText.setText(timeFormat.format(new Date(date)));
				// Status 1 shows the success icon, 0 the failure icon, and any other value the
				// pending icon.
				if (status == 1) {
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_success);
				} else if (status == 0) {
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_failure);
				} else {
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_pending);
				}
				// Falls back to the placeholder picture when no contact photo is found.
				Uri uri = ContactLookup.getContactPhotoUri(fragment.getActivity(), number);
				if(uri==null)
				{
					holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
				}else {
					holder.contactImage.setImageURI(uri);
				}
				// The duration view is reused to show the transfer amount.
				holder.durationText.setText(fragment.getString(R.string.amount)+": "+amount);
				// Kept on the holder so the row's transaction can be found from its view.
				holder.transactionId = cursor.getLong(cursor.getColumnIndex("transactionid"));
			} else {
				if (view == null) {
					LayoutInflater factory = fragment.getActivity().getLayoutInflater();
					view = factory.inflate(R.layout.money_transfer_log_header, null);
					holder = new HistoryViewHolder();
					holder.viewType = viewType;
					holder.timeText = (TextView) view.findViewById(R.id.pcl_header);
					view.setTag(holder);
				} else {
					holder = (HistoryViewHolder) view.getTag();
					if (holder.viewType != viewType) {
						holder.viewType = viewType;
						holder.timeText = (TextView) view.findViewById(R.id.pcl_header);
					}
				}

				// Header text is looked up by list position, not by cursor row.
				holder.timeText.setText((CharSequence) dateHeaders.get(position));
			}
		}
		return view;
	}




}
