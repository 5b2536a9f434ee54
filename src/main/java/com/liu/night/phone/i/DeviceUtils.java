/*
 * Holds SDK checks; tinting the status bar needs Lollipop, API 21, where Window.setStatusBarColor
 * was added.
 */
package com.liu.night.phone.i;

import android.os.Build;

public class DeviceUtils {

    /** Whether this Android can colour the status bar */
    public static boolean canTintStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
