/*
 * Static track tables for two music grids, sleep and wake-up. Within each grid the titles, urls
 * and icons arrays have the same length and share the index of each track, so all three must
 * change together.
 */
package com.liu.night.phone.f;

import com.liu.filterlight.R;

/**
 * The tracks of the two music grids, as parallel arrays. Each url names a sound that the app ships.
 */
public class ModeData {

    /**
     * This is the android.resource URI prefix for raw resources of package com.liu.filterlight,
     * and appending a raw resource name gives a URI that MediaPlayer can open.
     */
    private static final String RAW = "android.resource://com.liu.filterlight/raw/";

    public static final String[] THINK_SLEEP_TITLES = {"Deep breath", "Slow wave", "Night calm"};
    public static final String[] THINK_SLEEP_URLS = {RAW + "deep_breath", RAW + "slow_wave", RAW + "night_calm"};
    public static final int[] THINK_SLEEP_ICONS = {
            R.drawable.music_deep_breath, R.drawable.music_slow_wave, R.drawable.music_night_calm};

    public static final String[] WAKE_UP_TITLES = {"Morning bell", "Sunrise", "Clear mind", "Fresh start", "Bright day"};
    public static final String[] WAKE_UP_URLS = {
            RAW + "morning_bell", RAW + "sunrise", RAW + "clear_mind", RAW + "fresh_start", RAW + "bright_day"};
    public static final int[] WAKE_UP_ICONS = {R.drawable.music_morning_bell, R.drawable.music_sunrise,
            R.drawable.music_clear_mind, R.drawable.music_fresh_start, R.drawable.music_bright_day};
}
