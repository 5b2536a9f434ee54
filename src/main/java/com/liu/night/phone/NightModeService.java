/*
 * Owns the single night-filter overlay window and its status-bar notification. Screens write the
 * static colour, decor and word fields and then call startService. The first onStartCommand
 * creates and adds the overlay, and every later one only repaints it from those fields, so the
 * fields must be set before the start. The running flag tells other screens whether a start will
 * refresh a live overlay, and onDestroy removes the window, clears the flag and cancels the
 * notification.
 */
package com.liu.night.phone;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.liu.filterlight.R;

/**
 * Shows the night filter: one full-screen overlay window that lets touches through, coloured from
 * the static fields below, which the activities set before each startService. Each start command
 * shows the overlay or updates it; stopping the service removes it.
 */
public class NightModeService extends Service {

    private static final String CHANNEL_ID = "night_mode";
    private static final int NOTIFICATION_ID = 1;

    /**
     * These are the channels of the overlay colour, each in the 0 to 255 range that Color.argb
     * expects, and alpha sets how opaque the filter is.
     */
    public static int red, green, blue, alpha;
    /** Drawable shown on the overlay, -1 for none */
    public static int decorResId = -1;
    /** Text from MakeWordActivity, null for none */
    public static String word;
    /** Whether the overlay is shown */
    public static boolean running;

    /**
     * It is null until the first start command and again after onDestroy, and the tests read it
     * directly.
     */
    View overlay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first command adds the window and later commands reuse it, so repeated
        // startService calls never stack overlays.
        if (overlay == null) {
            overlay = LayoutInflater.from(this).inflate(R.layout.night_overlay, null);
            // Android O and later accept only TYPE_APPLICATION_OVERLAY for app overlays, so older
            // versions use TYPE_PHONE.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            // NOT_TOUCHABLE passes every touch to the apps beneath and NOT_FOCUSABLE leaves key
            // input with them; TRANSLUCENT lets the colour's alpha blend with the screen.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlay, params);
        }
        overlay.setBackgroundColor(Color.argb(alpha, red, green, blue));
        ImageView decorIv = (ImageView) overlay.findViewById(R.id.overlay_decor_iv);
        // The image is cleared explicitly so that a decor chosen earlier does not stay after
        // decorResId goes back to -1.
        if (decorResId == -1) {
            decorIv.setImageDrawable(null);
        } else {
            decorIv.setImageResource(decorResId);
        }
        ((TextView) overlay.findViewById(R.id.overlay_word_tv)).setText(word);
        running = true;
        updateNotification();
        // START_STICKY asks Android to recreate the service if its process is killed, and a
        // recreated process starts with the static fields at their defaults.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        if (overlay != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
            overlay = null;
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    /**
     * Shows the status-bar notification while the overlay runs, when the user turned it on in
     * InformSetDialog, and clears it otherwise.
     */
    private void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // This reads the same night_mode file and inform_open key that InformSetDialog writes, and
        // with the default false no notification is shown.
        if (!getSharedPreferences("night_mode", MODE_PRIVATE).getBoolean("inform_open", false)) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_right)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.inform_running))
                .setOngoing(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
