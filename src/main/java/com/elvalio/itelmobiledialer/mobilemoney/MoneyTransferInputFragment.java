/*
 * Collects a transfer's details through three chained spinners and three text fields. Choosing a
 * country starts ServiceListTask, and showServiceTypes then fills the transaction types from
 * serviceTypeCodes. Choosing a type refills the account types from the matching entry of
 * accountsByService. onResume registers TransferInputReceiver, rebuilds the country list and
 * clears the form, and onDestroy unregisters the receiver. saveTransferInfo copies the choices
 * into MoneyTransferActivity.transferInfo for the confirmation page.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

public final class MoneyTransferInputFragment extends Fragment {

	/**
	 * Id of the country last chosen in the spinner, written by CountrySelectListener and reset to
	 * 0 in onResume.
	 */
	int								selectedCountryId				= 0;
	private int						selectedTransactionIndex		= 0;
	private int						selectedAccountIndex			= 0;
	String							transactionNumber				= "";
	String							amountValue						= "";
	String							notificationNumber				= "";

	/**
	 * Backing lists for the adapters: each adapter holds a reference to its list, so the lists are
	 * cleared and refilled in place, followed by notifyDataSetChanged, rather than replaced.
	 */
	private ArrayList				countryNames;
	ArrayList						transactionTypeNames;
	ArrayList						accountTypeNames;
	ArrayList						accountTypeValues;
	/**
	 * Parallel lists: entry i of accountsByService is the list of account types for service code
	 * i, as ServiceTypeSelectListener reads them.
	 */
	ArrayList						serviceTypeCodes;
	ArrayList						accountsByService;

	ArrayAdapter					countryAdapter;
	ArrayAdapter					transactionTypeAdapter;
	ArrayAdapter					accountTypeAdapter;

	private Spinner					countrySpinner;
	Spinner							transactionTypeSpinner;
	Spinner							accountTypeSpinner;

	EditText						transactionNumberEdit;
	EditText						amountEdit;
	EditText						notificationNumberEdit;

	private Button					submitButton;

	Handler							handler;
	public static ProgressDialog	progressDialog;

	/**
	 * Created with the fragment, registered in each onResume and unregistered in onDestroy.
	 */
	private BroadcastReceiver		bankListReceiver				= new TransferInputReceiver(this);

	/**
	 * Rebuilds the names from MoneyTransferActivity.countries in list order, so spinner positions
	 * and list indexes stay aligned.
	 */
	final void populateCountries() {

		countryNames.clear();

		for (int i = 0; i < MoneyTransferActivity.countries.size(); i++) {

			countryNames.add(MoneyTransferActivity.countries.get(i).getName());

		}

		countryAdapter.notifyDataSetChanged();
		countrySpinner.setSelection(0);

	}

	// Stores the entered transfer details for the confirmation page.
	final void saveTransferInfo() {

		// The amount and both spinner values are read from the widgets, while the transaction and
		// notification numbers come from fields that onResume resets to empty, so those fields
		// must be updated before this call.
		MoneyTransferActivity.transferInfo.countryId = "" + selectedCountryId;
		MoneyTransferActivity.transferInfo.accountType = accountTypeSpinner.getSelectedItem().toString();
		MoneyTransferActivity.transferInfo.transactionType = transactionTypeSpinner.getSelectedItem().toString();
		MoneyTransferActivity.transferInfo.amount = amountEdit.getText().toString();
		MoneyTransferActivity.transferInfo.transactionNumber = transactionNumber;
		MoneyTransferActivity.transferInfo.notificationNumber = notificationNumber;

	}

	// Fills the transaction type list from the service types and resets the account types.
	final void showServiceTypes() {

		// Account types are cleared too, because they belong to the previous transaction type;
		// ServiceTypeSelectListener fills them again for the new selection.
		transactionTypeNames.clear();
		accountTypeNames.clear();
		accountTypeValues.clear();

		// A null or empty code list leaves the transaction type spinner empty.
		if (serviceTypeCodes != null && serviceTypeCodes.size() > 0) {

			for (int i = 0; i < serviceTypeCodes.size(); i++) {

				transactionTypeNames.add(serviceTypeCodes.get(i));

			}

		}

		transactionTypeAdapter.notifyDataSetChanged();
		accountTypeAdapter.notifyDataSetChanged();
		transactionTypeSpinner.setSelection(0);

	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.money_transfer_input_layout, container, false);
		countryNames = new ArrayList();
		transactionTypeNames = new ArrayList();
		accountTypeNames = new ArrayList();
		accountTypeValues = new ArrayList();
		serviceTypeCodes = new ArrayList();
		accountsByService = new ArrayList();
		transactionNumberEdit = (EditText) view.findViewById(R.id.transaction_number);
		amountEdit = (EditText) view.findViewById(R.id.amount);
		notificationNumberEdit = (EditText) view.findViewById(R.id.notification_number);

		countrySpinner = (Spinner) view.findViewById(R.id.country_name);
		countryAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, countryNames);
		countrySpinner.setAdapter(countryAdapter);

		transactionTypeSpinner = (Spinner) view.findViewById(R.id.transaction_type);
		transactionTypeAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, transactionTypeNames);
		transactionTypeSpinner.setAdapter(transactionTypeAdapter);

		accountTypeSpinner = (Spinner) view.findViewById(R.id.account_type);
		accountTypeAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, accountTypeNames);
		accountTypeSpinner.setAdapter(accountTypeAdapter);

		countrySpinner.setOnItemSelectedListener(new CountrySelectListener(this));
		transactionTypeSpinner.setOnItemSelectedListener(new ServiceTypeSelectListener(this));
		accountTypeSpinner.setOnItemSelectedListener(new AccountTypeSelectListener(this));

		submitButton = (Button) view.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new TransferClickListener(this));

		return view;

	}

	@Override
	public final void onResume() {

		super.onResume();
		// Made here, so any runnable posted through it needs the fragment to have been resumed
		// first.
		handler = new Handler();
		final IntentFilter filter = new IntentFilter();
		filter.addAction("bank_list_action");
		// The receiver gets all three actions, spelled exactly as these strings, and the senders
		// must use the same spelling.
		filter.addAction("counrty_list_action");
		filter.addAction("login_success_action");
		getActivity().registerReceiver(bankListReceiver, filter);
		// The country list is rebuilt before the form is cleared, so each return to the page
		// starts from the first country and empty fields.
		populateCountries();
		selectedCountryId = 0;
		selectedTransactionIndex = 0;
		selectedAccountIndex = 0;
		transactionNumber = "";
		amountValue = "";
		notificationNumber = "";
		transactionNumberEdit.setText("");
		amountEdit.setText("");
		notificationNumberEdit.setText("");

	}

	@Override
	public final void onDestroy() {

		super.onDestroy();
		// Removes the receiver added in onResume.
		getActivity().unregisterReceiver(bankListReceiver);

	}

}
