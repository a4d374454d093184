/*
 * On a long press of the number field, builds a new focusable popup with Copy, Paste and Select
 * All buttons, shows it near the field, and stores the popup and its buttons on the dialer
 * activity. Each button listener reaches the activity back through this object, and Copy and Paste
 * dismiss whatever popup is stored in tooltipWindow at that moment.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class TooltipLongClickListener implements OnLongClickListener {
	final LayoutInitializer initializer;
	
	TooltipLongClickListener(LayoutInitializer initializer) {
		this.initializer= initializer;
	}
	
	public final boolean onLongClick(View v) {
		LayoutInflater inflater;
		// A fresh popup is made on every long press and replaces the one stored before.
		initializer.gui.tooltipWindow = new PopupWindow(initializer.gui.getApplicationContext());
		 inflater = (LayoutInflater) initializer.gui.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		 View myLayout = inflater.inflate(R.layout.tooltip_layout, null);  
		 initializer.gui.tooltipWindow.setHeight(LayoutParams.WRAP_CONTENT);
		 initializer.gui.tooltipWindow.setWidth(LayoutParams.WRAP_CONTENT);
		 initializer.gui.tooltipWindow.setFocusable(true);
		 initializer.gui.tooltipWindow.setContentView(myLayout);
		 // An empty background drawable is set because on older platforms a popup without one does
		 // not close on the back key or on outside touches.
		 initializer.gui.tooltipWindow.setBackgroundDrawable(new BitmapDrawable());  
		int[] location=new int[2];
		v.getLocationOnScreen(location);
         // The anchor rectangle is the pressed view's bounds in screen coordinates.
         Rect anchorRect=new Rect(location[0], location[1],location[0]+ v.getWidth(),  
                 location[1]+v.getHeight());
        // Measuring the layout yields its width before it is shown, which the centering below
        // needs.
        myLayout.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        myLayout.getMeasuredHeight();
        int popupWidth = myLayout.getMeasuredWidth();
        // Center the popup horizontally over the number field, slightly below its middle
        int location_x = anchorRect.centerX()- (popupWidth / 2);
        // For a field at x 0, y 100 that is 300 wide and 80 tall, with a popup 200 wide: x is 150
        // - 100 = 50, and y is 180 - (40 - 20) = 160.
        int location_y = anchorRect.bottom - (anchorRect.height()/2-20) ;
        
         // With NO_GRAVITY the x and y values are offsets from the window's top-left corner.
         initializer.gui.tooltipWindow.showAtLocation(v, Gravity.NO_GRAVITY, location_x, location_y);
         // The buttons are looked up in the popup's own layout, not the activity's, and kept on
         // the activity.
         initializer.gui.copyButton = (Button)myLayout.findViewById(R.id.copy_button);
 		
 		initializer.gui.copyButton.setOnClickListener(new CopyClickListener(this));

 		initializer.gui.pasteButton = (Button)myLayout.findViewById(R.id.paste_button);
 		
 		initializer.gui.pasteButton.setOnClickListener(new PasteClickListener(this));

 		initializer.gui.selectAllButton = (Button)myLayout.findViewById(R.id.select_all_button);
 		
 		initializer.gui.selectAllButton.setOnClickListener(new SelectAllClickListener(this));
		// Returning true consumes the long press, so the field's default long-press handling does
		// not run.
		return true;
	}
}
