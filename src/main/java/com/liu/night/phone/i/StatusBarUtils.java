/*
 * Tints the status bar of one activity's window. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added first
 * because the window does not draw a status bar colour without it, and colorRes is a colour
 * resource id, not a colour value.
 */
package com.liu.night.phone.i;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /** Colours the status bar; callers check DeviceUtils.canTintStatusBar first */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
    }
}
