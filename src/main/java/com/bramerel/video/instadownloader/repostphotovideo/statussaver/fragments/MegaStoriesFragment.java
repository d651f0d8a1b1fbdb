/*
 * Shows one account's current stories in a three-column grid and downloads the ones the user
 * picks. onCreate builds the shared lists, a Fetch client that runs at most three downloads at
 * once, and the adapter. onCreateView lays out the grid and calls requestStories, which hands the
 * HTTP response to StoryFragmentInfoResponse along with this fragment. The download button walks
 * downloadableStories, enqueues one Fetch request per story into Downloads/story_saved and records
 * each as a Download. AddToDownloadsAsyncTask then writes those records to the save_story_0321
 * preferences. Fetch progress and completion reach a notification only when builder is set.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters.GridIconsHighlightsRecyclerViewAdapter;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters.GridIconsStoryRecyclerViewAdapter;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.FragmentToActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.Download;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.HighlightsFragmentCookieJar;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.HighlightsStory;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.HighlightsStoryResponse;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.Story;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.StoryFragmentCookieJar;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.StoryFragmentInfoResponse;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Registered in onCreate as a listener on its own Fetch instance, so the FetchListener methods
 * below run for every download that instance reports.
 */
public class MegaStoriesFragment extends Fragment implements View.OnClickListener, FragmentToActivity,FetchListener {
    /**
     * Bundle keys shared by newInstance and onCreate; renaming one side breaks the lookup.
     */
    private static final String ARG_PARAM1 = "userid";
    private static final String ARG_PARAM2 = "otherid";
    public Activity act;
    /**
     * Set by loadData when no stories came back, and read by onCreateOptionsMenu to leave out the
     * select-all menu.
     */
    public boolean isEmpty;
    public String userid;
    public String otherid;

    public SharedPreferences cookies_pref;

    /**
     * Filled by initializeCookies from this user's cookie preferences. Each call appends to what
     * is already in the list.
     */
    public List<Cookie> cookies;
    public GridIconsStoryRecyclerViewAdapter adapter;
    public GridIconsHighlightsRecyclerViewAdapter highlightsAdapter;
    public List<Request> allRequests;
    public List<Story> stories;
    public List<HighlightsStory> highlightsStories;
    public RecyclerView stories_rv, highlights_rv;
    /**
     * Read by downloadSelectedFiles, which makes one Fetch request for each element.
     */
    public Set<Story> downloadableStories;
    /**
     * Grows with every story passed to addToTbeDownloadedList. The whole list goes to
     * AddToDownloadsAsyncTask each time downloads are saved.
     */
    public List<Download> tobeDownloaded;
    public ImageView download_btn;
    public TextView no_media_found;
    public Fetch fetch;
    /**
     * While builder is null, onProgress and onCompleted skip notifications entirely.
     */
    public Notification.Builder builder;
    public NotificationManagerCompat nmc;
    private OnFragmentInteractionListener mListener;
    public static final String NOTIFICATION_CHANNEL_ID = "001";
    public static final String NOTIFICATION_CHANNEL = "channel01";

