/*
 * Turns the top-up log cursor into list rows. View type 0 is a log entry, and any other type is a
 * date header whose text comes from dateHeaders. Each view keeps its widgets in a
 * TopUpLogViewHolder stored as its tag, so recycled views skip the lookups. The cursor, positions
 * and dateHeaders fields are inherited from HistoryAdapter.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.text.DateFormat;
import java.util.Date;

final class TopUpLogAdapter extends HistoryAdapter {
	final TopUpLogReportActivity activity;

	public TopUpLogAdapter(final TopUpLogReportActivity activity,
			final String dateColumn) {
		// Starts with no cursor. getView reads this.cursor, so setCursor must supply one before
		// any rows are drawn.
		super(null, dateColumn);
		this.activity = activity;
	}

	public final void setCursor(final Cursor cursor) {
		// Passes "date" as the date column. notifyDataSetChanged then makes the list rebuild its
		// rows from the new cursor.
		setCursor(cursor, "date");
		notifyDataSetChanged();
	}

	@Override
	public final View getView(final int position, View view,
			final ViewGroup parent) {
		final int viewType = getItemViewType(position);
		TopUpLogViewHolder holder = null;
		String phone_number;
		String amount;
		long date;
		int status;
		long id;
		// With an empty cursor nothing is bound, and the passed-in view is returned unchanged.
		if (this.cursor.getCount() > 0) {
			if (viewType == 0) {
				// A new row inflates the log item layout and stores its six widgets in a holder
				// tagged on the view.
				if (view == null) {
					view = this.activity.getLayoutInflater().inflate(
							R.layout.mtu_log_items, null);
					holder = new TopUpLogViewHolder();
					holder.viewType = viewType;
					holder.name = (TextView) view.findViewById(R.id.pcl_name);
					holder.typeIcon = (ImageView) view
							.findViewById(R.id.pcl_type);
					holder.number = (TextView) view
							.findViewById(R.id.pcl_number);
					holder.time = (TextView) view.findViewById(R.id.pcl_time);
					holder.contactImage = (ImageView) view
							.findViewById(R.id.contact_image);
					holder.duration = (TextView) view
							.findViewById(R.id.pcl_duration);
					view.setTag(holder);
				} else {
					holder = (TopUpLogViewHolder) view.getTag();
					// If a recycled view's holder was made for the other row type, its widget
					// references are looked up again in that same view.
					if (holder.viewType != viewType) {
						holder.viewType = viewType;
						holder.name = (TextView) view.findViewById(R.id.pcl_name);
						holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
						holder.number = (TextView) view.findViewById(R.id.pcl_number);
						holder.time = (TextView) view.findViewById(R.id.pcl_time);
						holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
						holder.duration = (TextView) view.findViewById(R.id.pcl_duration);
					}
				}
				// Maps the list position to a cursor row by subtracting the offset stored in
				// positions. For example, an offset of 2 at position 5 reads cursor row 3.
				this.cursor.moveToPosition(position
						- ((Integer) this.positions.get(position)).intValue());
				phone_number = this.cursor.getString(this.cursor
						.getColumnIndex("number"));
				amount = this.cursor.getString(this.cursor
						.getColumnIndex("amount"));
				status = this.cursor.getInt(this.cursor
						.getColumnIndex("status"));
				date = this.cursor.getLong(this.cursor.getColumnIndex("date"));
				final String name = ContactLookup.getContactName(this.activity,
						phone_number);
				// Without a contact name, the number becomes the main text and the second line
				// shows the unknown label. Otherwise the name is shown above the number.
				if (name == null || name.equals("")) {
					holder.name.setText(phone_number);
					holder.number.setText(R.string.unknown);
				} else {
					holder.name.setText(name);
					holder.number.setText(phone_number);

				}
				// date is read as milliseconds for java.util.Date and shown as a short time only.
				holder.time.setText(DateFormat.getTimeInstance(DateFormat.SHORT)
						.format(new Date(date)));
				// Status 1 shows the success icon, 0 shows the failure icon, and any other value
				// shows the pending icon.
				if (status == 1) {
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_success);
				} else if (status == 0) {
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_failure);
				} else {
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_pending);
				}
				final Uri photoUri = ContactLookup.getContactPhotoUri(this.activity,
						phone_number);
				if (photoUri == null) {
					holder.contactImage
							.setImageResource(R.drawable.pic_phonebook_no_image);
				} else {
					holder.contactImage.setImageURI(photoUri);
				}
				// The duration widget is reused to show the amount, prefixed by the amount string
				// resource and a colon.
				holder.duration.setText(this.activity.getString(R.string.amount) + ": " + amount);

				id = this.cursor.getLong(this.cursor
						.getColumnIndex("_id"));
				holder.rowId = id;
			} else {
				// Header rows use their own layout and only need the header text view in the
				// holder.
				if (view == null) {
					view = this.activity.getLayoutInflater().inflate(
							R.layout.mtu_log_header, null);
					holder = new TopUpLogViewHolder();
					holder.viewType = viewType;
					holder.time = (TextView) view.findViewById(R.id.pcl_header);
					view.setTag(holder);
				} else {
					holder = (TopUpLogViewHolder) view.getTag();
					if (holder.viewType != viewType) {
						holder.viewType = viewType;
						holder.time = (TextView) view.findViewById(R.id.pcl_header);
					}
				}
				holder.time.setText((CharSequence) this.dateHeaders.get(position));
			}
		}
		return view;
	}

}
