package com.alvovan.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A note to the user: the "title" and "note" arguments, and an OK button.
 */
public class NoteDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("note"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