    public MegaStoriesFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both ids in the argument bundle so Android can restore them when it recreates the
     * fragment.
     */
    public static MegaStoriesFragment newInstance(String userid, String otherid) {
        MegaStoriesFragment fragment = new MegaStoriesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, userid);
        args.putString(ARG_PARAM2, otherid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initializeCookies, onCreateView and the async task all use act, so it must be captured
        // before the calls below.
        act = getActivity();
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            userid = getArguments().getString(ARG_PARAM1);
            otherid = getArguments().getString(ARG_PARAM2);
            cookies = new ArrayList<>();
            downloadableStories  = new HashSet<>();
            allRequests = new ArrayList<>();
            stories = new ArrayList<>();
            highlightsStories = new ArrayList<>();
            tobeDownloaded = new ArrayList<>();
            // Caps parallel transfers at three. Any further requests wait in Fetch's queue.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(act)
                    .setDownloadConcurrentLimit(3)
                    .build();
            fetch = Fetch.Impl.getInstance(fetchConfiguration);
            fetch.addListener(this);
            initializeCookies();
            // The adapter starts with the same list object as stories. loadData later swaps both
            // to a reversed copy.
            adapter = new GridIconsStoryRecyclerViewAdapter(stories,this,true);
            highlightsAdapter = new GridIconsHighlightsRecyclerViewAdapter(highlightsStories,this,false);
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu,  MenuInflater inflater) {
        // Runs again after loadData calls invalidateOptionsMenu, so an empty result removes the
        // menu.
        if(!isEmpty){
        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.mymenu,menu);}
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        int id=item.getItemId();
        // Toggles the adapter's selection. The title then names the opposite action, for example
        // "UNSELECT ALL" after selecting everything.
        if(id==R.id.mybutton){
            if(adapter.isSelectedAll)
            {adapter.unselectall();item.setTitle("SELECT ALL");}else {adapter.selectAll();item.setTitle("UNSELECT ALL");}
        }
        else if(id == android.R.id.home){
            act.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.selected_files_download){
            downloadSelectedFiles();

        }
    }

    @Override
    public void makeSelectAll() {

    }

    @Override
    public void makeUnselectAll() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mega_stories, container, false);
        stories_rv = rootView.findViewById(R.id.vertical_story_shower);
        stories_rv.setLayoutManager(new GridLayoutManager(act,3,RecyclerView.VERTICAL,false));
        stories_rv.setAdapter(adapter);
        download_btn = rootView.findViewById(R.id.selected_files_download);
        download_btn.setOnClickListener(this);
        no_media_found = rootView.findViewById(R.id.no_media_found);
        // The request starts only after no_media_found and the grid are bound, because the
        // response path may call loadData, which uses them.
        requestStories();
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    public void initializeCookies(){
        // Each user gets a separate preferences file. "count" holds how many cookies are saved,
        // under keys "0-pref", "1-pref" and so on. For example, a count of 2 reads "0-pref" and
        // "1-pref".
        cookies_pref = act.getSharedPreferences("COOKIES_PREF"+userid, Context.MODE_PRIVATE);
        // A missing "count" comes back as -1, which means no cookies were ever saved, so the list
        // stays unchanged.
        if(cookies_pref.getInt("count",-1) != -1){
            System.out.println("reachable code ");
            int count = cookies_pref.getInt("count",-1);
            for(int i = 0; i < count; i++ ){
                String cookie = cookies_pref.getString(i+"-pref",null);
                if(cookie != null){ try {
                    System.out.println("cookie loaded: "+i+"-pref");
                    // Each raw cookie string is parsed against the fixed API host, so a cookie
                    // without its own domain gets that host.
                    cookies.add(Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")),cookie));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                }
                else{
                    System.out.println("There is no cookie named as "+i+"-pref");
                }
            }
        }
    }

    public void loadData(){
        // With no stories, this shows the empty message and rebuilds the menu without select-all.
        // It still falls through and hands the adapter an empty list.
        if(stories.isEmpty()) {
            no_media_found.setVisibility(View.VISIBLE);
            isEmpty = true;
            act.invalidateOptionsMenu();
        }
        // Reverses the order. For example, [a, b, c] becomes [c, b, a]. Both stories and
        // adapter.items then point to the new list before the grid refreshes.
        List<Story> temp = new ArrayList<>();
        for(int i = stories.size()-1; i>=0;i--){
            temp.add(stories.get(i));
        }
        stories = temp;
        adapter.items = temp;
        adapter.notifyDataSetChanged();
    }
    public void showHighlights(){
        // The highlights row becomes visible only when at least one highlight was loaded.
        if(!highlightsStories.isEmpty()){
            highlights_rv.setVisibility(View.VISIBLE);
            highlightsAdapter.notifyDataSetChanged();
        }
    }
    public void requestStories(){
        // The story feed URL is built from otherid, the account being viewed. userid only picks
        // which cookies to send.
        String url = "https://i.instagram.com/api/v1/feed/user/"+otherid+"/reel_media/";
        // Reloads the saved cookies into cookies before building a client whose cookie jar
        // receives this fragment.
        initializeCookies();
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new StoryFragmentCookieJar(this)).build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .header("User-Agent", "Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US")
                .header("Connection","close")
                .header("language","en")
                .header("Accept","*/*")
                .header("X-IG-Capabilities", "3QI=")
                .header("Content-type","application/x-www-form-urlencoded; charset=UTF-8")
                .build();
        // enqueue returns immediately. StoryFragmentInfoResponse gets the result on an OkHttp
        // worker thread, not on the UI thread.
        client.newCall(request).enqueue(new StoryFragmentInfoResponse(this));
    }
    public void requestHighlights(){
        // Same request shape as requestStories, but for the highlights tray. Its result goes to
        // HighlightsStoryResponse.
        String url = "https://i.instagram.com/api/v1/highlights/"+otherid+"/highlights_tray/";
        initializeCookies();
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new HighlightsFragmentCookieJar(this)).build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .header("User-Agent", "Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US")
                .header("Connection","close")
                .header("language","en")
                .header("Accept","*/*")
                .header("X-IG-Capabilities", "3QI=")
                .header("Content-type","application/x-www-form-urlencoded; charset=UTF-8")
                .build();
        client.newCall(request).enqueue(new HighlightsStoryResponse(this));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases this screen's downloader; the downloads already queued still finish.
        fetch.close();
    }

    @Override
    public void onWaitingNetwork(com.tonyodev.fetch2.Download download) {

    }

    @Override
    public void onQueued(com.tonyodev.fetch2.Download download, boolean waitingOnNetwork) {

    }

    @Override
    public void onAdded(com.tonyodev.fetch2.Download download) {
        System.out.println("request was successfully addedd ");
    }

    @Override
    public void onCancelled(com.tonyodev.fetch2.Download download) {
        System.out.println("request was successfully cancelled ");
    }

    @Override
    public void onCompleted(com.tonyodev.fetch2.Download download) {
        System.out.println("request was successfully completed ");
        if(builder !=null){
            // Download finished notification
            builder.setContentTitle("Download Finished");
            // Passing max 0, progress 0 and determinate removes the progress bar. Reusing the
            // download id replaces that download's progress notification.
            builder.setProgress(0, 0, false);
            nmc.notify(download.getId(), builder.build());
        }

    }

    @Override
    public void onDeleted(com.tonyodev.fetch2.Download download) {
        System.out.println("request was deleted");
    }

    @Override
    public void onDownloadBlockUpdated(com.tonyodev.fetch2.Download download, DownloadBlock downloadBlock, int totalBlocks) {

    }

    @Override
    public void onError(com.tonyodev.fetch2.Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
        System.out.println("there was an error "+error);
    }

    @Override
    public void onPaused(com.tonyodev.fetch2.Download download) {
        System.out.println("the request was paused ");
    }

    @Override
    public void onProgress(com.tonyodev.fetch2.Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        // Fetch reports progress as a percentage, so the bar is sized 0–100. The download id keys
        // one notification per download.
        if(builder !=null){ builder.setProgress(100,download.getProgress(),false);
            nmc.notify(download.getId(),builder.build());}
    }

    @Override
    public void onRemoved(com.tonyodev.fetch2.Download download) {

    }

    @Override
    public void onResumed(com.tonyodev.fetch2.Download download) {
    }

    @Override
    public void onStarted(com.tonyodev.fetch2.Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
        System.out.println("the request download has been started ");
    }

    public void downloadSelectedFiles(){
        // Videos use type 0, which saves as .mp4 and downloads storyHDvideoResource. Images use
        // type 1, which saves as .jpg and downloads storyHDResource.
        for(Story story: downloadableStories){
            if(story.isVideo)
            {
                //VIDEO CASE AND IS THE URL IS STORED IN THE storyHDVideoRESOURCE
                allRequests.add(addTodDownload(story,0));
            }
            else
            {
                //IMAGE CASE AND IS THE URL IS STORED IN THE storyHDRESOURCE
                allRequests.add(addTodDownload(story, 1));
            }
        }
        // Runs only after every selected story has been enqueued and recorded, so one background
        // write saves all of them.
        addToDownloadsList();
    }
    /**
     * Picks a local path, records the story's metadata for the downloads list, then enqueues a
     * high-priority Fetch request for the HD URL. It returns that request so the caller can keep
     * it in allRequests.
     */
    public Request addTodDownload(Story story, int type){
        // prepate the file path 
        String filePath = prepareFilePath(type);
        // cretate a new download object to be at the end inserted to shared preference 
        addToTbeDownloadedList(story,filePath);
        // prepare the network request
        final Request request = new Request(story.isVideo?story.storyHDvideoResource:story.storyHDResource, filePath);
        request.setPriority(Priority.HIGH);
        // NetworkType.ALL lets Fetch download over any connection, including metered mobile data.
        request.setNetworkType(NetworkType.ALL);
        // Both callbacks are empty. Success, failure and progress reach this fragment only through
        // the FetchListener methods.
        fetch.enqueue(request, new Func<Request>() {
            @Override
            public void call(Request request) {

            }
        }, new Func<com.tonyodev.fetch2.Error>() {
            @Override
            public void call(com.tonyodev.fetch2.Error error) {

            }
        });
        return request;
    }
    public String prepareFilePath(int type){
        // Only type 0 gives .mp4. Every other value gives .jpg.
        String extension = type == 0?".mp4":".jpg";
        String parentDir_path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).toString();
        File file = new File (parentDir_path+"/story_saved");
        // Creates Download/story_saved if it is missing. The result is not checked before the path
        // is returned.
        file.mkdirs();
        // The name is "File-" plus a random UUID plus the extension, so no two downloads share a
        // file. For example, an image becomes .../Download/story_saved/File-<uuid>.jpg.
        String filename = "File-"+(UUID.randomUUID())+extension;
        String path = file.getPath()+"/"+filename;
        System.out.println(path);
        return path;
    }
    public void checkPermissions() {
        // Storage is requested at runtime only on API 23 and later. Older versions grant it at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && act.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 123 is what onRequestPermissionsResult matches on.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    123); }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {case 123:{
            for(int i = 0; i < grantResults.length; i++){
                // The method returns at the first entry that is a granted write permission. Every
                // entry before that one calls act.finish(). For example, [WRITE granted, READ
                // denied] returns at index 0, while [WRITE denied, READ granted] calls finish at
                // index 0 and then again at index 1.
                if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    return;
                }else{ act.finish();
                }}}
        }
    }
    public void addToTbeDownloadedList(Story story, String media_localPath){
        Download download = new Download();
        download.media_localPath = media_localPath;
        download.downloadedFrom = story.userId;
        // mediaType 2 marks a video and 1 marks an image. media_pk becomes the preferences key
        // prefix when the list is saved.
        download.mediaType = story.isVideo? 2:1;
        download.image_media_url = story.storyThumbnailResource;
        download.username = story.username;
        download.fullname = story.fullname;
        download.media_pk = story.storyId;
        tobeDownloaded.add(download);
    }
    public void addToDownloadsList(){
        // Hands over a copy of tobeDownloaded, which the UI thread keeps appending to, and writes
        // it off the main thread.
        AddToDownloadsAsyncTask asyncTask = new AddToDownloadsAsyncTask(new ArrayList<>(tobeDownloaded));
        asyncTask.execute();

    }
    private class AddToDownloadsAsyncTask extends AsyncTask<Void,Void,Void> {
        public List<Download> list;
        public AddToDownloadsAsyncTask(List<Download> list){
            this.list = list;
        }
        @Override
        public Void doInBackground(Void... voids) {
            // "downloads" holds the set of saved media_pk values. Each item's fields go under
            // "<pk>:<field>" keys. For example, pk "123" gets "123:filePath" and "123:media_type".
            SharedPreferences mainpref = act.getSharedPreferences("save_story_0321", Context.MODE_PRIVATE);
            Set<String> mediaIds = new HashSet<>();
            Set<String> previous = mainpref.getStringSet("downloads", null);
            // When nothing has been saved yet, a fresh set is built from this batch alone.
            if (previous == null) {
                for (int i = 0; i < list.size(); i++) {
                    mediaIds.add(list.get(i).media_pk);
                }
                SharedPreferences.Editor editor = mainpref.edit();
                editor.putStringSet("downloads", mediaIds);
                for (int i = 0; i < list.size(); i++) {
                    Download download = list.get(i);
                    String key = download.media_pk;
                    editor.putString(key + ":username", download.username);
                    editor.putString(key + ":fullname", download.fullname);
                    editor.putString(key + ":thumb_media_url", download.image_media_url);
                    editor.putInt(key + ":media_type", download.mediaType);
                    editor.putString(key + ":filePath", download.media_localPath);
                }
                // apply() commits to memory right away and writes to disk asynchronously.
                editor.apply();
            } else {
                // the stored set must not be modified in place, or the change is not persisted
                previous = new HashSet<>(previous);
                // Ids that are already present stay single in the set. Their per-item fields are
                // rewritten with the new values.
                for (int i = 0; i < list.size(); i++) {
                    previous.add(list.get(i).media_pk);
                }
                SharedPreferences.Editor editor = mainpref.edit();
                editor.putStringSet("downloads", previous);
                for (int i = 0; i < list.size(); i++) {
                    Download download = list.get(i);
                    String key = download.media_pk;
                    editor.putString(key + ":username", download.username);
                    editor.putString(key + ":fullname", download.fullname);
                    editor.putString(key + ":thumb_media_url", download.image_media_url);
                    editor.putInt(key + ":media_type", download.mediaType);
                    editor.putString(key + ":filePath", download.media_localPath);
                }
                editor.apply();
            }

            return null;
        }
    }
    /**
     * Callback type for onButtonPressed. In the shown code mListener is only ever cleared and
     * never assigned.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
