/*
 * Robolectric tests of what the app does at launch: InitActivity picks the next screen from the
 * CURR_USER preference and the per-user LOGIN_<id> preference, and AlarmService schedules a
 * repeating alarm. Each launch test first writes the preferences with commit, so they are in place
 * when InitActivity is built. It then reads the intent that was started through
 * AppHost.nextStarted and hands it to the next activity or to AppHost.open, following the chain
 * one screen further.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver;

import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.nextStarted;
import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.BroadcastReceivers.AlarmBroadcastReceiver;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.Services.AlarmService;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.HomeActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.InitActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.WebInstaLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The application context is the one the app under test uses, so preferences written here are
     * the same files the activities read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void withoutStoredUserTheLauncherLeadsToTheLoginPage() {
        // With no CURR_USER stored, the chain InitActivity, then MainActivity, then
        // WebInstaLoginActivity must each start and set up without throwing; each hop is built
        // from the intent the previous one started.
        Robolectric.buildActivity(InitActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        open(WebInstaLoginActivity.class, nextStarted());
    }

    @Test
    public void userStoredButLoggedOutIsClearedAndSentToMain() {
        // userid "7" makes InitActivity look in LOGIN_7, which holds a name but no isLoggedIn
        // flag; that is the logged-out case.
        context.getSharedPreferences("CURR_USER", 0).edit().putString("userid", "7").commit();
        context.getSharedPreferences("LOGIN_7", 0).edit().putString("full_name", "Old").commit();
        Robolectric.buildActivity(InitActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The stale profile in LOGIN_7 must be wiped, not just skipped, when the user is sent to
        // MainActivity.
        assertEquals(0, context.getSharedPreferences("LOGIN_7", 0).getAll().size());
    }

    @Test
    public void storedLoggedInUserOpensHomeWithTheStoredProfile() {
        context.getSharedPreferences("CURR_USER", 0).edit().putString("userid", "42").commit();
        // CURR_USER points at 42, so InitActivity reads LOGIN_42; isLoggedIn true is what selects
        // HomeActivity over MainActivity.
        context.getSharedPreferences("LOGIN_42", 0).edit().putBoolean("isLoggedIn", true)
                .putString("full_name", "Zed Zephyr").putString("user_name", "zed").putInt("posts", 3).commit();
        Robolectric.buildActivity(InitActivity.class).setup();
        Intent home = nextStarted();
        assertEquals("zed", home.getStringExtra("user_name"));
        HomeActivity activity = open(HomeActivity.class, home);
        // The full name shown on the toolbar and in the drawer header comes from the stored
        // profile, since only user_name travels in the intent.
        assertEquals("Zed Zephyr", ((TextView) activity.findViewById(R.id.toolbar_fullName)).getText().toString());
        TextView drawerName = activity.nv.getHeaderView(0).findViewById(R.id.username);
        assertEquals("Zed Zephyr", drawerName.getText().toString());
    }

    @Test
    public void alarmServiceSchedulesTheRepeatingAlarmForTheReceiver() {
        // onHandleIntent is called directly on the built service, so scheduling runs at once on
        // the test thread without the service lifecycle.
        Robolectric.buildIntentService(AlarmService.class).get().onHandleIntent(new Intent());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // 10000 is the repeat interval in milliseconds.
        assertEquals(10000, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        // Exactly one manifest receiver must match the saved intent, or the alarm would fire into
        // nothing.
        assertEquals(1, context.getPackageManager().queryBroadcastReceivers(fired, 0).size());
    }
}
