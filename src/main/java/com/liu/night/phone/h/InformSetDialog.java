/*
 * Shows one switch bound to the inform_open flag in the night_mode preferences, which
 * NightModeService reads on each start command. Each flip writes the flag at once, and if the
 * overlay is showing it starts the service again so the notification appears or clears straight
 * away. The OK button only closes the dialog.
 */
package com.liu.night.phone.h;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.liu.filterlight.R;
import com.liu.night.phone.NightModeService;

/**
 * Notification settings: one switch for the status-bar notification that NightModeService shows
 * while the overlay runs.
 */
public class InformSetDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs = getActivity().getSharedPreferences("night_mode", Context.MODE_PRIVATE);
        Switch informSwitch = new Switch(getActivity());
        informSwitch.setText(R.string.inform_switch);
        // The default false matches the default NightModeService uses, so an unset flag means no
        // notification on both sides.
        informSwitch.setChecked(prefs.getBoolean("inform_open", false));
        informSwitch.setOnCheckedChangeListener(this);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        informSwitch.setPadding(padding, padding, padding, 0);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.inform_set)
                .setView(informSwitch)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // commit writes the change before returning, ahead of the service start below that reads
        // the flag.
        getActivity().getSharedPreferences("night_mode", Context.MODE_PRIVATE).edit()
                .putBoolean("inform_open", isChecked).commit();
        // A running overlay shows or clears its notification at once.
        if (NightModeService.running) {
            getActivity().startService(new Intent(getActivity(), NightModeService.class));
        }
    }
}
