/*
 * A dialog fragment with a title, a message, a confirm button and a cancel button. The confirm
 * button calls the ConfirmListener given to setConfirmListener, with no null check, so a listener
 * must be set before the user can confirm. Cancel only dismisses the dialog.
 */
package com.bradaza.securekeyboard.activity.tutorial;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.bradaza.securekeyboard.R;

/**
 * Asks the user to confirm before the system input method settings open. The listener is not
 * kept across recreation: the activity sets it again.
 */
public class ConfirmDialog extends DialogFragment {

    private ConfirmListener mConfirmListener;

    public interface ConfirmListener {
        void onConfirmClick();
    }

    public void setConfirmListener(ConfirmListener pConfirmListener) {
        mConfirmListener = pConfirmListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built from getActivity(), so the dialog is made while the fragment is attached to its
        // activity.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirm_dialog_title)
                .setMessage(R.string.confirm_dialog_message)
                .setPositiveButton(R.string.confirm_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mConfirmListener.onConfirmClick();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
