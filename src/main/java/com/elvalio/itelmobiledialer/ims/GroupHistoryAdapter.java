/*
 * Turns a conversation-history cursor, one row per single or group chat, into list rows for
 * ImsHistoryFragment. newView inflates a row once and keeps its child views in a
 * GroupHistoryViewHolder tag. bindView reads the row's latest message and compares its day with
 * the previous row to decide on a day header. It then fills in name, photo, time, unread badge and
 * checkbox state. Contact names and photos are cached per number for the adapter's lifetime.
 * bindView also writes the list's scroll position back into the fragment, and it restarts the
 * fragment's loader when the last row is bound and the fragment has not set reachedEnd.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.EmoticonRegistry;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class GroupHistoryAdapter extends CursorAdapter {

	final ImsHistoryFragment	fragment;
	/**
	 * Maps a number to its contact name. A null lookup result is stored too, so a number with no
	 * contact is looked up only once.
	 */
	private HashMap				numberNameCache	= new HashMap();
	/**
	 * Maps a number to its contact photo, filled the same way. A cached null means no photo and
	 * leads to the default image.
	 */
	private HashMap				photoCache		= new HashMap();

	
	/**
	 * Created with a null cursor and autoRequery false, so no rows show until a cursor is
	 * supplied.
	 */
	public GroupHistoryAdapter (final ImsHistoryFragment fragment) {
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}


	/**
	 * Returning false makes the ListView ask isEnabled for each position; the inherited isEnabled
	 * still returns true for every row.
	 */
	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}


	@Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		final View view = fragment.getLayoutInflater(fragment.savedState).inflate(R.layout.ims_history_items, null);
		final GroupHistoryViewHolder holder = new GroupHistoryViewHolder();

		holder.headerText = (TextView) view.findViewById(R.id.pcl_header);
		holder.selectCheckBox = (CheckBox) view.findViewById(R.id.item_select);
		holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
		holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
		holder.subtitleText = (TextView) view.findViewById(R.id.pcl_number);
		holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
		holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
		holder.contentText = (TextView) view.findViewById(R.id.pcl_duration);
		holder.badgeText = (TextView) view.findViewById(R.id.notification);
		holder.contentLayout = (LinearLayout) view.findViewById(R.id.pcl_content);
		holder.headerLayout = (LinearLayout) view.findViewById(R.id.header);

		// The tag lets bindView find the child views without findViewById.
		// HistoryCheckChangeListener also reads it, by going from the checkbox to this row.
		view.setTag(holder);

		return view;
	}


	@Override
	public final void bindView(final View view, final Context context, final Cursor cursor) {

		final GroupHistoryViewHolder holder = (GroupHistoryViewHolder) view.getTag(); // Get holder for this view

		// This runs on every bind, so the fragment's listTop and savedOffset follow the list's
		// current first visible row and its pixel offset; a list with no children gives offset 0.
		fragment.listTop = fragment.historyList.getFirstVisiblePosition();
		final View topView = fragment.historyList.getChildAt(0);
		fragment.savedOffset = (topView == null) ? 0 : topView.getTop();

		if (fragment.selectionMode) {
			holder.selectCheckBox.setVisibility(View.VISIBLE); // Show checkbox
		}
		else {
			holder.selectCheckBox.setVisibility(View.GONE);
			holder.selectCheckBox.setChecked(false);
		}

		// Example: with rowCount 20, binding position 19 restarts loader 0 unless reachedEnd is
		// set.
		if ((cursor.getPosition() == fragment.rowCount - 1) && !fragment.reachedEnd) { // If end of list is reached, requery
			fragment.getLoaderManager().restartLoader(0, null, fragment);
		}

		// Retrieve from cursor & assign to holder
		final String usernumber = cursor.getString(cursor.getColumnIndex("number")); // Each row is a conversation
		final String messagecontent = cursor.getString(cursor.getColumnIndex("messagecontent")); // This is the latest message content
		final int messagetype = cursor.getInt(cursor.getColumnIndex("messagetype")); // This is its type
		final long messagedate = cursor.getLong(cursor.getColumnIndex("date")); // This is its timestamp
		final long latestMessageID = cursor.getLong(cursor.getColumnIndex("_id")); // This is its ID
		final String groupid = cursor.getString(cursor.getColumnIndex("groupid")); // Null for a single chat
		final int cursorpos = cursor.getPosition();

		final DateFormat formatter = new SimpleDateFormat("dd, MMM yyyy"); // Setup day header per message

		final String currentDate = formatter.format(cursor.getLong(cursor.getColumnIndex("date")));
		String previousDate = "";

		// For the first row, moveToPosition(-1) returns false, so previousDate stays empty and the
		// first row always gets a header.
		if (cursor.moveToPosition(cursorpos - 1)) {
			previousDate = formatter.format(cursor.getLong(cursor.getColumnIndex("date")));
		}

		// Moves the cursor back so it stays at the position the adapter chose for this row.
		cursor.moveToPosition(cursorpos);

		boolean showDay;

		// Example: two neighbouring rows that format to the same "dd, MMM yyyy" string show a
		// header only on the earlier one.
		if (previousDate.equalsIgnoreCase("")) {
			showDay = true;
		}
		else if (currentDate.equalsIgnoreCase(previousDate)) {
			showDay = false;
		}
		else {
			showDay = true;
		}

		if (showDay) {
			holder.headerLayout.setVisibility(View.VISIBLE);

			// Today and yesterday are formatted with the same pattern, so they are compared by day
			// string, not by exact time; yesterday is now minus 24 hours.
			final DateFormat form = new SimpleDateFormat("dd, MMM yyyy");
			final String dateview = form.format(messagedate);
			final String today = form.format(new Date());
			final String yesterday = form.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));

			if (dateview.equals(today)) {
				holder.headerText.setText(fragment.getString(R.string.today));
			}
			else if (dateview.equals(yesterday)) {
				holder.headerText.setText(fragment.getString(R.string.yesterday));
			}
			else {
				holder.headerText.setText(dateview);
			}
		}
		else {
			holder.headerLayout.setVisibility(View.GONE);
		}

		// The group id goes into the holder before the checkbox is set. Any listener still
		// attached from an earlier bind therefore sees this row's id, and because the calls below
		// match selectedIds, it changes nothing.
		holder.groupId = groupid;

		if (fragment.selectedIds.contains(groupid)) {
			holder.selectCheckBox.setChecked(true);
		}
		else {
			holder.selectCheckBox.setChecked(false);
		}

		// Time of day in the default locale's short format.
		holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(messagedate))); // Show the time
		// Types 1 and 2 both get the incoming arrow and type 0 the outgoing one; any other value
		// does not change the icon.
		if (messagetype == 1) { // Show the arrow for send/receive
			holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
		}
		else if (messagetype == 0) {
			holder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
		}
		else if (messagetype == 2) {
			holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
		}

		String name;
		if (!numberNameCache.containsKey(usernumber)) {
			name = ContactLookup.getContactName(fragment.getActivity(), usernumber);
			numberNameCache.put(usernumber, name);
		}
		else {
			name = (String) numberNameCache.get(usernumber);
		}

		// For group rows the cached contact name is not used; the group's name and member count
		// are read from CallLogDatabase on each bind.
		if (groupid != null) { // If group chat, show groupname
			holder.nameText.setText(CallLogDatabase.getInstance(fragment.getActivity()).getGroupName(groupid));
			holder.subtitleText.setText(CallLogDatabase.getInstance(fragment.getActivity()).getGroupMembers(groupid).length + " Participants");
		}
		else { // Otherwise show name, or number & "Unknown"
			// Example: a number with no contact gets a null or empty name, so the number becomes
			// the title and the subtitle reads "unknown".
			if ((name == null) || name.equals("")) {
				holder.nameText.setText(usernumber);
				holder.subtitleText.setText(fragment.getString(R.string.unknown));
			}
			else {
				holder.nameText.setText(name);
				holder.subtitleText.setText(usernumber);
			}
		}

		Bitmap contactPhoto;

		if (!photoCache.containsKey(usernumber)) { // If cache doesn't contain this photo, store it in there

			contactPhoto = ContactLookup.getContactPhoto(fragment.getActivity(), usernumber);
			photoCache.put(usernumber, contactPhoto);

		}
		else {
			contactPhoto = (Bitmap) photoCache.get(usernumber);
		}

		if (groupid != null) { // For a group chat show group icon, else show a thumbnail, or default image if there isn't one
			holder.contactImage.setImageResource(R.drawable.ic_action_group);
		}
		else {
			if (contactPhoto == null) {
				holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
			}
			else {
				holder.contactImage.setImageBitmap(contactPhoto);
			}
		}

		// The message text is shown with emoticon codes replaced by parseEmoticons.
		holder.contentText.setText(EmoticonRegistry.parseEmoticons(context, messagecontent));

		final int numUnreadMessages;

		// The unread count is queried on each bind: by number for a single chat, by group id for a
		// group chat.
		if (groupid == null) {
			numUnreadMessages = CallLogDatabase.getInstance(fragment.getActivity()).getUnreadMessageCount(usernumber);
		}
		else {
			numUnreadMessages = CallLogDatabase.getInstance(fragment.getActivity()).getUnreadGroupMessageCount(groupid);
		}

		if (numUnreadMessages > 0) {
			holder.badgeText.setVisibility(View.VISIBLE);
			holder.badgeText.setText(String.valueOf(numUnreadMessages));
		}
		else {
			holder.badgeText.setVisibility(View.GONE);
		}

		// New listeners are made on every bind so they hold this row's message id, group id and
		// number.
		holder.contentLayout.setOnClickListener(new GroupHistoryItemClickListener(this, latestMessageID, groupid, usernumber)); // Open chat on click
		holder.selectCheckBox.setOnCheckedChangeListener(new HistoryCheckChangeListener(this)); // Handle checking/unchecking of checkBoxes
	}

}
