/*
 * Shows a read-only summary of the pending transfer, taken from the static transferInfo and
 * transferQuote on MoneyTransferActivity, and guards the confirm step with a password dialog. The
 * confirm button opens the dialog, and its OK button hands off to PasswordConfirmListener, which
 * starts ConfirmTransferTask and a timeout; the back button defers to the activity. The handler
 * and context set in onCreateView are read later by those helpers, so none of them may run before
 * the view is created.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

public final class MoneyTransferConfirmationFragment extends Fragment {

	private TextView transactionTypeText;
	private TextView accountTypeText;
	private TextView transactionNumberText;
	private TextView confirmationMessageText;
	private TextView amountText;
	private TextView costText;
	private TextView notificationNumberText;
	private TextView countryNameText;
	Dialog passwordDialog;
	EditText passwordEdit;
	private Button okButton;
	private Button confirmButton;
	private Button backButton;
	/**
	 * Static so TransferTimeoutRunnable can reach the processing dialog that
	 * PasswordConfirmListener opens; it stays null until the first accepted password.
	 */
	public static ProgressDialog progressDialog;
	Handler handler;
	Context context;

	/**
	 * Compares each country's id, written as a decimal string, with the given id: for "44", a
	 * country whose getId() is 44 matches and the loop stops at that first match. Returns an empty
	 * string when no country matches or the list is empty.
	 */
	private static String findNameById(final String id) {
		String searchedName = "";
		for (int i = 0; i < MoneyTransferActivity.countries.size(); i++) {
			String countryId = "" + MoneyTransferActivity.countries.get(i).getId();
			if (countryId.equals(id)) {
				searchedName = MoneyTransferActivity.countries.get(i).getName();
				break;
			}
		}

		return searchedName;
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.money_transfer_confirmation_page_layout, container, false);
		// Created on the thread running onCreateView, so runnables posted from ConfirmTransferTask
		// and the timeout run on that thread.
		handler = new Handler();
		countryNameText = (TextView) view.findViewById(R.id.country_name);
		confirmationMessageText = (TextView) view.findViewById(R.id.money_transfer_confirmation_message_holder);
		transactionTypeText = (TextView) view.findViewById(R.id.transaction_type);
		accountTypeText = (TextView) view.findViewById(R.id.account_type);
		transactionNumberText = (TextView) view.findViewById(R.id.transaction_number);
		amountText = (TextView) view.findViewById(R.id.amount);
		costText = (TextView) view.findViewById(R.id.cost);
		notificationNumberText = (TextView) view.findViewById(R.id.notification_number);
		confirmButton = (Button) view.findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(new ShowPasswordDialogListener(this));
		backButton = (Button) view.findViewById(R.id.back_button);
		backButton.setOnClickListener(new BackClickListener(this));

		// Built once for each created view and shown only when the confirm button is clicked; its
		// OK button checks the entered password.
		passwordDialog = new Dialog(getActivity(), R.style.ThemeTransparent);
		passwordDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.money_transfer_password_verfication_layout,
				null));
		passwordEdit = (EditText) passwordDialog.findViewById(R.id.confirmation_password);
		okButton = (Button) passwordDialog.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new PasswordConfirmListener(this));

		// Each field mirrors what saveTransferInfo stored, except the cost and message, which come
		// from transferQuote.
		transactionTypeText.setText(MoneyTransferActivity.transferInfo.transactionType);
		accountTypeText.setText(MoneyTransferActivity.transferInfo.accountType);
		transactionNumberText.setText(MoneyTransferActivity.transferInfo.transactionNumber);
		amountText.setText(MoneyTransferActivity.transferInfo.amount);
		costText.setText(MoneyTransferActivity.transferQuote.orgCost);
		notificationNumberText.setText(MoneyTransferActivity.transferInfo.notificationNumber);
		confirmationMessageText.setText(MoneyTransferActivity.transferQuote.statusMessage);
		// transferInfo keeps the country only as a string id, so its name is looked up for
		// display.
		countryNameText.setText(findNameById(MoneyTransferActivity.transferInfo.countryId));
		// Kept so TransferTimeoutRunnable can show its toast through this fragment's context.
		context = getActivity();

		return view;
	}

}
