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
		String oldstring = "";
		try {
			if (Build.VERSION.SDK_INT < 11) {
				ClipboardManager clipboard = (ClipboardManager) tooltip.initializer.gui.getSystemService(Context.CLIPBOARD_SERVICE);
				oldstring = clipboard.getText().toString();
			} else {			
				ClipData item = ((android.content.ClipboardManager) tooltip.initializer.gui.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
				if (item == null) {
					tooltip.initializer.gui.tooltipWindow.dismiss(); 
					return ; 
				}

				oldstring = item.getItemAt(0).getText().toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			tooltip.initializer.gui.tooltipWindow.dismiss();
			return;
		} 
		
		int beginLoc, endLoc;
		beginLoc = Math.min(tooltip.initializer.gui.numberView.getSelectionStart(), tooltip.initializer.gui.numberView.getSelectionEnd());
		endLoc = Math.max(tooltip.initializer.gui.numberView.getSelectionStart(), tooltip.initializer.gui.numberView.getSelectionEnd());
		int L= tooltip.initializer.gui.numberView.getText().length();
		
		if((endLoc-beginLoc)==L){
			tooltip.initializer.gui.numberView.setText(oldstring);
			tooltip.initializer.gui.numberView.setSelection(tooltip.initializer.gui.numberView.getText().length());
		}
		else{
			// Replace the selected range with the pasted text and put the cursor after it
			String text1= tooltip.initializer.gui.numberView.getText().subSequence(0, L).toString();
			StringBuilder str= new StringBuilder();
			str.append(text1, 0, beginLoc);
			str.append(oldstring);
			str.append(text1,endLoc, L);
			tooltip.initializer.gui.numberView.setText(str);
			tooltip.initializer.gui.numberView.setSelection(oldstring.length()+beginLoc);
		}
		tooltip.initializer.gui.tooltipWindow.dismiss();
		Toast.makeText(tooltip.initializer.gui.getApplicationContext(), R.string.text_pasted,
				Toast.LENGTH_SHORT).show();
		
	}
}
