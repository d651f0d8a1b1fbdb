/*
 * Shows the stories of one highlight in a three-column grid. onCreate loads the viewer's saved
 * cookies and asks for the highlight's reel; SingleHighlightsStoryResponse fills
 * highlightCollection and calls updateResults. Items checked in the grid, or all of them through
 * the menu, are collected in downloadableMedia; the download button enqueues one Fetch request
 * per item into Downloads/story_saved and records each in the save_story_0321 preferences.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters.GridIconsSingleHighlightsShowerRecyclerViewAdapter;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.EnqueueErrorLogger;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.EnqueuedLogger;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.HeaderAdderInterceptor;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.SingleHighlightsCookieJar;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.SingleHighlightsStoryResponse;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.Story;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Each screen instance owns its own lists and Fetch downloader; the adapter and the response
 * callback share highlightCollection and downloadableMedia through these public fields.
 */
public class Single_HighlightShowerActivity extends AppCompatActivity implements View.OnClickListener {
    public String userid, otherid, highlight_id;
    public List<Cookie> cookies;
    public List<Story> highlightCollection;
    public Set<Story> downloadableMedia;
    public ImageView downloadContents;
    public GridIconsSingleHighlightsShowerRecyclerViewAdapter adapter;
    public Fetch fetch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_igtvshower);
        // Missing extras stay null, and string concatenation then turns a null userid into the
        // preferences name COOKIES_PREFnull and a null highlight_id into user_ids=null in the
        // request URL.
        userid = getIntent().getStringExtra("userid");
        otherid = getIntent().getStringExtra("othersid");
        highlight_id = getIntent().getStringExtra("highlight_id");
        // The lists are created before the adapter, which is handed this same highlightCollection
        // list, so items the response adds later show up once updateResults notifies it.
        cookies = new ArrayList<>();
        highlightCollection = new ArrayList<>();
        downloadableMedia = new HashSet<>();
        downloadContents = findViewById(R.id.selected_files_download);
        downloadContents.setOnClickListener(this);
        adapter = new GridIconsSingleHighlightsShowerRecyclerViewAdapter(highlightCollection, this, true);
        RecyclerView rv = findViewById(R.id.igtv_recyclerview);
        rv.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        rv.setAdapter(adapter);
        // At most three downloads run at once: selecting five stories starts three and queues two
        // until one finishes.
        fetch = Fetch.Impl.getInstance(new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(3)
                .build());
        // Cookies are loaded before the request because requestHighlight hands this activity to
        // its cookie jar.
        initializeCookies();
        requestHighlight();
    }

    /**
     * Rebuilds cookies from the account's preferences, where count says how many entries exist,
     * stored as 0-pref, 1-pref and so on. A missing entry is skipped, so count 3 with only 0-pref
     * and 2-pref saved yields two cookies.
     */
    public void initializeCookies() {
        SharedPreferences cookies_pref = getSharedPreferences("COOKIES_PREF" + userid, MODE_PRIVATE);
        for (int i = 0; i < cookies_pref.getInt("count", 0); i++) {
            String s = cookies_pref.getString(i + "-pref", null);
            try {
                // Each cookie string is parsed against the API host's root URL, which supplies its
                // default domain and path.
                if (s != null) cookies.add(Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), s));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    public void requestHighlight() {
        // A new client is built for each request, with the shared header interceptor and a cookie
        // jar bound to this activity.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderAdderInterceptor())
                .cookieJar(new SingleHighlightsCookieJar(this))
                .build();
        // enqueue runs asynchronously, so onCreate returns before the answer arrives;
        // SingleHighlightsStoryResponse receives it together with the profile and highlight ids.
        client.newCall(new okhttp3.Request.Builder().url("https://i.instagram.com/api/v1/feed/reels_media/?user_ids=" + highlight_id).build())
                .enqueue(new SingleHighlightsStoryResponse(this, otherid, highlight_id));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases this screen's downloader; the downloads already queued still finish.
        fetch.close();
    }

    /**
     * Called after the response fills highlightCollection; redraws the whole grid.
     */
    public void updateResults() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mymenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The single menu button toggles between selecting and clearing every grid item, and its
        // title is flipped to name the next action.
        if (item.getItemId() == R.id.mybutton) {
            if (adapter.isSelectedAll) {
                adapter.unselectall();
                item.setTitle("SELECT ALL");
            } else {
                adapter.selectAll();
                item.setTitle("UNSELECT ALL");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.selected_files_download) {
            downloadSelectedFiles();
        }
    }

    // One request per selected story, a video to .mp4 and an image to .jpg, each recorded under
    // its story id as the other download screens record theirs.
    public void downloadSelectedFiles() {
        // The stored set is copied because the instance that getStringSet returns must not be
        // modified.
        SharedPreferences pref = getSharedPreferences("save_story_0321", MODE_PRIVATE);
        Set<String> downloads = new HashSet<>(pref.getStringSet("downloads", new HashSet<String>()));
        SharedPreferences.Editor editor = pref.edit();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "story_saved");
        dir.mkdirs();
        for (Story s : downloadableMedia) {
            // A random UUID names each file, so downloading the same story twice writes two files,
            // and its record keeps only the newer path.
            String filePath = new File(dir, "File-" + UUID.randomUUID() + (s.isVideo ? ".mp4" : ".jpg")).getPath();
            Request request = new Request(s.isVideo ? s.storyHDvideoResource : s.storyHDResource, filePath);
            request.setPriority(Priority.HIGH);
            request.setNetworkType(NetworkType.ALL);
            fetch.enqueue(request, EnqueuedLogger.INSTANCE, EnqueueErrorLogger.INSTANCE);
            // Records are keyed by story id, so story 7202 gets 7202:username, 7202:fullname,
            // 7202:thumb_media_url, 7202:media_type and 7202:filePath.
            downloads.add(s.storyId);
            editor.putString(s.storyId + ":username", s.username);
            editor.putString(s.storyId + ":fullname", s.fullname);
            editor.putString(s.storyId + ":thumb_media_url", s.storyThumbnailResource);
            // media_type is 2 for a video and 1 for an image, matching the suffix chosen above.
            editor.putInt(s.storyId + ":media_type", s.isVideo ? 2 : 1);
            editor.putString(s.storyId + ":filePath", filePath);
        }
        // All records are written in one asynchronous apply after the loop; with nothing selected,
        // it stores the unchanged set.
        editor.putStringSet("downloads", downloads).apply();
        // The button is hidden as soon as the requests are enqueued, before any download finishes
        // or fails.
        downloadContents.setVisibility(View.GONE);
    }
}
