/*
 * Runs the app's sign-in and home screen as a single Robolectric test. AppHost.launchSignedIn
 * gives back the HomeActivity, and the test prints the text of its toolbar_fullName view and each
 * entry of its story list. An AssertionError from the launch is read as a refused sign-in, so the
 * run ends with a message instead of a failure.
 */
package example;

import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.idleUntil;

import android.widget.TextView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.HomeActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.CommonUserObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the stand-in server, then the launcher under Robolectric. The browser's part is
 * played here: the sign-in form is submitted for -Dstart.user / -Dstart.password.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // Without these system properties a bare test run signs in with the built-in default
        // account.
        String user = System.getProperty("start.user", "alice");
        String password = System.getProperty("start.password", "alice-pass");
        HomeActivity home;
        try {
            home = AppHost.launchSignedIn(user, password);
        } catch (AssertionError e) {
            System.out.println("sign-in refused: the app stays on WebInstaLoginActivity");
            return;
        }
        System.out.println("home of: " + ((TextView) home.findViewById(R.id.toolbar_fullName)).getText());
        // Blocks in idleUntil until home.pb is no longer VISIBLE, and only then reads
        // home.stories, so the loop sees the list after that change rather than as it stood at
        // launch.
        idleUntil(() -> home.pb.getVisibility() != android.view.View.VISIBLE);
        for (CommonUserObject story : home.stories) {
            System.out.println("  stories of " + story.username + " (" + story.fullname + "), " + story.times_ago + " hours ago");
        }
        // An empty list still prints a line, so the output never stops silently after the header.
        if (home.stories.isEmpty()) System.out.println("  no media found");
    }
}
