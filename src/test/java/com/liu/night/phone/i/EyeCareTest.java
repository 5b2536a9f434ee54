/*
 * Exercises the eye-care rows of the main screen: torch, colour blink test, taboo list and
 * reminder switch. Each dialog is a DialogFragment found by tag through the dialog helper, and its
 * content is read from the appcompat custom frame. The torch and reminder tests read state from a
 * singleton and from the notification manager. The blink test advances the main looper to move
 * time forward.
 */
package com.liu.night.phone.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Switch;

import com.liu.filterlight.R;
import com.liu.night.phone.LauncherTestBase;
import com.liu.night.phone.MainActivity;

import org.junit.Test;

import java.time.Duration;

public class EyeCareTest extends LauncherTestBase {

    @Test
    public void theTorchRowTurnsTheTorchOnAndOff() {
        MainActivity main = launch(MainActivity.class).get();
        click(main, R.id.torch_ll);
        // While the torch is on, the helper holds a camera in torch mode; turning it off sets that
        // camera back to null.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, FlashlightHelper.getInstance().camera.getParameters().getFlashMode());
        click(main, R.id.torch_ll);
        assertNull(FlashlightHelper.getInstance().camera);
    }

    @Test
    public void theBlinkTestStepsToTheNextColour() {
        MainActivity main = launch(MainActivity.class).get();
        click(main, R.id.test_ll);
        // The first child of the custom frame is the colour panel, which starts red.
        ViewGroup custom = (ViewGroup) dialog(main, "ColorTestDialog").findViewById(android.support.v7.appcompat.R.id.custom);
        assertEquals(Color.RED, ((ColorDrawable) custom.getChildAt(0).getBackground()).getColor());
        // After one second of looper time, the panel has moved to green.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.GREEN, ((ColorDrawable) custom.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void theTabooDialogListsTheDonts() {
        MainActivity main = launch(MainActivity.class).get();
        click(main, R.id.undo_ll);
        String[] donts = main.getResources().getStringArray(R.array.taboo_items);
        // The dialog lists every entry of taboo_items, starting from the first.
        assertEquals(donts.length, dialog(main, "TabooDialog").getListView().getAdapter().getCount());
        assertEquals(donts[0], dialog(main, "TabooDialog").getListView().getAdapter().getItem(0));
    }

    @Test
    public void theReminderSwitchShowsAndClearsTheOverlayNotification() {
        MainActivity main = launch(MainActivity.class).get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        click(main, R.id.intellect_remind_tv);
        Switch informSwitch = (Switch) ((ViewGroup) dialog(main, "InformSetDialog")
                .findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        // Switching on posts one notification, and runServices lets it be posted before the count.
        informSwitch.setChecked(true);
        runServices();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Switching off removes that notification again.
        informSwitch.setChecked(false);
        runServices();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * Fails with a NullPointerException if no fragment has the tag, and with a ClassCastException
     * if its dialog is not an appcompat AlertDialog.
     */
    private AlertDialog dialog(MainActivity main, String tag) {
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
