/*
 * A mutable record of one track, where playing marks the row that MusicAdapter highlights.
 */
package com.liu.night.phone.g;

/**
 * One track of a music grid.
 */
public class MusicItem {
    public String title;
    public String url;
    public int iconResId;
    public boolean playing;
}
