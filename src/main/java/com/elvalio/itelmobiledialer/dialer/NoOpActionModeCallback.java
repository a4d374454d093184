/*
 * Action-mode callback whose onCreateActionMode returns false, which cancels the text selection
 * action mode so no system copy and paste bar appears; its other methods do nothing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class NoOpActionModeCallback implements ActionMode.Callback{
	
	final LayoutInitializer initializer;
	
	NoOpActionModeCallback(LayoutInitializer initializer) {
		this.initializer= initializer;
	}
	
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}
	
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return false;
	}
	
	public final void onDestroyActionMode(ActionMode mode) {
	}
	
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}
}
