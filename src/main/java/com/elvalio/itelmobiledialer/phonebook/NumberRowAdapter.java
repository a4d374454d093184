/*
 * Fills one list row per PhonebookRow for the detail fragment, caching child views in a holder so
 * recycled rows skip the findViewById lookups. Which action buttons a row shows depends on live
 * state. The free-call icon and IM button appear only while SIPProvider is registered and the
 * number's digits are found in CallLogDatabase; video also needs codec support and the VIDEO flag.
 * The SMS button needs registration and the SMS flag. Every bind attaches fresh click listeners
 * that hold the adapter.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.sms.PhonebookRow;
import com.elvalio.itelmobiledialer.video.CodecSupport;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

final class NumberRowAdapter extends ArrayAdapter<PhonebookRow> {
	final ShowDetailsFragment fragment;

	public NumberRowAdapter(ShowDetailsFragment fragment, Context context,
			ArrayList<PhonebookRow> objects) {
		super(context, R.layout.phonebook_number_row, objects);
		this.fragment = fragment;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		NumberRowHolder holder = null;

		// A null convertView means no recycled row, so one is inflated and its holder stored as
		// the tag; otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(
					R.layout.phonebook_number_row, parent, false);

			holder = new NumberRowHolder();
			holder.numberView = (TextView) convertView
					.findViewById(R.id.number);
			holder.typeView = (TextView) convertView.findViewById(R.id.type);
			holder.callFreeIcon = (ImageView) convertView
					.findViewById(R.id.callfree);
			holder.smsButton = (ImageButton) convertView
					.findViewById(R.id.sms_button);
			holder.imsButton = (ImageButton) convertView
					.findViewById(R.id.ims_button);
			holder.videoButton = (ImageButton) convertView
					.findViewById(R.id.video_call_button);
			holder.divider1 = convertView.findViewById(R.id.divider_one);
			holder.divider2 = convertView.findViewById(R.id.divider_two);
			holder.divider3 = convertView
					.findViewById(R.id.divider_three);

			convertView.setTag(holder);
		} else {

			holder = (NumberRowHolder) convertView.getTag();
		}

		// number and rowFlag are copied into the holder so they travel with the view, which may
		// later be recycled for another position.
		holder.number = getItem(position).number;
		holder.numberView.setText(getItem(position).number);
		holder.typeView.setText(getItem(position).type);
		holder.rowFlag = getItem(position).rowFlag;

		// Non-digits are stripped before the lookup, so "+1 (555) 010-9999" is checked as
		// "15550109999".
		if (SIPProvider.registered
				&& CallLogDatabase.getInstance(fragment.getActivity()).containsContact(
						holder.number.replaceAll("\\D", ""))) {
			holder.callFreeIcon
					.setImageResource(R.drawable.ic_phonebook_inaani);

			holder.imsButton.setVisibility(View.VISIBLE);
			holder.divider2.setVisibility(View.VISIBLE);
			// The video label and third divider follow the video button's visibility.
			if (CodecSupport.isDeviceSupported()
					&& SIPProvider.getStunInfo().VIDEO) {
				holder.videoButton.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.video_call_word).setVisibility(View.VISIBLE);
				holder.divider3.setVisibility(View.VISIBLE);
			} else {
				holder.videoButton.setVisibility(View.GONE);
			convertView.findViewById(R.id.video_call_word).setVisibility(View.GONE);
				convertView.findViewById(R.id.video_call_word).setVisibility(View.GONE);
				holder.divider3.setVisibility(View.GONE);
			}
		} else {
			// Each branch sets every view's visibility explicitly, because a recycled row may
			// still show the state of an earlier number.
			holder.callFreeIcon
					.setImageResource(R.drawable.ic_phonebook_transparent);
			holder.imsButton.setVisibility(View.GONE);
			holder.divider2.setVisibility(View.GONE);
			holder.videoButton.setVisibility(View.GONE);
			convertView.findViewById(R.id.video_call_word).setVisibility(View.GONE);
			holder.divider3.setVisibility(View.GONE);
		}

		// SMS visibility does not depend on the contact lookup, only on registration and the STUN
		// SMS flag.
		if (SIPProvider.registered && SIPProvider.getStunInfo().SMS) {
			holder.smsButton.setVisibility(View.VISIBLE);
			holder.divider1.setVisibility(View.VISIBLE);
		} else {
			holder.smsButton.setVisibility(View.GONE);
			holder.divider1.setVisibility(View.GONE);
		}

		// These listeners replace the ones set when this row view was bound to an earlier
		// position.
		holder.imsButton.setOnClickListener(new ImsClickListener(this));
		holder.videoButton.setOnClickListener(new VideoClickListener(this));
		holder.smsButton.setOnClickListener(new SmsClickListener(this));
		convertView.setOnClickListener(new RowClickListener(this));
		return convertView;
	}
}
