/*
 * Schedules a repeating wake-up alarm that sends a broadcast to AlarmBroadcastReceiver. Each
 * intent handled by the service registers that same alarm again.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.Services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.BroadcastReceivers.AlarmBroadcastReceiver;

public class AlarmService extends IntentService {

    public AlarmService() {
        super("MyService");
    }
    @Override
    public void onHandleIntent(Intent intent) {

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        int requestcode = 0;
        int delay = 0;
        long repeattime = 10000;
        Intent alarmIntent = new Intent(AlarmService.this, AlarmBroadcastReceiver.class);
        // Request code 0 and flags 0 with the same receiver intent always yield matching
        // PendingIntents, so a later call replaces the earlier alarm instead of adding a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AlarmService.this, requestcode, alarmIntent, delay);
        // A trigger time of 0 under RTC_WAKEUP is already in the past, so the first broadcast is
        // due at once. Because the alarm is inexact, the system may shift each 10000 ms repeat to
        // batch it with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, delay, repeattime, pendingIntent);
    }
}
