/*
 * Opens other apps by package name, falling back to a market: details URI when the package has no
 * launch intent, which means it is not installed or has no launcher screen. openAppStore aims that
 * same URI at this app's own package.
 */
package com.liu.night.phone.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppLauncher {

    /** Starts the app when it is installed, else opens its store page */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        context.startActivity(intent != null ? intent : storePage(packageName));
    }

    /** Opens this app's store page */
    public static void openAppStore(Context context) {
        context.startActivity(storePage(context.getPackageName()));
    }

    private static Intent storePage(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
