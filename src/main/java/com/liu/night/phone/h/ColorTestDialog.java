/*
 * Cycles a 240 dp tall text view through six solid colours, one per second, until the dialog is
 * destroyed. The fragment is its own Runnable: onCreateDialog builds the view and calls run once,
 * and each run paints the next colour and posts itself again on the handler. That is why onDestroy
 * must remove the pending post to end the loop.
 */
package com.liu.night.phone.h;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.liu.filterlight.R;

/**
 * The colour blink test: plain colours follow each other on a timer until the dialog is closed.
 */
public class ColorTestDialog extends DialogFragment implements Runnable {

    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE, Color.BLACK};
    private static final long STEP_MS = 1000;

    private final Handler handler = new Handler();
    private TextView colorTv;
    private int step;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        colorTv = new TextView(getActivity());
        colorTv.setText(R.string.color_test_tip);
        colorTv.setTextColor(Color.GRAY);
        colorTv.setHeight((int) (240 * getResources().getDisplayMetrics().density));
        run();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.color_test)
                .setView(colorTv)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /** Shows the next colour and schedules the one after it */
    @Override
    public void run() {
        // step counts up without bound and the modulo wraps it, so step 7 gives 7 % 6 = 1, which
        // is green.
        colorTv.setBackgroundColor(COLORS[step++ % COLORS.length]);
        handler.postDelayed(this, STEP_MS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(this);
    }
}
