package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.sms.PhonebookRow;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

// The contact's numbers on the details screen; a tap offers the call, SMS and chat options for it
final class ActivityPhoneNumberAdapter extends ArrayAdapter<PhonebookRow> implements View.OnClickListener {
	final ShowDetailsActivity activity;

	ActivityPhoneNumberAdapter(ShowDetailsActivity activity, Context context, ArrayList<PhonebookRow> objects) {
		super(context, R.layout.phonebook_number_row, objects);
		this.activity = activity;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated and given its click listener only once; recycled rows keep both, and
		// only their content is rebound below.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.phonebook_number_row, parent, false);
			convertView.setOnClickListener(this);
		}
		PhonebookRow row = getItem(position);
		((TextView) convertView.findViewById(R.id.number)).setText(row.number);
		((TextView) convertView.findViewById(R.id.type)).setText(row.type);
		// The free-call icon shows only while registered and when the number, stripped to digits,
		// is in the app's contacts table, e.g. "+1 555-0100" is looked up as "15550100".
		boolean free = SIPProvider.registered && CallLogDatabase.getInstance(activity).containsContact(row.number.replaceAll("\\D", ""));
		((ImageView) convertView.findViewById(R.id.callfree)).setImageResource(free ? R.drawable.ic_phonebook_inaani : R.drawable.ic_phonebook_transparent);
		// The tag holds the number as displayed, not stripped; onClick passes it on unchanged.
		convertView.setTag(row.number);
		return convertView;
	}

	@Override
	public final void onClick(View row) {
		activity.phoneNumber = (String) row.getTag();
		activity.optionsLayout.setVisibility(View.VISIBLE);
		activity.phoneNumberList.setClickable(false);
	}
}
