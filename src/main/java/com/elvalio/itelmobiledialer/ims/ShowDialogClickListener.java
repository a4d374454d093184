/*
 * On click, builds a ChoiceDialogFragment whose confirm and cancel listeners are made from this
 * listener and the fragment, shows it with tag "dialog", then toggles the options layout.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener {

	final SendMessageActivity activity;

	ShowDialogClickListener(SendMessageActivity sendMessageActivity) {
		activity = sendMessageActivity;
	}

	@Override
	public final void onClick(View view) {
		ChoiceDialogFragment choiceDialogFragment = new ChoiceDialogFragment();
		choiceDialogFragment.setOkListener(new DialogConfirmListener(this, choiceDialogFragment));
		choiceDialogFragment.setCancelListener(new DialogCancelListener(this, choiceDialogFragment));
		choiceDialogFragment.show(activity.getSupportFragmentManager(),"dialog");
		activity.toggleOptionsLayout();
	}

}
