/*
 * Common screen set-up that tints the status bar with colorBackground. It does nothing before
 * Lollipop, where the window lacks setStatusBarColor.
 */
package com.liu.night.phone.util;

import android.app.Activity;

import com.liu.filterlight.R;
import com.liu.night.phone.i.DeviceUtils;
import com.liu.night.phone.i.StatusBarUtils;

public class ActivityHelper {

    /** Set-up of a screen before setContentView: the status bar tint */
    public static void init(Activity activity) {
        if (DeviceUtils.canTintStatusBar()) {
            StatusBarUtils.setStatusBarColor(activity, R.color.colorBackground);
        }
    }
}
