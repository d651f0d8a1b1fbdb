/*
 * Robolectric tests for user search, the profile screen and its posts, stories and IGTV tabs, and
 * highlights. The static helpers build on each other: launchSignedIn gives a HomeActivity, search
 * opens SearchUsersActivity and waits for its results, profile clicks the single result to reach
 * MegaActivity, and tab pages the ViewPager to fetch a fragment. Loads run in the background, so
 * each test waits with idleUntil on a visible effect before asserting. The account names, ids and
 * counts checked are those served to the app during the tests.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver;

import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.idleUntil;
import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.item;
import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.launchSignedIn;
import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.nextStarted;
import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.ApiTestingActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.HomeActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.ImageShowerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.MegaActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.SearchUsersActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.Single_HighlightShowerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.VideoPlayerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.WebInstaLoginActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaIGTVFragment;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaPostsFragment;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaStoriesFragment;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.CommonUserObject;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.PostFeed;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Taps the toolbar search button, opens the started SearchUsersActivity, submits the query and
     * waits for both the expected result count and a hidden progress bar, so the search has
     * finished and not just begun filling the list.
     */
    static SearchUsersActivity search(HomeActivity home, String query, int expected) {
        home.findViewById(R.id.toolbar_search_button).performClick();
        SearchUsersActivity search = open(SearchUsersActivity.class, nextStarted());
        search.search_view.setQuery(query, true);
        idleUntil(() -> search.searchedUsers.size() == expected && search.pb.getVisibility() == View.GONE);
        return search;
    }

    /** Signed in as viewer, searches the account by username and opens its profile. */
    static MegaActivity profile(String viewer, String password, String username) throws Exception {
        // Exactly one match is required, so row 0 is the wanted account.
        SearchUsersActivity search = search(launchSignedIn(viewer, password), username, 1);
        item(search.findViewById(R.id.recycler_view), 0).performClick();
        return open(MegaActivity.class, nextStarted());
    }

    /**
     * Pages the ViewPager to the given index, lets queued work run, then returns the first
     * attached fragment of the requested type; an AssertionError names the type if the pager did
     * not create it.
     */
    static <T extends Fragment> T tab(MegaActivity mega, Class<T> type, int page) {
        ((ViewPager) mega.findViewById(R.id.view_pager)).setCurrentItem(page);
        // The condition holds at once; it is used only to let the page change's queued UI work run
        // before the fragments are looked up.
        idleUntil(() -> true);
        for (Fragment f : mega.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /**
     * The view with the given id must be a TextView, or the cast throws.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether a row's box is checked once the row is bound again, as after a scroll. */
    static boolean checkedAfterRebind(RecyclerView list, int position) {
        // notifyItemChanged makes the adapter bind the row again, so the checkbox state read next
        // comes from the adapter's data rather than from the click that set it.
        list.getAdapter().notifyItemChanged(position);
        return ((CheckBox) item(list, position).findViewById(R.id.item_check_box)).isChecked();
    }

    /** Select all then uncheck one; check one alone then select and unselect all: rows show the selection. */
    static void assertBoxesFollowTheSelection(RecyclerView list, Runnable menuButton, java.util.function.IntSupplier selected) {
        // menuButton toggles select all. Rows 0 and 1 must both exist. With 5 rows, the first
        // press selects 5; unchecking row 0 leaves 4, which is all - 1. The next press clears the
        // selection so row 1 is checked alone, then one press selects all and another unselects
        // all, ending at 0 with row 1 unchecked after rebinding.
        int all = list.getAdapter().getItemCount();
        menuButton.run();
        item(list, 0).findViewById(R.id.item_check_box).performClick();
        assertEquals(all - 1, selected.getAsInt());
        assertFalse(checkedAfterRebind(list, 0));
        menuButton.run();
        item(list, 1).findViewById(R.id.item_check_box).performClick();
        menuButton.run();
        menuButton.run();
        assertEquals(0, selected.getAsInt());
        assertFalse(checkedAfterRebind(list, 1));
    }

    @Test
    public void searchListsMatchesMarksPrivateAccountsAndOpensOthers() throws Exception {
        // The query "AL" matches two accounts and their order is not fixed, so dave's row index is
        // found first.
        HomeActivity home = launchSignedIn("alice", "alice-pass");
        SearchUsersActivity search = search(home, "AL", 2);
        RecyclerView grid = search.findViewById(R.id.recycler_view);
        int dave = search.searchedUsers.get(0).username.equals("dave") ? 0 : 1;
        item(grid, dave).performClick();
        Intent profile = nextStarted();
        // The profile intent carries the opened account as otherid, its full name, and the
        // viewer's own id as userid.
        assertEquals("1004", profile.getStringExtra("otherid"));
        assertEquals("Dave Alder", profile.getStringExtra("fullname"));
        assertEquals("1001", profile.getStringExtra("userid"));

        // carol is private: her row is labelled "private", and a click shows a toast and starts no
        // activity.
        search.search_view.setQuery("carol", true);
        idleUntil(() -> search.searchedUsers.size() == 1 && search.pb.getVisibility() == View.GONE);
        CommonUserObject carol = search.searchedUsers.get(0);
        assertTrue(carol.isPrivate);
        View carolItem = item(grid, 0);
        assertEquals("private", text(carolItem, R.id.items_layout_status));
        carolItem.performClick();
        assertEquals("This user is private", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // With no matches the count is 0 from the start, so only the hidden progress bar shows
        // that the search has finished.
        search.search_view.setQuery("nobody", true);
        idleUntil(() -> search.pb.getVisibility() == View.GONE);
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void profileShowsNamesHighlightsAndTheInfoDialog() throws Exception {
        // bob views alice's profile; names are set from the intent, while highlights load later,
        // hence the wait on visibility.
        MegaActivity mega = profile("bob", "bob-pass", "alice");
        assertEquals("Alice Archer", mega.othersfullName.getText().toString());
        assertEquals("alice", mega.othersUsername.getText().toString());
        idleUntil(() -> mega.highlights_rv.getVisibility() == View.VISIBLE);
        assertEquals(2, mega.highlights_rv.getAdapter().getItemCount());
        assertEquals("Hills", text(item(mega.highlights_rv, 0), R.id.mega_story_fragment_highlights_title_text));

        // The first tap loads the user data and then shows a dialog with posts, followers and
        // following; the dialog's root view is reached through one of its own fields.
        mega.others_profile_pic.performClick();
        idleUntil(() -> mega.user_data_loaded);
        View dialog = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.user_dialog_no_of_posts).getRootView();
        assertEquals("5", text(dialog, R.id.user_dialog_no_of_posts));
        assertEquals("1", text(dialog, R.id.user_dialog_followers));
        assertEquals("3", text(dialog, R.id.user_dialog_following));
        // A second tap, after the data are loaded, must show the dialog again.
        mega.others_profile_pic.performClick();
        assertTrue(ShadowDialog.getLatestDialog() != null && mega.alertDialog.isShowing());
    }

    @Test
    public void ownProfileOpensItsInfoDialogToo() throws Exception {
        // The viewer opens their own profile; the info dialog must still appear.
        MegaActivity mega = profile("alice", "alice-pass", "alice");
        mega.others_profile_pic.performClick();
        idleUntil(() -> mega.user_data_loaded);
        assertTrue(mega.alertDialog.isShowing());
    }

    @Test
    public void sessionCookieStaysOutOfTheLog() throws Exception {
        // System.out is captured into a buffer and restored in finally, so later tests print
        // normally even if this one throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        String session = null;
        try {
            MegaActivity mega = profile("bob", "bob-pass", "alice");
            tab(mega, MegaPostsFragment.class, 0);
            MegaIGTVFragment igtv = tab(mega, MegaIGTVFragment.class, 2);
            idleUntil(() -> igtv.posts.size() == 4);
            // ApiTestingActivity for user 1002 (bob) reads that user's stored cookies; the session
            // value is then taken from COOKIES_PREF1002.
            Robolectric.buildActivity(ApiTestingActivity.class, new Intent().putExtra("userid", "1002")).setup();
            for (Object cookie : RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF1002", 0).getAll().values()) {
                // Splitting on '=' or ';' keeps the value after "sessionid=". For example,
                // "sessionid=abc;Path=/" gives "abc".
                if (cookie.toString().startsWith("sessionid=")) session = cookie.toString().split("[=;]")[1];
            }
            // a navigation on the login page while the session cookie is set
            WebInstaLoginActivity login = Robolectric.buildActivity(WebInstaLoginActivity.class).setup().get();
            CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=" + session);
            // Setting the cookie and driving one navigation through the page's WebViewClient makes
            // the login page see a live session.
            shadowOf(login.browser).getWebViewClient().shouldOverrideUrlLoading(login.browser, "https://www.instagram.com/");
        } finally {
            System.setOut(out);
        }
        // A null session, meaning no cookie was found, fails here with an exception; a length over
        // 8 keeps a short value from matching the log by chance.
        assertTrue(session.length() > 8);
        assertFalse(log.toString().contains(session));
    }

    @Test
    public void postsTabFollowsEveryPageAndOpensTheViewers() throws Exception {
        // alice has 5 posts: row 0, the newest, is a video and row 1 an image, so their clicks
        // open different viewers.
        MegaActivity mega = profile("bob", "bob-pass", "alice");
        MegaPostsFragment posts = tab(mega, MegaPostsFragment.class, 0);
        idleUntil(() -> posts.fetcherList.size() == 5);
        // After fetcherList reaches 5, the extra settle time lets any further page requests run,
        // so the check of exactly 5 would catch duplicates.
        AppHost.settle(200);
        assertEquals(5, posts.posts.size());
        View newest = item(posts.posts_rv, 0);
        assertEquals(View.VISIBLE, newest.findViewById(R.id.items_feeds_is_video).getVisibility());
        assertEquals(View.GONE, item(posts.posts_rv, 1).findViewById(R.id.items_feeds_is_video).getVisibility());
        newest.performClick();
        Intent video = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://i.instagram.com/media/5105/video.mp4", video.getStringExtra("url"));
        item(posts.posts_rv, 1).performClick();
        Intent image = nextStarted();
        assertEquals(ImageShowerActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("5104", image.getStringExtra("media_pk"));
    }

    @Test
    public void postsStopPagingOnceTheProfileIsLeft() throws Exception {
        SearchUsersActivity search = search(launchSignedIn("bob", "bob-pass"), "alice", 1);
        item(search.findViewById(R.id.recycler_view), 0).performClick();
        ActivityController<MegaActivity> profile = Robolectric.buildActivity(MegaActivity.class, nextStarted()).setup();
        MegaPostsFragment posts = tab(profile.get(), MegaPostsFragment.class, 0);
        idleUntil(() -> posts.fetcherList.size() == 5);
        profile.destroy();
        // a page's answer that arrives after the profile was left
        posts.HasMoreData("5103");
        AppHost.settle(500);
        assertEquals(5, posts.posts.size());
    }

    @Test
    public void checkBoxesShowTheSelectionWhenRowsAreBoundAgain() throws Exception {
        MegaActivity mega = profile("bob", "bob-pass", "alice");
        MegaPostsFragment posts = tab(mega, MegaPostsFragment.class, 0);
        idleUntil(() -> posts.fetcherList.size() == 5);
        // The same selection walk runs on the posts list and on the stories list, each with its
        // own menu button and selection set.
        assertBoxesFollowTheSelection(posts.posts_rv,
                () -> posts.onOptionsItemSelected(new RoboMenuItem(R.id.mybutton)), () -> posts.downloadablePosts.size());
        MegaStoriesFragment stories = tab(mega, MegaStoriesFragment.class, 1);
        idleUntil(() -> stories.adapter.getItemCount() == 2);
        assertBoxesFollowTheSelection(stories.stories_rv,
                () -> stories.onOptionsItemSelected(new RoboMenuItem(R.id.mybutton)), () -> stories.downloadableStories.size());
    }

    @Test
    public void storiesTabShowsNewestFirstAndIgtvTabEveryPage() throws Exception {
        MegaActivity mega = profile("bob", "bob-pass", "alice");
        MegaStoriesFragment stories = tab(mega, MegaStoriesFragment.class, 1);
        // Stories are listed newest first: row 0 is "2 hours ago" and a video, row 1 "5 hours
        // ago".
        idleUntil(() -> stories.adapter.getItemCount() == 2);
        View newest = item(stories.stories_rv, 0);
        assertEquals("2 hours ago", text(newest, R.id.fragment_items_layout_times_ago));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.fragment_items_layout_is_video).getVisibility());
        assertEquals("5 hours ago", text(item(stories.stories_rv, 1), R.id.fragment_items_layout_times_ago));

        MegaIGTVFragment igtv = tab(mega, MegaIGTVFragment.class, 2);
        // The IGTV channel has 4 posts, and the first is pk 8103.
        idleUntil(() -> igtv.posts.size() == 4 && igtv.rv.getAdapter().getItemCount() == 4);
        assertEquals("8103", igtv.posts.get(0).pk);

        // later pages that bring the channel to 18 posts and past the next block of 18
        igtv.canRequestMore = false;
        for (int i = 0; i < 36; i++) igtv.posts.add(new PostFeed());
        igtv.HasMoreData(null);
        assertEquals(igtv.posts.subList(0, 36), igtv.fetcherList);
    }

    @Test
    public void accountWithoutPostsOrStoriesShowsNoMediaFound() throws Exception {
        // dave has neither posts nor stories, so both tabs must show their no-media view and set
        // isEmpty.
        MegaActivity mega = profile("alice", "alice-pass", "dave");
        MegaPostsFragment posts = tab(mega, MegaPostsFragment.class, 0);
        MegaStoriesFragment stories = tab(mega, MegaStoriesFragment.class, 1);
        idleUntil(() -> posts.no_media_found.getVisibility() == View.VISIBLE
                && stories.no_media_found.getVisibility() == View.VISIBLE);
        assertTrue(posts.isEmpty && stories.isEmpty);
    }

    @Test
    public void highlightShowsItsStoriesSelectableAndOpensThem() throws Exception {
        MegaActivity mega = profile("bob", "bob-pass", "alice");
        idleUntil(() -> mega.highlights_rv.getAdapter().getItemCount() == 2);
        item(mega.highlights_rv, 0).performClick();
        Intent intent = nextStarted();
        // The highlight intent carries the id in the form "highlight:<id>".
        assertEquals("highlight:7101", intent.getStringExtra("highlight_id"));
        Single_HighlightShowerActivity highlight = open(Single_HighlightShowerActivity.class, intent);
        idleUntil(() -> highlight.highlightCollection.size() == 2);
        RecyclerView grid = highlight.findViewById(R.id.igtv_recyclerview);
        assertEquals("4 days ago", text(item(grid, 0), R.id.fragment_items_layout_times_ago));
        assertEquals(View.VISIBLE, item(grid, 1).findViewById(R.id.fragment_items_layout_is_video).getVisibility());

        // The first menu press selects both highlight stories and shows the download panel; the
        // second clears them.
        highlight.onOptionsItemSelected(new RoboMenuItem(R.id.mybutton));
        assertEquals(2, highlight.downloadableMedia.size());
        assertEquals(View.VISIBLE, highlight.downloadContents.getVisibility());
        highlight.onOptionsItemSelected(new RoboMenuItem(R.id.mybutton));
        assertEquals(0, highlight.downloadableMedia.size());
        item(grid, 0);
        assertNotEquals(View.VISIBLE, highlight.downloadContents.getVisibility());
        // Checking one row gives a selection of 1; rebinding that row must keep it checked without
        // adding it twice.
        item(grid, 0).findViewById(R.id.item_check_box).performClick();
        assertEquals(1, highlight.downloadableMedia.size());
        assertTrue(checkedAfterRebind(grid, 0));
        assertEquals(1, highlight.downloadableMedia.size());

        // A tap on the image row opens ImageShowerActivity with the row's HD image URL.
        item(grid, 0).performClick();
        Intent image = nextStarted();
        assertEquals(ImageShowerActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("https://i.instagram.com/media/7201/hd.jpg", image.getStringExtra("url"));
    }
}
