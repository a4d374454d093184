/*
 * Untitled dialog fragment with a text field and OK and cancel buttons, used to enter a group
 * name. Callers must set the click listeners through the chaining setters before the view is
 * created, because onCreateView is the only place that attaches them. A listener set after that is
 * not attached. getGroupName reads the field only once the view exists.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

public final class ChoiceDialogFragment extends DialogFragment {
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private Button cancelButton;
    private Button okButton;

    private EditText groupNameInput;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.ims_send_message_change_groupname_dialog_layout, viewGroup, false);
        cancelButton = (Button) view.findViewById(R.id.buttonCancel);
        okButton = (Button) view.findViewById(R.id.buttonOK);
        groupNameInput = (EditText) view.findViewById(R.id.editTextGroupName);

        // A null listener leaves its button with no click handler, so tapping it does nothing.
        if (okListener != null) {
            okButton.setOnClickListener(okListener);
        }
        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }

        return view;
    }

    public final ChoiceDialogFragment setOkListener(View.OnClickListener onClickListener) {
        okListener = onClickListener;
        return this;
    }

    public final ChoiceDialogFragment setCancelListener(View.OnClickListener onClickListener) {
        cancelListener = onClickListener;
        return this;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme and only removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Returns null before the view exists, the fallback "Group" for an empty field, or else the
     * typed text. For example, "" gives "Group" and "Team" gives "Team".
     */
    public final String getGroupName() {
        if (groupNameInput != null) {
            if(groupNameInput.getText().toString().length() > 0){
                return groupNameInput.getText().toString();
            }else{
                return "Group";
            }
        }
        return null;
    }
}
