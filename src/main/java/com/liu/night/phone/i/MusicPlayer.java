/*
 * A singleton that keeps at most one MediaPlayer. play always stops and releases the previous
 * player before creating the next, so two tracks never overlap. stop leaves the field null, so it
 * may be called any number of times.
 */
package com.liu.night.phone.i;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one track at a time for the music grids.
 */
public class MusicPlayer {

    private static MusicPlayer instance;
    MediaPlayer player;

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    /**
     * Plays the track at url in place of any other; a looping track starts again at its end.
     */
    public void play(Context context, String url, boolean looping) {
        stop();
        // create returns null when the track cannot be opened.
        player = MediaPlayer.create(context, Uri.parse(url));
        if (player != null) {
            player.setLooping(looping);
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
