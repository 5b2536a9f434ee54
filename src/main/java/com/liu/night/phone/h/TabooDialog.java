/*
 * Builds a titled list dialog from the taboo_items string array, with no listener on the items and
 * an OK button that only closes it.
 */
package com.liu.night.phone.h;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.liu.filterlight.R;

/**
 * Lists the eye-care don'ts.
 */
public class TabooDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.taboo)
                .setItems(R.array.taboo_items, null)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
