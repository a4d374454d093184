/*
 * Shows one contact as a standalone activity: name, favourite star, list of numbers and a header
 * photo, with call, SMS and IM buttons in an options panel. onCreate reads name, _id and lookup
 * from the intent, registers a local dialpad receiver, and scales and crops the contact photo to a
 * centred 160dp band. Touch events go through a GestureDetector: scrolling down widens the visible
 * band in 5dp steps, and lifting the finger restores the original crop. The option buttons
 * broadcast a request to the dialer and then close the activity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.sms.PhonebookRow;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener {

    private Handler handler;
    ListView phoneNumberList;
    private ImageButton favButton = null;
    private String contactName = null;
    private String lookupKey = null;
    /**
     * -1 when the intent has no _id; it is passed to ContactLookup as text.
     */
    Long contactId = null;
    /**
     * Read by onClick, which reduces it to digits before sending.
     */
    String phoneNumber = "";
    /**
     * Starts hidden; back closes it first and makes the number list clickable again.
     */
    LinearLayout optionsLayout = null;
    private LinearLayout detailsLayout = null;
    private ImageButton callButton = null;
    private ImageButton smsButton = null;
    private ImageButton imsButton = null;
    private ImageView contactImage;//ContactImage
    /**
     * photoBitmap is the full-width scaled photo; croppedBitmap is its centred band, shown at rest
     * and restored after a scroll.
     */
    private Bitmap photoBitmap = null, croppedBitmap = null;
    private GestureDetector gestureDetector;
    private float scaledHeight, screenWidth, screenHeight;
    /**
     * Pixels cut from both the top and the bottom of photoBitmap; onCreate clamps it at 0.
     */
    private int imageOffset;
    /**
     * Set by onScroll and cleared on finger up, so the crop is reset only after a scroll.
     */
    private boolean scrolled = false;

    private BroadcastReceiver dialpadReceiver = new ActivityDialpadReceiver(this);

    /**
     * Converts dp to px as densityDpi / 160 * dp, with a floor of 1px. Example: 160dp at 480dpi
     * gives 3 * 160 = 480px; 0.1dp at 160dpi gives 0.1, returned as 1.
     */
    private static float dpToPx(float dp, Context context) {
        float px = (context.getResources().getDisplayMetrics().densityDpi / 160f) * dp;
        return px < 1 ? 1 : px;
    }

    final void updateFavIcon() {
        boolean fav;
        // Any lookup failure is logged and shown as not favourite instead of crashing.
        try {
            fav = ContactLookup.isFavourite(this, "" + contactId);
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
        // A local broadcast only reaches receivers in this process; the extra key names the action
        // and its value is the number.
        Intent dialerIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        dialerIntent.putExtra(extraType, extraData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(dialerIntent);
    }

    @Override
    public void onBackPressed() {
        if (optionsLayout.getVisibility() == View.VISIBLE) {
            optionsLayout.setVisibility(View.GONE);
            phoneNumberList.setClickable(true);
        } else {
            super.onBackPressed();
        }

    }


    @Override
    public void onClick(View view) {
        // Strips every non-digit before sending, e.g. "+1 (555) 010" becomes "1555010".
        phoneNumber = phoneNumber.replaceAll("\\D", "");
        switch (view.getId()) {
            case R.id.call_button:
                sendDialerIntent("startcall", phoneNumber);
                // The activity finishes right after handing the request to the dialer.
                finish();
                Log.d("Call", phoneNumber);
                break;
            case R.id.sms_button:
                sendDialerIntent("startsms", phoneNumber);
                finish();
                Log.d("Call", phoneNumber);
                break;
            case R.id.ims_button:
                sendDialerIntent("startims", phoneNumber);
                finish();
                Log.d("Call", phoneNumber);
                break;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebook_show_details);
        handler = new Handler(getMainLooper());

        contactName = getIntent().getStringExtra("name");
        contactId = getIntent().getLongExtra("_id", -1);
        lookupKey = getIntent().getStringExtra("lookup");

        optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);

        callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);

        smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);

        imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
        imsButton.setOnClickListener(this);

        optionsLayout.setVisibility(View.GONE);

        detailsLayout = (LinearLayout) findViewById(R.id.show_details);

        // Paired with unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        favButton = (ImageButton) findViewById(R.id.fav);

        favButton.setOnClickListener(new ActivityFavouriteClickListener(this));


        updateFavIcon();
        ArrayList<PhonebookRow> list = ContactLookup.getPhoneNumbers(this, "" + contactId);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize needs API 13; older versions fall back to the deprecated getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        gestureDetector = new GestureDetector(this, this);

        contactImage = (ImageView) findViewById(R.id.contact_image);
        contactImage.setMinimumHeight((int) dpToPx(160, this));
        Uri photoUri = ContactLookup.getPhotoUri(this, contactId);
        if (photoUri == null) {
            photoBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.pic_phonebook_no_image);
        } else {
            // If opening the stream fails, in stays null, decoding yields no bitmap, and the null
            // check below supplies the placeholder.
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(getContentResolver().openInputStream(photoUri));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            photoBitmap = BitmapFactory.decodeStream(in);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Covers streams that could not be opened or decoded.
            if (photoBitmap == null) {
                photoBitmap = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.pic_phonebook_no_image);
            }
        }

        float scaleRatio = 1;
        // Upscales only when the photo is narrower than the screen. Example: width 540 on a 1080px
        // screen gives ratio 2, so a 400px-tall photo becomes 800px.
        scaleRatio = photoBitmap.getWidth() < screenWidth ? screenWidth
                / photoBitmap.getWidth()
                : 1;

        scaledHeight = photoBitmap.getHeight() * scaleRatio;
        // Width is always forced to the screen width; a wider photo keeps ratio 1 and its own
        // height, so it is squeezed horizontally.
        photoBitmap = Bitmap.createScaledBitmap(photoBitmap, (int) (screenWidth),
                (int) scaledHeight, false);

        // Offset that centres a 160dp band. Example at 480dpi: (800 - 480) / 2 = 160; a photo
        // shorter than 160dp gives a negative value, clamped to 0.
        imageOffset = (int) ((scaledHeight - dpToPx(160, this)) / 2);
        imageOffset = imageOffset > 0 ? imageOffset : 0;

        // Keeps the middle scaledHeight - 2 * offset rows; in the example above that is 800 - 320
        // = 480px, i.e. 160dp.
        croppedBitmap = Bitmap.createBitmap(photoBitmap, 0, imageOffset,
                photoBitmap.getWidth(), photoBitmap.getHeight() - imageOffset
                        * 2);

        contactImage.setImageBitmap(croppedBitmap);

        TextView displayName = (TextView) findViewById(R.id.display_name);
        phoneNumberList = (ListView) findViewById(R.id.phoneno);

        displayName.setText(contactName);
        phoneNumberList.setAdapter(new ActivityPhoneNumberAdapter(this, this, list));

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with activityLeft in onUserLeaveHint.
        ActivityTracker.activityResumed();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrolled = true;
        int step = (int) (dpToPx(5, this));
        // A negative distanceY means the finger moved down. Each call lowers the offset by one 5dp
        // step (15px at 480dpi) and rebuilds the crop from photoBitmap, stopping once the offset
        // is less than a step.
        if (distanceY < 0 && imageOffset >= step) {
            // scroll down: reveal more of the photo
            imageOffset -= step;
            contactImage.setImageBitmap(Bitmap.createBitmap(photoBitmap, 0, imageOffset,
                    photoBitmap.getWidth(), photoBitmap.getHeight()
                            - imageOffset * 2));
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On finger up after a scroll, the offset and the image go back to the onCreate crop.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.d("Debug", "on Up");
            if (scrolled) {
                scrolled = false;
                imageOffset = (int) ((scaledHeight - dpToPx(160, this)) / 2);
                contactImage.setImageBitmap(croppedBitmap);
            }
        }
        // Every event, including the up handled above, still feeds the detector.
        return gestureDetector.onTouchEvent(event);

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        ActivityTracker.activityLeft();
    }
}
