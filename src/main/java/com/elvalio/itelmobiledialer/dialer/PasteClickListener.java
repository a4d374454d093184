/*
 * Pastes clipboard text into the number field when the tooltip's Paste button is tapped, replacing
 * either the current selection or the whole text, then closes the tooltip and shows a toast.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class PasteClickListener implements View.OnClickListener {
	
	final TooltipLongClickListener tooltip;
	
	PasteClickListener(TooltipLongClickListener tooltip) {
		this.tooltip = tooltip;
	}
	
	public final void onClick(View v) {
		String pastedText = "";
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) tooltip.initializer.gui.getSystemService(Context.CLIPBOARD_SERVICE);
				pastedText = clipboard.getText().toString();
			} else {			
				// From Honeycomb on, an empty clipboard gives a null clip; the tooltip is closed
				// and nothing is pasted.
				ClipData clip = ((android.content.ClipboardManager) tooltip.initializer.gui.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
				if (clip == null) {
					tooltip.initializer.gui.tooltipWindow.dismiss(); 
					return ; 
				}

				// Only the first clip item is used; an item without text makes getText return
				// null, and the failing toString lands in the catch below.
				pastedText = clip.getItemAt(0).getText().toString();
			}
		} catch (Exception e) {
			// Any clipboard failure closes the tooltip and leaves the number unchanged, with no
			// toast.
			e.printStackTrace();
			tooltip.initializer.gui.tooltipWindow.dismiss();
			return;
		} 
		
		int beginLoc, endLoc;
		beginLoc = Math.min(tooltip.initializer.gui.numberView.getSelectionStart(), tooltip.initializer.gui.numberView.getSelectionEnd());
		endLoc = Math.max(tooltip.initializer.gui.numberView.getSelectionStart(), tooltip.initializer.gui.numberView.getSelectionEnd());
		int length= tooltip.initializer.gui.numberView.getText().length();
		
		// A selection covering the whole text replaces the field and moves the cursor to the end;
		// an empty field with no selection also takes this branch, since 0 equals 0.
		if((endLoc-beginLoc)==length){
			tooltip.initializer.gui.numberView.setText(pastedText);
			tooltip.initializer.gui.numberView.setSelection(tooltip.initializer.gui.numberView.getText().length());
		}
		else{
			// Replace the selected range with the pasted text and put the cursor after it
			String text1= tooltip.initializer.gui.numberView.getText().subSequence(0, length).toString();
			// For text 12345 with selection 1 to 3 and pasted 99, the result is 1 + 99 + 45 =
			// 19945, and the cursor lands at 2 + 1 = 3; with no selection the text is inserted at
			// the cursor.
			StringBuilder str= new StringBuilder();
			str.append(text1, 0, beginLoc);
			str.append(pastedText);
			str.append(text1,endLoc, length);
			tooltip.initializer.gui.numberView.setText(str);
			tooltip.initializer.gui.numberView.setSelection(pastedText.length()+beginLoc);
		}
		tooltip.initializer.gui.tooltipWindow.dismiss();
		Toast.makeText(tooltip.initializer.gui.getApplicationContext(), R.string.text_pasted,
				Toast.LENGTH_SHORT).show();
		
	}
}
