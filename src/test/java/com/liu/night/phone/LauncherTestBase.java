/*
 * Base for the Robolectric tests that stands in for the launcher and for Android's service
 * handling. Each test starts with the overlay permission granted and the service's static decor,
 * word and running fields reset. launch resolves a screen through the manifest's launcher entries,
 * and every helper that acts on the app ends with runServices, which replays stop and start
 * requests onto one ServiceController. Tests read the results from that service, its overlay
 * window and the screens' views.
 */
package com.liu.night.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liu.filterlight.R;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Does the Android launcher's part under Robolectric: starts a screen from the manifest's
 * MAIN/LAUNCHER entry with the overlay permission granted as the user would, and runs the
 * NightModeService that the screen starts or stops.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestBase {

    /**
     * It is null while no NightModeService is running in the test, for example after a stop.
     */
    protected Application app;
    protected ServiceController<NightModeService> service;

    @Before
    public void grantOverlayPermission() {
        app = RuntimeEnvironment.getApplication();
        // This makes Settings.canDrawOverlays report true, as it would once the user has granted
        // the permission.
        ShadowSettings.setCanDrawOverlays(true);
        // Static state lives on between tests in one class loader, as it would between launches.
        NightModeService.word = null;
        NightModeService.decorResId = -1;
        NightModeService.running = false;
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> screen) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Only activities with a MAIN/LAUNCHER filter in the manifest qualify, so launching a
        // screen the user cannot open fails the test.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(screen.getName())) {
                // setup takes the activity through create, start, post-create, resume and visible,
                // as opening it from the launcher does.
                ActivityController<T> controller = Robolectric.buildActivity(screen,
                        new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup();
                runServices();
                return controller;
            }
        }
        throw new AssertionError(screen.getName() + " is no launcher activity");
    }

    /** Runs the service commands that the app sent, as Android would */
    protected void runServices() {
        // Idling the main looper first runs posted work that may still queue service requests.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadowApp = shadowOf(app);
        // Stops are handled before starts. A stop destroys the service and drops the controller,
        // so a later start in the same batch builds a fresh service, as Android would after the
        // service ended.
        while (shadowApp.getNextStoppedService() != null) {
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            // The first start builds and creates the service and later starts reuse it, so
            // onCreate runs once and onStartCommand runs once per request.
            if (service == null) {
                service = Robolectric.buildService(NightModeService.class, intent).create();
            }
            // Flags 0 and start id 1 are fixed values, and NightModeService reads neither.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** The overlay's colour, or null when no overlay is shown */
    protected Integer overlayColor() {
        if (service == null || service.get().overlay == null) return null;
        // The service paints its background with setBackgroundColor, which installs a
        // ColorDrawable, so this cast holds.
        return ((ColorDrawable) service.get().overlay.getBackground()).getColor();
    }

    /** The drawable shown on the overlay, or -1 for none */
    protected int overlayDecor() {
        Drawable decor = ((ImageView) service.get().overlay.findViewById(R.id.overlay_decor_iv)).getDrawable();
        // getCreatedFromResId gives the resource id that was passed to setImageResource.
        return decor == null ? -1 : shadowOf(decor).getCreatedFromResId();
    }

    protected String text(Activity activity, int id) {
        // The search starts at the decor view so that it covers the whole window.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Moves a slider as the user's finger does, so that its listener hears fromUser */
    protected void drag(Activity activity, int id, int progress) throws Exception {
        // setProgressInternal is a private ProgressBar method found by name through reflection.
        // Calling it with fromUser true makes onProgressChanged see a user change, which a plain
        // setProgress would report as false.
        Method setProgress = ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
        setProgress.setAccessible(true);
        setProgress.invoke((SeekBar) activity.findViewById(id), progress, true, false);
        runServices();
    }

    /** Presses a button of the dialog in front and runs what it started */
    protected void pressDialogButton(int which) {
        // The dialog may be a support or a platform AlertDialog, so both are tried, and which is a
        // DialogInterface button constant such as BUTTON_POSITIVE.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        runServices();
    }

    /** Clicks a view and runs what the click started */
    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        runServices();
    }
}
