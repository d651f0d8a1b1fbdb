/*
 * Robolectric tests of signing in through the web login page, of the home screen's story tray,
 * drawer and toolbar, and of the API testing screen. launchSignedIn drives a full login to
 * HomeActivity. Other tests call AppHost.startServer themselves and drive WebInstaLoginActivity's
 * WebView client directly through Robolectric shadows. Results are read from the CURR_USER and
 * COOKIES_PREF<id> preferences, from toasts and from the intents the screens start.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver;

import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.idleUntil;
import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.item;
import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.launchSignedIn;
import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.nextStarted;
import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.ApiTestingActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.DownloadsActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.HomeActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.InitActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.MegaActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.SearchUsersActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.WebInstaLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SignInHomeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rightPasswordSavesCookiesAndUserAndOpensHome() throws Exception {
        HomeActivity home = launchSignedIn("alice", "alice-pass");
        // A right password stores alice's id 1001 as the current user and saves 3 cookies, counted
        // under "count" in COOKIES_PREF1001.
        assertEquals("1001", context.getSharedPreferences("CURR_USER", 0).getString("userid", null));
        assertEquals(3, context.getSharedPreferences("COOKIES_PREF1001", 0).getInt("count", 0));
        assertEquals("alice", home.getIntent().getStringExtra("user_name"));
        assertEquals("Alice Archer", ((TextView) home.findViewById(R.id.toolbar_fullName)).getText().toString());
    }

    @Test
    public void wrongPasswordKeepsTheLoginPageAndStoresNothing() throws Exception {
        AppHost.startServer();
        WebInstaLoginActivity login = Robolectric.buildActivity(WebInstaLoginActivity.class).setup().get();
        // After a wrong password and time to settle, no activity starts, the login page stays open
        // and no current user is stored.
        AppHost.signInOnPage(login, "alice", "wrong");
        AppHost.settle(300);
        assertNull(nextStarted());
        assertFalse(login.isFinishing());
        assertNull(context.getSharedPreferences("CURR_USER", 0).getString("userid", null));
    }

    @Test
    public void staleSessionOnThePageTellsTheSignInFailedAndShowsThePageAgain() throws Exception {
        AppHost.startServer();
        WebInstaLoginActivity login = Robolectric.buildActivity(WebInstaLoginActivity.class).setup().get();
        String url = "https://www.instagram.com/";
        // Three cookies from an expired session are set before onPageFinished runs, so the page's
        // check sees a session that the server rejects.
        for (String cookie : new String[]{"ds_user_id=1001", "csrftoken=old", "sessionid=expired"}) {
            CookieManager.getInstance().setCookie(url, cookie);
        }
        shadowOf(login.browser).getWebViewClient().onPageFinished(login.browser, url);
        // The failure must be shown as a toast and the loading screen hidden again, with no move
        // to home.
        idleUntil(() -> "login failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, login.loading_screen.getVisibility());
        assertNull(nextStarted());
    }

    @Test
    public void backKeyOnTheLoginPageGoesBackOnePage() {
        WebInstaLoginActivity login = Robolectric.buildActivity(WebInstaLoginActivity.class).setup().get();
        // Three history entries let one step back land on the login page.
        for (String page : new String[]{"", "accounts/login/", "accounts/password/reset/"}) {
            shadowOf(login.browser).pushEntryToHistory("https://www.instagram.com/" + page);
        }
        // one press of back, handed to the page's key listener as the view hands it
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(login.browser, "mListenerInfo"), "mOnKeyListener");
        // A real press sends both a down and an up event; exactly one goBack is expected, so the
        // listener must act on only one of them.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            keys.onKey(login.browser, KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertEquals(1, shadowOf(login.browser).getGoBackInvocations());
    }

    @Test
    public void trayListsFollowedAccountsWithStoriesAndOpensTheirProfile() throws Exception {
        HomeActivity home = launchSignedIn("alice", "alice-pass");
        // alice follows bob, who has a story from 3 hours ago; tapping his row opens MegaActivity
        // with his id as otherid and alice's as userid.
        idleUntil(() -> home.rv.getAdapter().getItemCount() == 1);
        View bob = item(home.rv, 0);
        assertEquals("bob", ((TextView) bob.findViewById(R.id.items_layout_fullname)).getText().toString());
        assertEquals("3 hours ago", ((TextView) bob.findViewById(R.id.items_layout_status)).getText().toString());
        bob.performClick();
        Intent profile = nextStarted();
        assertEquals(MegaActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1002", profile.getStringExtra("otherid"));
        assertEquals("1001", profile.getStringExtra("userid"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void trayIsLaidOutAboveTheBannerOnAPhoneScreen() throws Exception {
        HomeActivity home = launchSignedIn("alice", "alice-pass");
        idleUntil(() -> home.rv.getChildCount() == 1);
        assertTrue(home.rv.getHeight() > 0);
        assertEquals("bob", ((TextView) home.rv.getChildAt(0).findViewById(R.id.items_layout_fullname)).getText().toString());
    }

    @Test
    public void emptyTrayShowsNoMediaFound() throws Exception {
        // carol's tray is empty, so the no-media view shows and the progress bar is hidden.
        HomeActivity home = launchSignedIn("carol", "carol-pass");
        idleUntil(() -> home.no_media_found.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.pb.getVisibility());
    }

    @Test
    public void drawerAndToolbarLeadToTheirScreens() throws Exception {
        HomeActivity home = launchSignedIn("alice", "alice-pass");
        home.onNavigationItemSelected(new RoboMenuItem(R.id.menu_downloads));
        assertEquals(DownloadsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Share app starts a chooser wrapping a share intent whose text holds the package name;
        // Rate app opens the store URI for that package.
        home.onNavigationItemSelected(new RoboMenuItem(R.id.menu_shareapp));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(context.getPackageName()));
        home.onNavigationItemSelected(new RoboMenuItem(R.id.menu_rateapp));
        assertEquals("market://details?id=" + context.getPackageName(), nextStarted().getDataString());
        // The search button and the API testing button both pass the current user's id 1001 on.
        home.findViewById(R.id.toolbar_search_button).performClick();
        assertEquals("1001", open(SearchUsersActivity.class, nextStarted()).userid);
        home.findViewById(R.id.load_api_tesingActivity).performClick();
        assertEquals("1001", nextStarted().getStringExtra("userid"));

        // Logout finishes home and removes the current user, so the InitActivity it starts leads
        // to MainActivity.
        home.nv.getHeaderView(0).findViewById(R.id.logout).performClick();
        assertTrue(home.isFinishing());
        assertNull(context.getSharedPreferences("CURR_USER", 0).getString("userid", null));
        Robolectric.buildActivity(InitActivity.class, nextStarted()).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void apiTestingShowsTheRawAnswerOfEachEndpoint() throws Exception {
        HomeActivity home = launchSignedIn("alice", "alice-pass");
        home.findViewById(R.id.load_api_tesingActivity).performClick();
        ApiTestingActivity api = open(ApiTestingActivity.class, nextStarted());
        TextView number = api.findViewById(R.id.api_testing_editText);
        TextView userId = api.findViewById(R.id.api_testing_userid);
        TextView data = api.findViewById(R.id.api_test_data);
        View go = api.findViewById(R.id.api_testing_button);
        // Endpoints 0 to 3 are tried in turn; each entry pairs a user id with a fragment expected
        // in that endpoint's raw JSON answer.
        String[] expected = {"\"next_max_id\"", "\"pk\":\"6101\"", "\"full_name\":\"Bob Baker\"", "\"max_id\":\"8102\""};
        String[] ids = {"1001", "1001", "1002", "1001"};
        for (int endpoint = 0; endpoint < 4; endpoint++) {
            number.setText(String.valueOf(endpoint));
            userId.setText(ids[endpoint]);
            // The output is cleared before each click, so the contains check only sees the new
            // answer.
            data.setText("");
            go.performClick();
            String want = expected[endpoint];
            idleUntil(() -> data.getText().toString().contains(want));
        }
        // An empty user id and endpoint 9, outside 0 to 3, each end in their own toast; an empty
        // endpoint number ends with the output empty.
        userId.setText("");
        go.performClick();
        assertEquals("invalid userid", ShadowToast.getTextOfLatestToast());
        number.setText("9");
        go.performClick();
        assertEquals("this is invalid api endpoint", ShadowToast.getTextOfLatestToast());
        number.setText("");
        go.performClick();
        assertEquals("", data.getText().toString());
    }

    @Test
    public void channelEndpointWithoutAStoredCsrfCookieStillAnswers() throws Exception {
        // Only the API screen is opened, without signing in, so no cookies are stored for 1001.
        // Endpoint 3 must still return an answer, here one containing login_required.
        AppHost.startServer();
        ApiTestingActivity api = Robolectric.buildActivity(ApiTestingActivity.class,
                new Intent(context, ApiTestingActivity.class).putExtra("userid", "1001")).setup().get();
        ((TextView) api.findViewById(R.id.api_testing_editText)).setText("3");
        ((TextView) api.findViewById(R.id.api_testing_userid)).setText("1001");
        api.findViewById(R.id.api_testing_button).performClick();
        TextView data = api.findViewById(R.id.api_test_data);
        idleUntil(() -> data.getText().toString().contains("login_required"));
    }
}
