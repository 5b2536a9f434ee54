/*
 * Drives the colour picker through its real buttons on both launcher screens and checks the
 * overlay colour, the saved mode and the tick icon. The expected alpha is always 192, the value a
 * first launch shows, and only the RGB part follows the picker.
 */
package com.liu.night.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.liu.filterlight.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ColorPickerTest extends LauncherTestBase {

    @Test
    public void aPickedColourDefinesTheOverlayAndTheTickFallsBackToClassic() {
        MainActivity main = launch(MainActivity.class).get();
        pick(main, 10, 120, 200, R.id.picker_ok_btn);
        assertEquals(Color.argb(192, 10, 120, 200), (int) overlayColor());
        assertEquals("mode_define", app.getSharedPreferences("night_mode", Context.MODE_PRIVATE).getString("key_mode", null));
        assertEquals(R.drawable.ic_right, tick(main));

        click(main, R.id.color_select_tag_iv);
        assertEquals(Color.argb(192, 0, 0, 0), (int) overlayColor());
        assertEquals(R.drawable.ic_error, tick(main));

        PhoneLightMainActivity phone = launch(PhoneLightMainActivity.class).get();
        pick(phone, 250, 40, 5, R.id.picker_ok_btn);
        assertEquals(Color.argb(192, 250, 40, 5), (int) overlayColor());
        assertEquals(R.drawable.ic_right, tick(phone));
    }

    @Test
    public void cancelLeavesTheOverlayAsItWas() {
        PhoneLightMainActivity phone = launch(PhoneLightMainActivity.class).get();
        // Cancel only dismisses the picker, so the overlay keeps the first-launch black at alpha
        // 192.
        pick(phone, 10, 120, 200, R.id.picker_cancel_btn);
        assertEquals(Color.argb(192, 0, 0, 0), (int) overlayColor());
    }

    /** Opens the picker from the colour button, moves its sliders and presses one of its buttons */
    private void pick(Activity screen, int red, int green, int blue, int buttonId) {
        click(screen, R.id.color_select_iv);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(ColorPickerDialog.class, picker.getClass());
        ((SeekBar) picker.findViewById(R.id.picker_sb_red)).setProgress(red);
        ((SeekBar) picker.findViewById(R.id.picker_sb_green)).setProgress(green);
        ((SeekBar) picker.findViewById(R.id.picker_sb_blue)).setProgress(blue);
        picker.findViewById(buttonId).performClick();
        // This carries any start or stop that pressing the button sent into the test's
        // NightModeService.
        runServices();
    }

    private int tick(Activity screen) {
        // Reads the resource id that was last set on the tick ImageView, through Robolectric's
        // drawable shadow.
        return shadowOf(((ImageView) screen.findViewById(R.id.color_select_tag_iv)).getDrawable()).getCreatedFromResId();
    }
}
