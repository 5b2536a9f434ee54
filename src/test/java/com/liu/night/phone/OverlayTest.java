/*
 * Drives the two main screens and checks the colour and decoration of the system overlay, along
 * with the labels the screens show. Each test launches a screen and acts on it with a click, a
 * drag or a dialog button, then reads the overlay state back. Where a test needs a starting mode,
 * it writes preferences under "night_mode" before launch. Both main activities work on the same
 * overlay, so a change made on one screen is still visible after the other is launched. When an
 * activity result comes back, runServices is called before the overlay is read.
 */
package com.liu.night.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.liu.filterlight.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class OverlayTest extends LauncherTestBase {

    @Test
    public void launchAppliesTheStoredModeAndDecor() {
        // commit writes synchronously, so these values are in place before launch reads them; the
        // stored alpha of 100 replaces the 192 that the other tests see.
        app.getSharedPreferences("night_mode", Context.MODE_PRIVATE).edit().putInt("alpha", 100)
                .putString("key_mode", "mode_setting_sun").putString("key_decor", "decor_lotus")
                .putInt("decor_res_id", R.drawable.lotus).commit();
        launch(MainActivity.class);
        // The alpha comes from the stored 100 and the RGB from the stored setting-sun mode.
        assertEquals(Color.argb(100, 48, 0, 8), (int) overlayColor());
        assertEquals(R.drawable.lotus, overlayDecor());

        // Only the mode changes and the alpha stays at 100, so the second screen must read the
        // same preference file.
        app.getSharedPreferences("night_mode", Context.MODE_PRIVATE).edit().putString("key_mode", "mode_ink").commit();
        launch(PhoneLightMainActivity.class);
        assertEquals(Color.argb(100, 3, 75, 114), (int) overlayColor());
    }

    @Test
    public void presetModesRecolourTheOverlay() {
        MainActivity main = launch(MainActivity.class).get();
        click(main, R.id.ancient_ll);
        // With no stored alpha, a preset is applied at alpha 192.
        assertEquals(Color.argb(192, 90, 60, 26), (int) overlayColor());
        // The tapped preset's icon gets a background to mark it as selected.
        assertNotNull(main.findViewById(R.id.ancient_iv).getBackground());

        PhoneLightMainActivity phone = launch(PhoneLightMainActivity.class).get();
        click(phone, R.id.harvest_ll);
        assertEquals(Color.argb(192, 223, 126, 13), (int) overlayColor());
    }

    @Test
    public void aSliderMoveRelabelsSavesAndRecolours() throws Exception {
        MainActivity main = launch(MainActivity.class).get();
        drag(main, R.id.sb_red, 128);
        // 128 of 255 is about 50.2 percent, which is shown as "50 %" with a space before the sign.
        assertEquals("50 %", text(main, R.id.val_red));
        // The raw slider value is stored under "red", not the percentage.
        assertEquals(128, app.getSharedPreferences("night_mode", Context.MODE_PRIVATE).getInt("red", 0));
        // Only the red channel moves: green and blue stay at 0 and alpha stays at 192.
        assertEquals(Color.argb(192, 128, 0, 0), (int) overlayColor());
    }

    @Test
    public void decorShowsAndASecondTapRemovesIt() {
        MainActivity main = launch(MainActivity.class).get();
        click(main, R.id.bamboo_iv);
        // A second tap on the same decoration clears it, and the overlay then reports -1.
        assertEquals(R.drawable.bamboo, overlayDecor());
        click(main, R.id.bamboo_iv);
        assertEquals(-1, overlayDecor());

        PhoneLightMainActivity phone = launch(PhoneLightMainActivity.class).get();
        // The second screen toggles decorations from a row rather than from an image.
        click(phone, R.id.writing_two_ll);
        assertEquals(R.drawable.handwriting_2, overlayDecor());
        click(phone, R.id.writing_two_ll);
        assertEquals(-1, overlayDecor());
    }

    @Test
    public void startStopButtonTakesTheOverlayDownAndBack() {
        MainActivity main = launch(MainActivity.class).get();
        click(main, R.id.open_close_btn);
        // A stopped overlay reports no colour at all, not a transparent one.
        assertNull(overlayColor());
        assertEquals("Start", text(main, R.id.open_close_btn));
        click(main, R.id.open_close_btn);
        // Restarting brings back black at alpha 192, the same colour a fresh launch gives.
        assertEquals(Color.argb(192, 0, 0, 0), (int) overlayColor());
        assertEquals("Stop", text(main, R.id.open_close_btn));

        PhoneLightMainActivity phone = launch(PhoneLightMainActivity.class).get();
        click(phone, R.id.open_close_btn);
        assertNull(overlayColor());
        // The two screens label the same button differently.
        assertEquals("Start night mode", text(phone, R.id.open_close_btn));
        click(phone, R.id.open_close_btn);
        assertEquals(Color.argb(192, 0, 0, 0), (int) overlayColor());
    }

    @Test
    public void withoutPermissionTheDialogAsksAndGrantingAppliesTheStoredMode() {
        // This must be set before launch so that the permission dialog appears instead of the
        // overlay.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = launch(MainActivity.class).get();
        assertNull(overlayColor());
        // Declining leaves the overlay off and shows a toast.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.right_not_open), ShadowToast.getTextOfLatestToast());

        PhoneLightMainActivity phone = launch(PhoneLightMainActivity.class).get();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult request = shadowOf(phone).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // Request code 1 is for the permission screen; the word editor uses 2.
        assertEquals(1, request.requestCode);
        // The permission is granted before the result is delivered as cancelled, so the overlay
        // starts because the permission is checked again on return, not because of the result
        // code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(phone).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // The service has to run before the overlay colour can be read.
        runServices();
        assertEquals(Color.argb(192, 0, 0, 0), (int) overlayColor());
    }

    @Test
    public void theWordShowsOnTheOverlayAndAnEmptyOneIsCancelled() {
        MainActivity main = launch(MainActivity.class).get();
        assertEquals(Activity.RESULT_OK, makeWord(main, "Sleep well"));
        assertEquals("Sleep well", text(service.get().overlay, R.id.overlay_word_tv));

        PhoneLightMainActivity phone = launch(PhoneLightMainActivity.class).get();
        // A blank word counts as empty: the editor returns cancelled and the earlier text stays on
        // the overlay.
        assertEquals(Activity.RESULT_CANCELED, makeWord(phone, " "));
        assertEquals("Sleep well", text(service.get().overlay, R.id.overlay_word_tv));
    }

    /** Opens MakeWordActivity from the word button, confirms the text and hands the result back */
    private int makeWord(Activity screen, String word) {
        // The word button opens the editor for a result with request code 2.
        click(screen, R.id.word_btn);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        // The editor is built from the same intent the screen sent, so whatever that intent
        // carries reaches it.
        MakeWordActivity maker = Robolectric.buildActivity(MakeWordActivity.class, request.intent).setup().get();
        ((EditText) maker.findViewById(R.id.word_et)).setText(word);
        maker.findViewById(R.id.word_confirm_btn).performClick();
        int result = shadowOf(maker).getResultCode();
        // Whatever code the editor set is handed back to the calling screen, including
        // RESULT_CANCELED for an empty word.
        shadowOf(screen).receiveResult(request.intent, result, null);
        runServices();
        return result;
    }

    @Test
    public void blueLightAndColdWarmSendTheirOwnIntensityUntilTheUserDragsAlpha() throws Exception {
        PhoneLightMainActivity phone = launch(PhoneLightMainActivity.class).get();
        // The blue-light slider at 150 sets its own alpha of 100 and colour instead of the 192
        // default, and hides the cold-warm panel.
        drag(phone, R.id.sb_blue_gone, 150);
        assertEquals(Color.argb(100, 255, 125, 0), (int) overlayColor());
        assertEquals(View.GONE, phone.findViewById(R.id.cold_warm_view).getVisibility());

        // The cold-warm slider at 90 sets alpha 60 with less green, and shows its panel.
        drag(phone, R.id.sb_cold_warm, 90);
        assertEquals(Color.argb(60, 255, 65, 0), (int) overlayColor());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.cold_warm_view).getVisibility());

        // Dragging alpha takes over: the colour goes back to black at the dragged 200, and the
        // panel hides again.
        drag(phone, R.id.sb_alpha, 200);
        assertEquals(Color.argb(200, 0, 0, 0), (int) overlayColor());
        assertEquals(View.GONE, phone.findViewById(R.id.cold_warm_view).getVisibility());
    }
}
