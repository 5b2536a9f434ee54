/*
 * Checks the first-launch state of both launcher screens: the intensity label reads 75 %, the
 * overlay already shows black at alpha 192, and the status bar carries colorBackground.
 */
package com.liu.night.phone;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.liu.filterlight.R;

import org.junit.Test;

public class LaunchTest extends LauncherTestBase {

    @Test
    public void mainScreenFirstLaunchShowsDefaultIntensityOnTheOverlay() {
        MainActivity main = launch(MainActivity.class).get();
        assertEquals("75 %", text(main, R.id.val_alpha));
        // launch has already run the services the screen started, so the overlay exists by the
        // time it is read here.
        assertEquals(Color.argb(192, 0, 0, 0), (int) overlayColor());
        assertEquals(main.getColor(R.color.colorBackground), main.getWindow().getStatusBarColor());
    }

    @Test
    public void phoneLightFirstLaunchShowsDefaultIntensityOnTheOverlay() {
        PhoneLightMainActivity phone = launch(PhoneLightMainActivity.class).get();
        assertEquals("75 %", text(phone, R.id.val_alpha));
        assertEquals(Color.argb(192, 0, 0, 0), (int) overlayColor());
        assertEquals(phone.getColor(R.color.colorBackground), phone.getWindow().getStatusBarColor());
    }
}
