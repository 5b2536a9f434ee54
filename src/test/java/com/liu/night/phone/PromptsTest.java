/*
 * Covers the prompts a main screen shows on back press. They depend on a close counter kept in
 * AppPrefs under "MAIN_DESTROY_TIMES" and on flags that record whether the user has shared or
 * rated. Each test seeds the counter before launch, presses back, answers the dialog and then
 * checks the started intent and the saved flag. Both main screens share the counter, and each
 * destroy adds one. The last test checks that a recommended app opens directly when it has a
 * launcher activity, and that its store page opens otherwise.
 */
package com.liu.night.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.liu.filterlight.R;
import com.liu.night.phone.util.AppPrefs;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class PromptsTest extends LauncherTestBase {

    @Test
    public void theSeventhCloseLeadsBackToTheSharePromptUntilShared() {
        // A count of 7 makes back show the share prompt instead of finishing.
        AppPrefs.getInstance().putInt("MAIN_DESTROY_TIMES", 7);
        MainActivity main = launch(MainActivity.class).get();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.share_dialog_txt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Sharing records a flag, and once it is set, the next back press at the same count
        // finishes at once.
        assertTrue(AppPrefs.getInstance().getBoolean("IS_SHARED_TO_FRIEND_CIRCLE", false));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theFourteenthCloseLeadsBackToTheRatingPrompt() {
        // At 14 the rating prompt is shown instead.
        AppPrefs.getInstance().putInt("MAIN_DESTROY_TIMES", 14);
        PhoneLightMainActivity phone = launch(PhoneLightMainActivity.class).get();
        phone.onBackPressed();
        assertEquals(phone.getString(R.string.praise_dialog_txt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Agreeing opens the store page for the app's own package and records that the app was
        // rated.
        assertEquals(Uri.parse("market://details?id=com.liu.filterlight"), shadowOf(phone).getNextStartedActivity().getData());
        assertTrue(AppPrefs.getInstance().getBoolean("IS_PRAISED_IN_APP_STORE", false));
    }

    @Test
    public void backFinishesAtOtherCountsAndQuitFinishesFromThePrompt() {
        // At 8, back finishes without a prompt.
        AppPrefs.getInstance().putInt("MAIN_DESTROY_TIMES", 8);
        MainActivity main = launch(MainActivity.class).get();
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // At 21 a prompt appears again, and its negative button quits instead of staying.
        AppPrefs.getInstance().putInt("MAIN_DESTROY_TIMES", 21);
        PhoneLightMainActivity phone = launch(PhoneLightMainActivity.class).get();
        phone.onBackPressed();
        assertFalse(phone.isFinishing());
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(phone.isFinishing());
    }

    @Test
    public void eachCloseOfAMainScreenCounts() {
        ActivityController<MainActivity> main = launch(MainActivity.class);
        // A full pause, stop and destroy counts as one close; both screens add to the same
        // counter, so two closes give 2 from a start of 0.
        main.pause().stop().destroy();
        ActivityController<PhoneLightMainActivity> phone = launch(PhoneLightMainActivity.class);
        phone.pause().stop().destroy();
        assertEquals(2, AppPrefs.getInstance().getInt("MAIN_DESTROY_TIMES", 0));
    }

    @Test
    public void aRecommendedAppStartsWhenInstalledElseItsStorePageOpens() {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName brainMusic = new ComponentName("com.psyone.brainmusic", "com.psyone.brainmusic.Main");
        // Adding the activity is not enough: it also needs a MAIN/LAUNCHER filter so that a launch
        // intent for its package resolves.
        packages.addActivityIfNotPresent(brainMusic);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(brainMusic, launcher);

        MainActivity main = launch(MainActivity.class).get();
        click(main, R.id.recommend_small_sleep_ll);
        assertEquals(brainMusic, shadowOf(main).getNextStartedActivity().getComponent());
        // This row's app is not installed, so its store page opens instead.
        click(main, R.id.recommend_four_quad_ll);
        assertEquals(Uri.parse("market://details?id=com.example.memo"), shadowOf(main).getNextStartedActivity().getData());
    }
}
