/*
 * Logs a line to standard output each time the broadcast it is registered for arrives, and does
 * nothing more.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the repeating alarm that AlarmService sets.
public class AlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("alarm received");
    }
}
