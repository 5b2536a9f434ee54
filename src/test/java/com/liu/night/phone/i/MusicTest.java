/*
 * Checks the two music grids on the main screen and the single player held by MusicPlayer. Every
 * track URL from ModeData is registered with the shadow media player before launch. Grid taps are
 * then simulated, and the test reads back the player's data source, state and looping, along with
 * each adapter item's playing flag. Only one track plays at a time across both grids.
 */
package com.liu.night.phone.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.GridView;

import com.liu.filterlight.R;
import com.liu.night.phone.LauncherTestBase;
import com.liu.night.phone.MainActivity;
import com.liu.night.phone.d.MusicAdapter;
import com.liu.night.phone.f.ModeData;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MusicTest extends LauncherTestBase {

    @Test
    public void aTapPlaysATrackAndMarksItAloneASecondTapStopsIt() {
        // Every URL is registered before any tap, since the shadow player looks up media info by
        // data source.
        for (String url : ModeData.THINK_SLEEP_URLS) register(url);
        for (String url : ModeData.WAKE_UP_URLS) register(url);
        MainActivity main = launch(MainActivity.class).get();
        GridView thinkSleep = (GridView) main.findViewById(R.id.think_sleep_agv);
        GridView wakeUp = (GridView) main.findViewById(R.id.wake_up_brain_nurse_agv);
        assertEquals(ModeData.THINK_SLEEP_TITLES.length, thinkSleep.getChildCount());
        // The wake-up grid shows five tracks, while the sleep grid shows one per title.
        assertEquals(5, wakeUp.getChildCount());

        tap(thinkSleep, 1);
        // Sleep tracks play once; wake-up tracks loop.
        assertPlaying(ModeData.THINK_SLEEP_URLS[1], false);
        assertTrue(items(thinkSleep).getItems().get(1).playing);

        tap(wakeUp, 2);
        assertPlaying(ModeData.WAKE_UP_URLS[2], true);
        // Starting a track in the other grid clears the first grid's playing mark.
        assertFalse(items(thinkSleep).getItems().get(1).playing);
        assertTrue(items(wakeUp).getItems().get(2).playing);

        tap(wakeUp, 2);
        // Tapping the playing track again stops it and sets the player to null.
        assertNull(MusicPlayer.getInstance().player);
        assertFalse(items(wakeUp).getItems().get(2).playing);
    }

    private void register(String url) {
        // Each track gets a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private void tap(GridView grid, int position) {
        // The position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private MusicAdapter items(GridView grid) {
        return (MusicAdapter) grid.getAdapter();
    }

    private void assertPlaying(String url, boolean looping) {
        ShadowMediaPlayer player = shadowOf(MusicPlayer.getInstance().player);
        assertEquals(DataSource.toDataSource(app, Uri.parse(url)), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Looping is read from the real player object, not from its shadow.
        assertEquals(looping, MusicPlayer.getInstance().player.isLooping());
    }
}
