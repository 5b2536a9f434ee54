/*
 * A launch probe rather than a check. It starts the two launcher screens in turn, and show prints
 * each screen's class name, title and every visible non-empty text, then the overlay's colour,
 * decor and word. The service controller is kept in LauncherTestBase across both launches, so the
 * second report shows the service state left by both.
 */
package com.liu.night.phone;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.liu.filterlight.R;

import org.junit.Test;

/**
 * Starts the app as the launcher would, under Robolectric, and prints what each screen and the
 * overlay show. Run it with the README's start command; the test command leaves it out.
 */
public class AppStart extends LauncherTestBase {

    @Test
    public void start() {
        show(launch(MainActivity.class).get());
        show(launch(PhoneLightMainActivity.class).get());
    }

    private void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.findViewById(android.R.id.content), texts);
        System.out.println(texts.toString().trim());
        // A null colour means there is no service or no overlay window, so only the screen texts
        // are printed.
        Integer color = overlayColor();
        if (color == null) {
            System.out.println("-- overlay: none");
            return;
        }
        ImageView decor = (ImageView) service.get().overlay.findViewById(R.id.overlay_decor_iv);
        System.out.println("-- overlay: colour argb(" + Color.alpha(color) + ", " + Color.red(color) + ", "
                + Color.green(color) + ", " + Color.blue(color) + "), decor " + (NightModeService.decorResId == -1
                ? "none" : screen.getResources().getResourceEntryName(NightModeService.decorResId))
                + ", word " + ((TextView) service.get().overlay.findViewById(R.id.overlay_word_tv)).getText());
    }

    private void collectTexts(View view, StringBuilder texts) {
        // A hidden view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) return;
        // A non-empty TextView is printed and not descended, which also covers Button and EditText
        // because both are TextView subclasses. An empty TextView falls through but adds nothing,
        // since it is not a ViewGroup.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
