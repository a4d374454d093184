/*
 * Turns a contacts cursor for a group's members into rows with name, presence, photo and
 * per-member action buttons. newView inflates a row and keeps its children in a
 * GroupMemberViewHolder tag. bindView fills them in and attaches new click listeners that hold the
 * row's number and act through this adapter's fragment. Photos load through the fragment's
 * AsyncImageLoader. Which buttons show depends on whether the number has a saved name, on video
 * support, on the member count and on the fragment's canEdit flag.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.EmoticonRegistry;
import com.elvalio.itelmobiledialer.video.CodecSupport;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class GroupMembersAdapter extends CursorAdapter {

	final GroupMembersFragment	fragment;

	
	public GroupMembersAdapter (final GroupMembersFragment fragment) {
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}


	@Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		// Inflating against parent without attaching keeps the row's XML layout parameters.
		final View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.ims_group_members_options_row, parent, false);
		final GroupMemberViewHolder holder = new GroupMemberViewHolder();

		holder.nameText = (TextView) view.findViewById(R.id.textViewContactName);
		holder.stateIcon = (ImageView) view.findViewById(R.id.state);
		holder.statusText = (TextView) view.findViewById(R.id.textViewContactStatus);
		holder.contactImage = (ImageView) view.findViewById(R.id.imageViewContactImage);
		holder.callButton = (ImageButton) view.findViewById(R.id.imageButtonCall);
		holder.videoCallButton = (ImageButton) view.findViewById(R.id.imageButtonVideoCall);
		holder.addToContactButton = (ImageButton) view.findViewById(R.id.imageButtonAddToContact);
		holder.removeButton = (ImageButton) view.findViewById(R.id.imageButtonRemove);

		view.setTag(holder);

		return view;
	}


	@Override
	public final void bindView(final View view, final Context context, final Cursor cursor) {
		final GroupMemberViewHolder holder = (GroupMemberViewHolder) view.getTag();

		final String number = cursor.getString(cursor.getColumnIndex("number"));
		final String contactName = cursor.getString(cursor.getColumnIndex("name"));
		final int state = cursor.getInt(cursor.getColumnIndex("presencestate"));
		final String note = cursor.getString(cursor.getColumnIndex("presencenote"));

		// A name equal to the number counts as no name: with name "123" and number "123", the
		// number is shown along with the add-contact button and its label.
		if ((contactName == null) || contactName.equals("") || contactName.equals(number)) { // Name not found, so display number, show add contact icon
			holder.nameText.setText(number);
			holder.addToContactButton.setVisibility(View.VISIBLE);
			view.findViewById(R.id.add_contact_word).setVisibility(View.VISIBLE);
		}
		else {
			holder.nameText.setText(contactName);
			holder.addToContactButton.setVisibility(View.GONE);
			view.findViewById(R.id.add_contact_word).setVisibility(View.GONE);
		}

		holder.statusText.setText(EmoticonRegistry.parseEmoticons(context, note));

		// Presence 1 shows online, 3 away and 2 busy; any other value, including 0, shows offline.
		if (state == 1) { // Display state icon, based on what's in dB
			holder.stateIcon.setImageResource(android.R.drawable.presence_online);
		}
		else if (state == 3) {
			holder.stateIcon.setImageResource(android.R.drawable.presence_away);
		}
		else if (state == 2) {
			holder.stateIcon.setImageResource(android.R.drawable.presence_busy);
		}
		else {
			holder.stateIcon.setImageResource(android.R.drawable.presence_offline);
		}

		if (GroupMembersFragment.refreshNumbers.contains(number)) { // Number flagged via onContactImageUpdated: load with the flag set, then clear it
			fragment.imageLoader.loadImage(number, holder.contactImage, true);
			GroupMembersFragment.refreshNumbers.remove(number);
		}
		else {
			fragment.imageLoader.loadImage(number, holder.contactImage, false);
		}

		// Video calling shows only when the device codec is supported and the STUN info's VIDEO
		// flag is set; this is checked again on every bind.
		if (!CodecSupport.isDeviceSupported() || !SIPProvider.getStunInfo().VIDEO) {
			holder.videoCallButton.setVisibility(View.GONE);
			view.findViewById(R.id.video_call_word).setVisibility(View.GONE);
		}
		else {
			holder.videoCallButton.setVisibility(View.VISIBLE);
			view.findViewById(R.id.video_call_word).setVisibility(View.VISIBLE);
		}

		// getCount is the size of the whole member cursor, so with a single member no row offers
		// removal.
		if (cursor.getCount() == 1) {
			holder.removeButton.setVisibility(View.GONE); // If there's only one member, don't allow them to be removed
		}
		else {
			holder.removeButton.setVisibility(View.VISIBLE);
		}

		holder.callButton.setOnClickListener(new CallClickListener(this, number));
		holder.videoCallButton.setOnClickListener(new VideoCallClickListener(this, number));
		holder.addToContactButton.setOnClickListener(new AddContactClickListener(this, number));

		// This runs after the count check, so it can only hide the button: without canEdit, no row
		// can remove a member.
		if (!fragment.canEdit) {
			holder.removeButton.setVisibility(View.GONE);
		}

		// The listener is attached even when the button is hidden.
		holder.removeButton.setOnClickListener(new RemoveMemberClickListener(this, number));
	}

}
