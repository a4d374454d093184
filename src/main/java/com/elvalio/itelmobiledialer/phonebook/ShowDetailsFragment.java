/*
 * Fragment form of the contact-details screen, used by the container activity either as a fixed
 * pane or swapped into fragment_container. onCreateView takes contact data from saved state first
 * and then from arguments, and fills name, favourite star, numbers and photo only when some data
 * exists. updateContact refills the same views for another contact without recreating the
 * fragment, and the current Bundle is saved under dataKey so recreation shows the last contact.
 * Option buttons broadcast call, SMS or IM requests to the dialer locally and then hide the
 * options panel.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.sms.PhonebookRow;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements View.OnClickListener {

    private Handler handler;
    private ListView phoneNumberList;
    private ImageButton favButton = null;
    private ImageButton editButton = null;
    private String contactName = null;
    /**
     * -1 when the data lacks _id; passed to ContactLookup as text.
     */
    Long contactId = null;
    /**
     * Read by onClick, which reduces it to digits.
     */
    String phoneNumber = "";
    private LinearLayout optionsLayout = null;
    private ImageButton callButton = null;
    private ImageButton smsButton = null;
    private ImageButton imsButton = null;
    private ImageView contactImage;//ContactImage
    private Bitmap photoBitmap = null;
    private View rootView;
    private TextView displayName;
    /**
     * Found in onCreateView when data exists, otherwise looked up lazily by loadContactPhoto.
     */
    ParallaxScrollView scrollView;

    /**
     * Static, so it is shared by every instance and reflects whichever instance last ran
     * onCreateView.
     */
    public static boolean noArguments;
    /**
     * Static, and only set here, to true, by updateContact.
     */
    public static boolean hasNewData = false;

    /**
     * The Bundle currently shown, taken from saved state, arguments or updateContact, and written
     * out by onSaveInstanceState.
     */
    private Bundle arguments;


    private BroadcastReceiver dialpadReceiver = new ShowDetailsReceiver(this);

    final void updateFavIcon() {
        boolean fav;
        try {
            // Lookup failures are logged and treated as not favourite.
            fav = ContactLookup.isFavourite(getActivity(), "" + contactId);
        } catch (Exception e) {
            Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + e.getMessage() + ")");
            fav = false;
        }
        if (fav) {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
        } else {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
        }
    }

    private void sendDialerIntent(String extraType, String extraData) {
        Intent dialerIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        dialerIntent.putExtra(extraType, extraData);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(dialerIntent);
    }

    private void loadContactPhoto() {
        // API levels above ICE_CREAM_SANDWICH use getContactPhoto; older ones use the compat
        // lookup.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            photoBitmap = ContactLookup.getContactPhoto(getActivity(), contactId);
        } else {
            photoBitmap = ContactLookup.getContactPhotoCompat(getActivity(), contactId);
        }

        if (photoBitmap != null) {
            contactImage.setImageBitmap(photoBitmap);
        } else {
            contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        }
        // updateContact can reach this point when onCreateView had no data and left scrollView
        // unset.
        if (scrollView == null) {
            scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
        }
        scrollView.setImageView(contactImage);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.phonebook_show_details, container, false);
        Bundle data = null;
        // Saved state takes priority over arguments, so a contact set by updateContact survives
        // recreation.
        if (savedInstanceState != null && savedInstanceState.getBundle("dataKey") != null) {
            data = savedInstanceState.getBundle("dataKey");
        } else if (getArguments() != null) {
            data = getArguments();
        }

        if (data == null) {
            noArguments = true;
        } else {
            noArguments = false;
        }

        // With no data the views are still wired but stay empty until updateContact is called.
        if (!noArguments) {
            arguments = data;

            contactName = arguments.getString("name");
            contactId = arguments.getLong("_id", -1);
        }

        handler = new Handler(getActivity().getMainLooper());


        optionsLayout = (LinearLayout) rootView
                .findViewById(R.id.show_options_layout);

        callButton = (ImageButton) optionsLayout
                .findViewById(R.id.call_button);
        callButton.setOnClickListener(this);

        smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);

        imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
        imsButton.setOnClickListener(this);

        optionsLayout.setVisibility(View.GONE);

        // Registered each time the view is created; onDestroy removes it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dialpadReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        displayName = (TextView) rootView.findViewById(R.id.display_name);
        phoneNumberList = (ListView) rootView.findViewById(R.id.phoneno);

        favButton = (ImageButton) rootView.findViewById(R.id.fav);
        editButton = (ImageButton) rootView.findViewById(R.id.edit);

        favButton.setOnClickListener(new FavouriteToggleListener(this));
        editButton.setOnClickListener(new FragmentEditClickListener(this));

        contactImage = (ImageView) rootView.findViewById(R.id.contact_image);

        if (!noArguments) {
            scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);


            loadContactPhoto();
        }

        if (!noArguments) {
            updateFavIcon();
            ArrayList<PhonebookRow> list = ContactLookup.getPhoneNumbers(getActivity(), "" + contactId);


            displayName.setText(contactName);
            phoneNumberList.setAdapter(new NumberRowAdapter(this, getActivity(), list));
        }

        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored only when a contact was shown; an empty fragment saves nothing.
        if (arguments != null) {
            outState.putBundle("dataKey", arguments);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

    }

    /**
     * Needs onCreateView to have run, since it writes into displayName, favButton and the list,
     * and data must be non-null. Unlike onCreateView, it loads the photo after filling the list.
     */
    public final void updateContact(Bundle data) {
        hasNewData = true;
        arguments = data;
        contactName = arguments.getString("name");
        contactId = arguments.getLong("_id", -1);

        updateFavIcon();
        ArrayList<PhonebookRow> list = ContactLookup.getPhoneNumbers(getActivity(), "" + contactId);

        displayName.setText(contactName);
        phoneNumberList.setAdapter(new NumberRowAdapter(this, getActivity(), list));
        loadContactPhoto();
    }

    public void onCall(View view) {

    }

    public void onChat(View view) {

    }


    public void onSMS(View view) {

    }


    @Override
    public void onClick(View view) {
        // Strips non-digits, e.g. "+1 (555) 010" becomes "1555010".
        phoneNumber = phoneNumber.replaceAll("\\D", "");
        switch (view.getId()) {
            case R.id.call_button:
                sendDialerIntent("startcall", phoneNumber);
                Log.d("Call", phoneNumber);
                break;
            case R.id.sms_button:
                sendDialerIntent("startsms", phoneNumber);
                Log.d("Call", phoneNumber);
                break;
            case R.id.ims_button:
                sendDialerIntent("startims", phoneNumber);
                Log.d("Call", phoneNumber);
                break;
        }
        // Unlike the activity version, the fragment stays open and only closes the options panel,
        // even for a view id not matched above.
        optionsLayout.setVisibility(View.GONE);

    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.activityResumed();
    }

    @Override
    public final void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialpadReceiver);
        super.onDestroy();
    }
}
