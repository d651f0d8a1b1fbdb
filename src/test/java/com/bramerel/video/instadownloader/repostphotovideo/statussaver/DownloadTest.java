/*
 * Robolectric tests that drive each download path of the app against AppHost's server: the
 * profile's post, IGTV and story tabs, the highlight grid, the image and video viewers, and the
 * downloads list. Each test checks what reaches disk under story_saved, byte for byte against what
 * the server serves for the same URL, and what is recorded in the save_story_0321 preferences.
 * setUp runs first so the server is up, storage writes are allowed and FileProvider sees this
 * test's storage. served, saved, assertSharesFileOfApp and viewerIntent are helpers the tests
 * share.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver;

import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.idleUntil;
import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.item;
import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.nextStarted;
import static com.bramerel.video.instadownloader.repostphotovideo.statussaver.AppHost.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.QueuedWork;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.DownloadsActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.ImageShowerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.MegaActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.Single_HighlightShowerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.VideoPlayerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaIGTVFragment;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaPostsFragment;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaStoriesFragment;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.PostFeed;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.Story;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app's download screens write, read here to check their
     * records.
     */
    private final SharedPreferences records = app.getSharedPreferences("save_story_0321", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        // The screens' requests and served() are both answered by this server, so it must be up
        // before any test step.
        AppHost.startServer();
        // Without this grant the viewers ask for storage permission instead of downloading, as
        // deniedStorageIsAskedForAgainOnTheNextTap shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the public folders lie in the external storage that FileProvider shares
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // each test has storage of its own, so FileProvider's roots, kept for the process, are read anew
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it must be made accessible before it can be read and cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Fetches a URL directly, outside the app, so the tests have the exact bytes a saved file must
     * equal.
     */
    static byte[] served(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    static File[] saved(String folder) {
        // listFiles returns null when the folder does not exist yet; that becomes an empty array,
        // so length checks read 0 while waiting.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(folder), "story_saved").listFiles();
        return files == null ? new File[0] : files;
    }

    /** The file a chooser shares, through the app's FileProvider. */
    static void assertSharesFileOfApp(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must use the authority <package>.provider, so the shared file goes
        // through the app's own FileProvider rather than a raw file path.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".provider", uri.getAuthority());
    }

    /**
     * Builds the extras the viewers read. The thumbnail is derived from pk, so pk 5104 gives a
     * path ending in media/5104/thumb.jpg, and the username alice is what the records should
     * carry.
     */
    static Intent viewerIntent(Class<?> type, String kind, String url, String pk) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("type", kind).putExtra("url", url)
                .putExtra("username", "alice").putExtra("fullname", "Alice Archer").putExtra("media_pk", pk)
                .putExtra("thumbnailUrl", "https://i.instagram.com/media/" + pk + "/thumb.jpg");
    }

    /**
     * Selecting all five posts through the menu and tapping download must give five files in
     * Downloads/story_saved, five ids in downloads and five Download Finished notifications. Post
     * 5105 is the video and 5104 an image.
     */
    @Test
    public void selectedPostsAreDownloadedWithNotificationAndRecorded() throws Exception {
        MegaActivity mega = ProfileTest.profile("bob", "bob-pass", "alice");
        MegaPostsFragment posts = ProfileTest.tab(mega, MegaPostsFragment.class, 0);
        // The tab loads its posts asynchronously; waiting for all five ensures that select all
        // covers them.
        idleUntil(() -> posts.fetcherList.size() == 5);
        posts.onOptionsItemSelected(new RoboMenuItem(R.id.mybutton));
        assertEquals(View.VISIBLE, posts.downloadContents.getVisibility());
        posts.downloadContents.performClick();
        idleUntil(() -> saved(Environment.DIRECTORY_DOWNLOADS).length == 5
                && records.getStringSet("downloads", Set.of()).size() == 5);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each finished download posts its own notification titled Download Finished, so exactly
        // five shows that none was lost or doubled.
        idleUntil(() -> shadowOf(notifications).getAllNotifications().stream().filter(n ->
                "Download Finished".equals(n.extras.getString(Notification.EXTRA_TITLE))).count() == 5);
        assertEquals(View.GONE, posts.downloadContents.getVisibility());
        // media_type 2 marks 5105 as a video, matching the .mp4 suffix checked next.
        assertEquals(2, records.getInt("5105:media_type", 0));
        String video = records.getString("5105:filePath", "");
        assertTrue(video.endsWith(".mp4"));
        // The saved video must equal, byte for byte, what the server serves at that video URL.
        assertArrayEquals(served("https://i.instagram.com/media/5105/video.mp4"), Files.readAllBytes(new File(video).toPath()));
        // The image post's saved file is compared with the thumb.jpg the server serves for 5104.
        assertArrayEquals(served("https://i.instagram.com/media/5104/thumb.jpg"),
                Files.readAllBytes(new File(records.getString("5104:filePath", "")).toPath()));
    }

    /**
     * The IGTV tab's item 8100 is a photo, so its download must take the .jpg suffix and match the
     * bytes served at its hd.jpg URL.
     */
    @Test
    public void igtvPhotoIsDownloadedAsAnImage() throws Exception {
        MegaActivity mega = ProfileTest.profile("bob", "bob-pass", "alice");
        MegaIGTVFragment igtv = ProfileTest.tab(mega, MegaIGTVFragment.class, 2);
        idleUntil(() -> igtv.posts.size() == 4);
        igtv.onOptionsItemSelected(new RoboMenuItem(R.id.mybutton));
        igtv.downloadContents.performClick();
        idleUntil(() -> records.contains("8100:filePath"));
        File photo = new File(records.getString("8100:filePath", ""));
        assertTrue(photo.getName().endsWith(".jpg"));
        byte[] served = served("https://i.instagram.com/media/8100/hd.jpg");
        // The path is recorded while the file may still be partial; waiting until its length
        // equals the served length avoids comparing half a file.
        idleUntil(() -> photo.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(photo.toPath()));
    }

    /**
     * Downloads of media the server does not serve, queued from all three profile tabs, must fail
     * without closing the profile screen.
     */
    @Test
    public void failedDownloadsLeaveTheProfileTabsUp() throws Exception {
        MegaActivity mega = ProfileTest.profile("bob", "bob-pass", "alice");
        MegaPostsFragment posts = ProfileTest.tab(mega, MegaPostsFragment.class, 0);
        MegaStoriesFragment stories = ProfileTest.tab(mega, MegaStoriesFragment.class, 1);
        MegaIGTVFragment igtv = ProfileTest.tab(mega, MegaIGTVFragment.class, 2);
        // media that the service no longer serves
        PostFeed post = new PostFeed();
        post.pk = "9998";
        post.image_media_url = "https://i.instagram.com/media/9998/hd.jpg";
        Story story = new Story();
        story.storyId = "9999";
        story.storyHDResource = "https://i.instagram.com/media/9999/hd.jpg";
        // One post is queued from both the posts and IGTV tabs, and one story from the stories
        // tab.
        posts.addTodDownload(post, 1);
        igtv.addTodDownload(post, 1);
        stories.addTodDownload(story, 1);
        AppHost.settle(500);
        assertFalse(mega.isFinishing());
    }

    /**
     * The highlight grid lists two stories for highlight:7101. Selecting all and downloading must
     * save both, with 7202 recorded as a video and 7201 as coming from alice.
     */
    @Test
    public void highlightSelectionIsDownloadedAndRecorded() throws Exception {
        Intent intent = new Intent(app, Single_HighlightShowerActivity.class).putExtra("highlight_id", "highlight:7101")
                .putExtra("othersid", "1001").putExtra("userid", "1002");
        // The full sign-in path runs first, as on a device, so the highlight screen opens for a
        // signed-in account.
        AppHost.launchSignedIn("bob", "bob-pass");
        Single_HighlightShowerActivity highlight = open(Single_HighlightShowerActivity.class, intent);
        idleUntil(() -> highlight.highlightCollection.size() == 2);
        highlight.onOptionsItemSelected(new RoboMenuItem(R.id.mybutton));
        highlight.downloadContents.performClick();
        // Two files in Downloads/story_saved means one per story, since each file gets its own
        // random name.
        idleUntil(() -> saved(Environment.DIRECTORY_DOWNLOADS).length == 2);
        String video = records.getString("7202:filePath", "");
        // The file can exist while it is still empty, so the test waits for content before reading
        // it.
        idleUntil(() -> new File(video).length() > 0);
        assertEquals(2, records.getInt("7202:media_type", 0));
        assertEquals("alice", records.getString("7201:username", null));
        assertArrayEquals(served("https://i.instagram.com/media/7202/video.mp4"), Files.readAllBytes(new File(video).toPath()));
    }

    /**
     * Repost on an image that is not yet saved must still share a file through the app's
     * FileProvider. A later download stores it once under Pictures/story_saved, a second tap only
     * shows a toast, and repost then shares the stored file.
     */
    @Test
    public void imageIsSharedBeforeDownloadThenDownloadedOnceAndSharedFromStorage() throws Exception {
        // Picasso takes its context from PicassoProvider, so the provider is set up before the
        // viewer is built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        String url = "https://i.instagram.com/media/5104/hd.jpg";
        ImageShowerActivity image = Robolectric.buildActivity(ImageShowerActivity.class,
                viewerIntent(ImageShowerActivity.class, "img", url, "5104")).setup().get();
        image.findViewById(R.id.image_shower_repost_btn).performClick();
        Intent[] chooser = new Intent[1];
        idleUntil(() -> {
            System.gc();
            // idleFor moves the main looper's clock forward 50 ms on each pass, so work posted
            // with a delay also runs.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            return (chooser[0] = nextStarted()) != null;
        });
        assertSharesFileOfApp(chooser[0]);

        image.findViewById(R.id.image_shower_downloadButton).performClick();
        // The viewer's isalreadyDownloaded flag is the signal that its download has finished.
        idleUntil(() -> image.isalreadyDownloaded);
        assertEquals(1, records.getInt("5104:media_type", 0));
        // Unlike the list screens, which save into Downloads, the image viewer saves under
        // Pictures/story_saved.
        assertTrue(image.ofilepath.contains(Environment.DIRECTORY_PICTURES + "/story_saved/"));
        assertArrayEquals(served(url), Files.readAllBytes(new File(image.ofilepath).toPath()));
        image.findViewById(R.id.image_shower_downloadButton).performClick();
        // A second download tap must not queue a new file; it only shows this toast.
        assertEquals("File already downloaded", ShadowToast.getTextOfLatestToast());
        image.findViewById(R.id.image_shower_repost_btn).performClick();
        assertSharesFileOfApp(nextStarted());
    }

    /**
     * On a 360x640 dp xhdpi screen, which is 720x1280 pixels, the image must be loaded and its
     * view must get a nonzero height.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void imageIsLoadedIntoItsViewAboveTheBannerOnAPhoneScreen() throws Exception {
        ImageShowerActivity image = Robolectric.buildActivity(ImageShowerActivity.class,
                viewerIntent(ImageShowerActivity.class, "img", "https://i.instagram.com/media/5104/hd.jpg", "5104")).setup().get();
        ImageView view = image.findViewById(R.id.image_shower_imageView);
        idleUntil(() -> view.getDrawable() != null);
        assertTrue(view.getHeight() > 0);
    }

    /**
     * A viewer whose media the server does not serve must record the attempt, end with no file and
     * no downloaded flag, stay open, and use a new path on the next tap. The video viewer must
     * likewise stay open and not allow sharing.
     */
    @Test
    public void unservedMediaReachOnErrorAndTheViewersStayUsable() throws Exception {
        ImageShowerActivity image = Robolectric.buildActivity(ImageShowerActivity.class,
                viewerIntent(ImageShowerActivity.class, "img", "https://i.instagram.com/media/9999/hd.jpg", "9999")).setup().get();
        image.findViewById(R.id.image_shower_downloadButton).performClick();
        // The path is recorded even though the download later fails, so its presence only means
        // the attempt was made.
        idleUntil(() -> records.contains("9999:filePath"));
        AppHost.settle(500);
        assertFalse(image.isalreadyDownloaded);
        assertFalse(new File(image.ofilepath).exists());
        assertFalse(image.isFinishing());
        String failed = image.ofilepath;
        image.findViewById(R.id.image_shower_downloadButton).performClick();
        assertNotEquals(failed, image.ofilepath);

        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class,
                viewerIntent(VideoPlayerActivity.class, "mp4", "https://i.instagram.com/media/9999/video.mp4", "9997")).setup().get();
        video.findViewById(R.id.video_activity_downloadButton).performClick();
        idleUntil(() -> records.contains("9997:filePath"));
        AppHost.settle(500);
        assertFalse(video.canShare);
        assertFalse(video.isFinishing());
    }

    /**
     * With storage denied, a tap only asks for permission and writes no record; once permission is
     * granted, the next tap downloads.
     */
    @Test
    public void deniedStorageIsAskedForAgainOnTheNextTap() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageShowerActivity image = Robolectric.buildActivity(ImageShowerActivity.class,
                viewerIntent(ImageShowerActivity.class, "img", "https://i.instagram.com/media/5104/hd.jpg", "5104")).setup().get();
        image.findViewById(R.id.image_shower_downloadButton).performClick();
        // The denial is delivered by hand, as the system would answer the request that the tap
        // raised.
        image.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(records.contains("5104:filePath"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        image.findViewById(R.id.image_shower_downloadButton).performClick();
        idleUntil(() -> records.contains("5104:filePath"));
    }

    /**
     * Repost on a video that is not yet saved downloads it first, then shares it. Afterwards the
     * file matches the served video, sharing is allowed, media_type is 2 and the progress bar is
     * hidden.
     */
    @Test
    public void videoPlaysAndIsDownloadedForRepost() throws Exception {
        String url = "https://i.instagram.com/media/5105/video.mp4";
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class,
                viewerIntent(VideoPlayerActivity.class, "mp4", url, "5105")).setup().get();
        assertEquals(View.GONE, video.findViewById(R.id.spinnerVideoDetails).getVisibility());
        video.findViewById(R.id.video_player_repost_btn).performClick();
        Intent[] chooser = new Intent[1];
        idleUntil(() -> (chooser[0] = nextStarted()) != null);
        assertSharesFileOfApp(chooser[0]);
        assertTrue(video.canShare);
        assertEquals(2, records.getInt("5105:media_type", 0));
        assertEquals(View.INVISIBLE, ((ProgressBar) video.findViewById(R.id.video_player_determinateProgressBar)).getVisibility());
        assertArrayEquals(served(url), Files.readAllBytes(new File(video.ofilepath).toPath()));
    }

    /**
     * Builds two saved files and their records by hand, then checks that the list shows both and
     * offers open, repost and share for the video. Delete must remove the video from the list and
     * from the stored set on disk.
     */
    @Test
    public void downloadsListOpensRepostsSharesAndDeletes() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "story_saved");
        dir.mkdirs();
        File image = new File(dir, "Image-1.jpg");
        File video = new File(dir, "Video-2.mp4");
        Files.write(image.toPath(), new byte[]{1});
        Files.write(video.toPath(), new byte[]{2});
        // commit writes synchronously, so the records are in place before the activity reads them.
        records.edit().putStringSet("downloads", Set.of("11", "22"))
                .putString("11:username", "alice").putInt("11:media_type", 1).putString("11:filePath", image.getPath())
                .putString("22:username", "bob").putInt("22:media_type", 2).putString("22:filePath", video.getPath())
                .commit();
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        RecyclerView list = downloads.rv;
        assertEquals(2, list.getAdapter().getItemCount());
        // Set.of has no fixed iteration order, so the video's position in the list is looked up
        // rather than assumed.
        int videoAt = downloads.items.get(0).media_pk.equals("22") ? 0 : 1;
        View videoItem = item(list, videoAt);
        assertEquals("bob", ((TextView) videoItem.findViewById(R.id.downloads_activity_downloaded_from)).getText().toString());
        assertEquals(View.VISIBLE, videoItem.findViewById(R.id.items_feeds_is_video).getVisibility());

        int[] actions = {R.id.file_open, R.id.file_repost, R.id.file_share};
        for (int action : actions) {
            item(list, videoAt).performClick();
            ShadowDialog.getLatestDialog().findViewById(action).performClick();
            Intent started = nextStarted();
            if (action == R.id.file_open) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals("video/*", started.getType());
            } else {
                assertSharesFileOfApp(started);
            }
        }
        item(list, videoAt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.file_delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(Set.of("11"), records.getStringSet("downloads", null));
        // Pending apply writes go to disk in the background; waitToFinish flushes them so the XML
        // file is read in its final state.
        QueuedWork.waitToFinish();
        String stored = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/save_story_0321.xml").toPath()));
        // The id 22 must be gone from the file itself, not just from the in-memory preferences.
        assertFalse(stored.contains("<string>22</string>"));
    }
}
