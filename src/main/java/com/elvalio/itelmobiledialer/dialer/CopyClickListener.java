/*
 * Copies the selected part of the number field to the system clipboard when the tooltip's Copy
 * button is tapped, then closes the tooltip.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class CopyClickListener implements View.OnClickListener{
	
	final TooltipLongClickListener tooltip;
	
	CopyClickListener(TooltipLongClickListener tooltip) {
		this.tooltip = tooltip;
	}
	
	public final void onClick(View v) {
		int beginLoc, endLoc;
		// The two selection ends are ordered with min and max because a selection can run
		// backwards; for start 5 and end 2, characters 2 to 4 are copied.
		beginLoc = Math.min(tooltip.initializer.gui.numberView.getSelectionStart(), tooltip.initializer.gui.numberView.getSelectionEnd());
		 endLoc= Math.max(tooltip.initializer.gui.numberView.getSelectionStart(), tooltip.initializer.gui.numberView.getSelectionEnd());
		 // An empty selection copies nothing and shows no toast, but the tooltip is still
		 // dismissed at the end.
		 if(endLoc != beginLoc){
			 CharSequence text = tooltip.initializer.gui.numberView.getText().toString().substring(beginLoc, endLoc); 
			 try {
				 // Before Honeycomb only the text-based clipboard API exists; later versions store
				 // the text as a plain-text ClipData.
				 if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
					 ClipboardManager clipboard = (ClipboardManager) tooltip.initializer.gui.getSystemService(Context.CLIPBOARD_SERVICE);
					 
						clipboard.setText(text);
				 }else{
					 android.content.ClipboardManager clipboard = (android.content.ClipboardManager) tooltip.initializer.gui.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Copied Text", text);
						clipboard.setPrimaryClip(clip);
				 }
				
			 Toast.makeText(tooltip.initializer.gui.getApplicationContext(), R.string.text_copied_to_clipboard,
						Toast.LENGTH_SHORT).show();
			 }catch (Exception e) {
				 e.printStackTrace();
			}
		 }
		 tooltip.initializer.gui.tooltipWindow.dismiss();
	}
}
