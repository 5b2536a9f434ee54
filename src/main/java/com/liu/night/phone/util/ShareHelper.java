/*
 * Sends the share_text string as a plain-text ACTION_SEND through a chooser titled
 * share_friend_circle, so the user picks the target app each time.
 */
package com.liu.night.phone.util;

import android.content.Context;
import android.content.Intent;

import com.liu.filterlight.R;

public class ShareHelper {

    /** Shares a plain text about the app through the chooser */
    public static void shareToFriendCircle(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_friend_circle)));
    }
}
