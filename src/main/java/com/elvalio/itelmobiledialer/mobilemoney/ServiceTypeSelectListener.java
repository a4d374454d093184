/*
 * Refills the account type spinner when a transaction type is chosen, using the account list
 * stored at the same index as the chosen service code in accountsByService.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

final class ServiceTypeSelectListener implements AdapterView.OnItemSelectedListener {

	final MoneyTransferInputFragment	fragment;

	ServiceTypeSelectListener(final MoneyTransferInputFragment fragment) {

		this.fragment = fragment;

	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

		// Both lists are emptied first, so the old types are gone even when the new code has no
		// accounts.
		fragment.accountTypeNames.clear();
		fragment.accountTypeValues.clear();
		final String selectedTypeId = (String) fragment.serviceTypeCodes.get(position);
		int index = -1;

		// Takes the first code equal to the selected one, so duplicate codes share the earliest
		// entry's accounts; codes [A, B, A] with position 2 give index 0.
		for (int s = 0; s < fragment.serviceTypeCodes.size(); s++) {

			final String typeId = (String) fragment.serviceTypeCodes.get(s);
			if (typeId.equals(selectedTypeId)) {
				index = s;
				break;
			}

		}

		if (index != -1) {

			if (fragment.accountsByService != null) {

				if (fragment.accountsByService.size() > 0) {

					// Relies on accountsByService holding one list per code, at matching indexes.
					final ArrayList accountTypes = (ArrayList) fragment.accountsByService.get(index);

					if (accountTypes.size() > 0) {

						for (int j = 0; j < accountTypes.size(); j++) {

							fragment.accountTypeNames.add(accountTypes.get(j));

						}

					}

				}

			}

			fragment.accountTypeAdapter.notifyDataSetChanged();
			// Moves to the first account of the new list.
			fragment.accountTypeSpinner.setSelection(0);

		} else {

			Toast.makeText(fragment.getActivity(), R.string.no_service_type_found, Toast.LENGTH_SHORT).show();

		}

	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
	}

}
