package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

public final class MessageOptionsPopup extends PopupWindow  {

	public Button copyButton;
	public Button deleteButton;
	public Button forwardButton;
	
	public Context context;
	public View contentView;
	CallLogDatabase messageManager;
	
	public MessageOptionsPopup(Context context) {
		super(context);
		this.context = context;

		contentView = LayoutInflater.from(context).inflate(R.layout.ims_popup_options_layout, null);
		setContentView(contentView);

		// The database instance is obtained once here and used by the delete action.
		messageManager = CallLogDatabase.getInstance(this.context);
		
		copyButton = (Button) contentView
				.findViewById(R.id.im_popup_me_copy_textview);
		deleteButton = (Button) contentView
				.findViewById(R.id.im_popup_me_delete_textview);
		forwardButton = (Button) contentView
				.findViewById(R.id.im_popup_me_forward_textview);
		
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

		// Outside touches and focus let the popup close when the user taps elsewhere or presses
		// back.
		setOutsideTouchable(true);
		setFocusable(true);

		// An empty background is set because on older platform versions a PopupWindow only
		// dismisses on an outside touch when it has a background drawable.
		setBackgroundDrawable(new BitmapDrawable());
		
		copyButton.setOnClickListener(new CopyClickListener(this));
		deleteButton.setOnClickListener(new DeleteClickListener(this));
		forwardButton.setOnClickListener(new ForwardClickListener(this));

	}

	
}
