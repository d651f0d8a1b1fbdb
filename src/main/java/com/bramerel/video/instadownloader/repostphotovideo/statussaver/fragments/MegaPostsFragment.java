/*
 * Shows another account's feed posts in a three-column grid, lets the user pick posts and
 * downloads the picked media to shared storage, with a notification tracking each download.
 * onCreate reads both ids, builds the lists, the adapter and a Fetch download manager, restores
 * stored cookies and fires the first feed request. Each feed reply is handled by
 * FeedsInfoResponse, which calls back into HasMoreData with the next-page cursor; that method
 * appends the new posts to the grid and, while a cursor is present, requests the next page.
 * downloadSelectedFiles enqueues one Fetch request per picked post and records its metadata, and
 * an AsyncTask then stores that metadata in shared preferences. Fetch listener callbacks share a
 * single notification builder to show progress and completion.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters.GridIconsFeedsRecyclerViewAdapter;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.FragmentToActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.Download;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.EndlessRecyclerViewScrollListener;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.FeedsInfoCookieJar;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.FeedsInfoResponse;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.PostFeed;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

public class MegaPostsFragment extends Fragment implements FetchListener, View.OnClickListener, FragmentToActivity {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "userid";
    private static final String ARG_PARAM2 = "otherid";
    public String userid;
    public Handler mHandler;
    public String otherid;
    /**
     * Metadata records added by addToTbeDownloadedList, one per enqueued file. The whole list is
     * handed to AddToDownloadsAsyncTask, and this class never clears it.
     */
    public List<Download> tobeDownloaded;
    public Activity act;
    public NotificationManagerCompat nmc;
    /**
     * One builder shared by every download. showNotification replaces it each time a download is
     * added, and onProgress and onCompleted update whichever builder is current, posting it under
     * the id of the download that fired.
     */
    public Notification.Builder builder;
    public boolean canRequestMore = true;
    /**
     * Posts picked for download; being a HashSet, a post equal to one already held is kept only
     * once. downloadSelectedFiles walks it.
     */
    public Set<PostFeed> downloadablePosts;
    public EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Cookies parsed by initializeCookies from the per-account preference file.
     */
    public List<Cookie> cookies;
    public SharedPreferences cookies_pref;
    public RecyclerView posts_rv;
    public GridIconsFeedsRecyclerViewAdapter adapter;
    /**
     * Every post received so far. fetcherList below holds only the ones already handed to the
     * adapter, and loadMorePosts copies the gap between the two.
     */
    public List<PostFeed> posts;
    public ImageView downloadContents;
    public ContentLoadingProgressBar pb;
    public TextView no_media_found;
    /**
     * Set by HasMoreData when no posts came back; onCreateOptionsMenu then leaves the menu out.
     */
    public boolean isEmpty = false;
    public List<PostFeed> fetcherList;
    public Fetch fetch;
    public List<Request> allRequests;
    public int lastIndex = 0;

    /**
     * Both ids travel in the arguments Bundle, so they are still there when the system recreates
     * the fragment; onCreate reads them back.
     */
    public static MegaPostsFragment newInstance(String userid,String otherid) {
        MegaPostsFragment fragment = new MegaPostsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, userid);
        args.putString(ARG_PARAM2,otherid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        mHandler = new Handler();
        setHasOptionsMenu(true);

        // All state is created inside this check. A fragment built without arguments gets no
        // lists, adapter or Fetch instance, and no feed request is made.
        if (getArguments() != null) {
            downloadablePosts = new HashSet<PostFeed>();
            allRequests = new ArrayList<>();
            tobeDownloaded = new ArrayList<>();
            userid = getArguments().getString(ARG_PARAM1);
            otherid = getArguments().getString(ARG_PARAM2);
            cookies= new ArrayList<Cookie>();
            posts = new ArrayList<>();
            // An ObservableArrayList, so the callback registered by addObservalbleList fires on
            // every add. It has to be registered before the adapter is built on this list.
            fetcherList = new ObservableArrayList<PostFeed>();
            addObservalbleList();
            adapter = new GridIconsFeedsRecyclerViewAdapter(this, fetcherList);

            // At most three files transfer at once; further requests wait in Fetch's queue.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(act)
                    .setDownloadConcurrentLimit(3)
                    .build();
            fetch = Fetch.Impl.getInstance(fetchConfiguration);
            // Registers this fragment for every Fetch event; onAdded, onProgress and onCompleted
            // drive the notifications.
            fetch.addListener(this);
            // Cookies are restored before requestPosts, because that method builds its cookie jar
            // from this fragment.
            initializeCookies();
            requestPosts();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // After HasMoreData finds no posts it sets isEmpty and invalidates the menu, so this
        // re-run inflates no select-all item.
        if(!isEmpty) {
            super.onCreateOptionsMenu(menu,inflater);
            inflater.inflate(R.menu.mymenu, menu);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id ==  R.id.mybutton) {
            // Toggles the selection, and the title switches to name the action the next tap will
            // take.
            if(adapter.isSelectedAll) {
                adapter.unselectall();
                item.setTitle("SELECT ALL");
            }
            //if it's not selected all then select all and change the title to unselect all
            else {
                adapter.selectAll();
                item.setTitle("UNSELECT ALL");
            }
        }
        //if user pressed back button
        else if (id == android.R.id.home) {
            act.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_mega_posts,container,false);
        posts_rv = view.findViewById(R.id.feeds_recycler_view);
        // Three columns, scrolling vertically. The same manager is passed to the scroll listener
        // below.
        GridLayoutManager layoutManager = new GridLayoutManager(act, 3, GridLayoutManager.VERTICAL, false);
        posts_rv.setLayoutManager(layoutManager);
        posts_rv.setAdapter(adapter);


        downloadContents = view.findViewById(R.id.selected_files_download);
        downloadContents.setOnClickListener(this);

        no_media_found = view.findViewById(R.id.no_media_found);
        pb = view.findViewById(R.id.feeds_fragment_content_loading);
        pb.hide();

        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

            }
        };
        posts_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once nothing more lies below. This only flashes
                // the progress bar for a second; further pages are requested by HasMoreData, not
                // from here.
                if (!recyclerView.canScrollVertically(1)) {
                    // reached the bottom, briefly show the progress bar
                    showContentLoadingProgressBar();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag, drops the handler together with the fragment and releases the
        // downloader; the downloads already queued still finish.
        canRequestMore = false;
        mHandler=null;
        fetch.close();
        System.out.println("post fragment destroyed");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.selected_files_download:
                // add selected items to the downloads list
                downloadSelectedFiles();
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void initializeCookies(){
        // The file name ends with userid, so each account keeps its own cookies. The layout is
        // "count" holding N, then strings under "0-pref" through "N-1-pref". For example, count 3
        // reads 0-pref, 1-pref and 2-pref, and a slot that is missing is only logged.
        cookies_pref = act.getSharedPreferences("COOKIES_PREF"+userid, Context.MODE_PRIVATE);
        // The -1 default means no cookies were ever saved; cookies then stays empty.
        if(cookies_pref.getInt("count", -1)!=-1) {
            System.out.println("reachable code ");
            int count = cookies_pref.getInt("count", -1);
            for (int i = 0; i <count ; i++) {
                String cookie = cookies_pref.getString(i + "-pref", null);
                if (cookie != null) {
                    try {
                        System.out.println("cookie " + i + "-pref");
                        // Each stored string is parsed against the API host URL, so a cookie
                        // without its own domain or path takes them from that host.
                        cookies.add(Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookie));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                } else {
                    System.out.println("There is no cookie named as " + i + "-pref");
                }
            }
        }
    }


    @Override
    public void makeUnselectAll() {
        adapter.unselectall();
    }


    @Override
    public void makeSelectAll() {
        adapter.selectAll();
    }

    public void requestPosts(){
        System.out.println("request posts is called");
        // The rank token is userid plus "_" plus a fresh random UUID, so every request sends a
        // different token.
        final String uid = UUID.randomUUID().toString();
        String rankToken = userid+"_"+uid;
        // A new client is built for each call, with a FeedsInfoCookieJar built on this fragment.
        // enqueue returns at once, and FeedsInfoResponse handles the reply on OkHttp's background
        // thread.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new FeedsInfoCookieJar(this))
                .build();
        okhttp3.Request postsRequest = new okhttp3.Request.Builder()
                .url("https://i.instagram.com/api/v1/feed/user/"+otherid+"/?max_id=&min_timestamp=&rank_token="+rankToken+"&ranked_content=true")
                .header("User-Agent", "Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US")
                .header("Connection", "close")
                .header("language","en")
                .header("Accept","*/*")
                .header("X-IG-Capabilities","3QI=")
                .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .build();

        client.newCall(postsRequest).enqueue(new FeedsInfoResponse(this));
    }

    public void downloadSelectedFiles() {
        for(PostFeed item: downloadablePosts){
            // mediaType 2 is treated as video and passed on as download type 0 (video URL, .mp4).
            // Any other value is treated as an image and passed on as type 1 (image URL, .jpg).
            if(item.mediaType == 2){
                //it is a video
                Request request = addTodDownload(item, 0);
                allRequests.add(request);
            }else{
                //it is an image
                Request request = addTodDownload(item, 1);
                allRequests.add(request);
            }
        }
        // Runs only after the loop, so that every request is already enqueued and tobeDownloaded
        // holds one record per post before it is persisted. The download button is then hidden.
        addToDownloadsList();
        downloadContents.setVisibility(View.GONE);
    }


    /**
     * downloadType 0 selects the video URL and .mp4; any other value selects the image URL and
     * .jpg. The metadata record is added before the request is enqueued, so it exists even if
     * enqueuing fails. Both enqueue callbacks are empty.
     */
    public Request addTodDownload(PostFeed postFeed,int downloadType) {
        String filePath = prepareFilePath(downloadType);
        addToTbeDownloadedList(postFeed,filePath);
        String url = downloadType==0?postFeed.video_media_url:postFeed.image_media_url;
        Request request = new Request(url, filePath);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        fetch.enqueue(request, updatedRequest -> {
            //Request was successfully enqueued for download.
        }, error -> {
            //An error occurred enqueuing the request.
        });
        return request;
    }



    public String prepareFilePath(int mediaType){
        // The file goes into Downloads/story_saved, which mkdirs creates if it is missing. The
        // name is File-n plus the extension, with n a random UUID, so no two downloads share a
        // file. For example, type 0 gives story_saved/File-<uuid>.mp4.
        String extension = mediaType==0?".mp4":".jpg";
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        File myDir = new File(root + "/story_saved");
        myDir.mkdirs();
        UUID n = UUID.randomUUID();
        String fname = "File-"+ n+extension;
        File file = new File (myDir.getPath(), fname);
        String filePath = file.getPath();
        System.out.println(filePath);
        return filePath;
    }

    @Override
    public void onAdded(@NotNull com.tonyodev.fetch2.Download download) {
        System.out.println("request was successfully addedd ");
        int id = download.getId();
        showNotification(id,download);
    }

    @Override
    public void onCancelled(@NotNull com.tonyodev.fetch2.Download download) {
        System.out.println("request was successfully cancelled ");
    }

    @Override
    public void onCompleted(@NotNull com.tonyodev.fetch2.Download download) {
        System.out.println("request was successfully completed ");
        // builder is null until the first onAdded, and this guard covers completions that arrive
        // before then. setProgress(0,0,false) removes the progress bar from the notification.
        if(builder!=null){
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O){
                builder.setContentTitle("Download Finished");
                builder.setProgress(0,0,false);
                nmc.notify(download.getId(),builder.build());
            }else{
                builder.setContentTitle("Download Finished");
                builder.setProgress(0,0,false);
                nmc.notify(download.getId(),builder.build());
            }
        }
    }

    @Override
    public void onDeleted(@NotNull com.tonyodev.fetch2.Download download) {
        System.out.println("request was deleted");
    }

    @Override
    public void onDownloadBlockUpdated(@NotNull com.tonyodev.fetch2.Download download, @NotNull DownloadBlock downloadBlock, int totalBlocks) {
    }

    @Override
    public void onError(@NotNull com.tonyodev.fetch2.Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
        System.out.println("there was an error "+error);
    }

    @Override
    public void onPaused(@NotNull com.tonyodev.fetch2.Download download) {
        System.out.println("the request was paused ");
    }

    @Override
    public void onProgress(@NotNull com.tonyodev.fetch2.Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        // getProgress is a percentage, so the maximum is 100; a download at 40% shows the bar at
        // 40 of 100. Each update is posted under this download's id but uses the shared builder.
        if(builder!=null){
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O){
                int id = download.getId();
                builder.setProgress(100,download.getProgress(),false);
                nmc.notify(id,builder.build());
            }else{
                int id = download.getId();
                builder.setProgress(100,download.getProgress(),false);
                nmc.notify(id,builder.build());
            }
        }
    }

    @Override
    public void onQueued(@NotNull com.tonyodev.fetch2.Download download, boolean waitingOnNetwork) {
    }

    @Override
    public void onRemoved(@NotNull com.tonyodev.fetch2.Download download) {
    }

    @Override
    public void onResumed(@NotNull com.tonyodev.fetch2.Download download) {
    }

    @Override
    public void onStarted(@NotNull com.tonyodev.fetch2.Download download, @NotNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
        System.out.println("the request download has been started ");
    }

    @Override
    public void onWaitingNetwork(@NotNull com.tonyodev.fetch2.Download download) {

    }


    public void showNotification(int id,com.tonyodev.fetch2.Download download){
        // Android 8.0 (API 26) and higher need a channel; earlier versions take the plain builder
        // below.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O){
            //a notification channel is required on android O and higher to show notification
            NotificationManager notificationManage =(NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel=new NotificationChannel("001","channel01",NotificationManager.IMPORTANCE_HIGH);
            // Creating a channel again with the same id and settings does nothing, so calling this
            // on every download is harmless.
            notificationManage.createNotificationChannel(channel);
            builder=new Notification.Builder(act,"001");
            builder.setContentTitle("Downloading "+download.getFile().substring(41));
            builder.setSmallIcon(android.R.drawable.ic_notification_clear_all);
            builder.setAutoCancel(false);
            builder.setWhen(System.currentTimeMillis());

            builder.setPriority(Notification.PRIORITY_DEFAULT);
            nmc=NotificationManagerCompat.from(act);
            nmc.notify(id,builder.build());

        }else{
            // Before API 26 there is no channel, and the title is a fixed "Downloading" with no
            // file name.
            builder=new Notification.Builder(act );
            builder.setContentTitle("Downloading");
            builder.setSmallIcon(android.R.drawable.ic_notification_clear_all);
            builder.setAutoCancel(false);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            nmc=NotificationManagerCompat.from(act);
            nmc.notify(id,builder.build());
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
        switch (requestCode) {
            // For request code 123, a granted write-storage permission returns at once. For a
            // single-permission request, a denial therefore finishes the host activity.
            case 123:
                for(int i=0;i<grantResults.length;i++){
                    if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) &&
                            grantResults[i]==PackageManager.PERMISSION_GRANTED)
                    {
                        return;
                    }
                    act.finish();
                }
                break;
        }

    }


    /**
     * more_available is the next-page cursor, and null means the last page was reached. If posts
     * is empty, the empty state is shown: spinner gone, message shown, menu rebuilt without select
     * all. Otherwise the new posts go to the grid, and a non-null cursor triggers the next
     * request unless the fragment was destroyed. Its reply comes back through FeedsInfoResponse
     * into this method again, so pages chain until the cursor is null.
     */
    public void HasMoreData(String more_available) {
        System.out.println("calling more data");
        if(posts.isEmpty()){
            pb.setVisibility(View.GONE);
            no_media_found.setVisibility(View.VISIBLE);
            isEmpty=true;
            // Makes onCreateOptionsMenu run again, which now sees isEmpty as true.
            getActivity().invalidateOptionsMenu();
            System.out.println("empty posts ...");
        }else{

            loadMorePosts();

            if(more_available != null && canRequestMore){
                final String uid = UUID.randomUUID().toString();
                String rankToken = userid+"_"+uid;
                OkHttpClient client = new OkHttpClient.Builder()
                        .cookieJar(new FeedsInfoCookieJar(this))
                        .build();
                okhttp3.Request hasMoreData = new okhttp3.Request.Builder()
                        .url("https://i.instagram.com/api/v1/feed/user/"+otherid+"/?max_id="+more_available+"&min_timestamp=&rank_token="+rankToken+"&ranked_content=true")
                        .header("User-Agent", "Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US")
                        .header("Connection", "close")
                        .header("language","en")
                        .header("Accept","*/*")
                        .header("X-IG-Capabilities","3QI=")
                        .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .build();

                client.newCall(hasMoreData).enqueue(new FeedsInfoResponse(this));
            }
        }
    }


    /**
     * Copies the fields needed later from the post. media_pk becomes the key under which
     * AddToDownloadsAsyncTask stores this record.
     */
    public void addToTbeDownloadedList(PostFeed postFeed, String media_localPath) {
        Download download = new Download();
        download.media_localPath = media_localPath;
        download.downloadedFrom = postFeed.userid;
        download.mediaType = postFeed.mediaType;
        download.image_media_url = postFeed.image_media_url;
        download.username = postFeed.username;
        download.fullname = postFeed.fullname;
        download.media_pk = postFeed.pk;
        tobeDownloaded.add(download);
    }


    public void addToDownloadsList() {
        AddToDownloadsAsyncTask task = new AddToDownloadsAsyncTask(new ArrayList<>(tobeDownloaded));
        task.execute();
    }


    /**
     * Persists the download records off the main thread. Keys are the string set "downloads" of
     * media_pk values, plus one key per field, such as "123:username" and "123:filePath" for pk
     * 123.
     */
    private class AddToDownloadsAsyncTask extends AsyncTask<Void,Void,Void>{

        public List<Download> list;
        public AddToDownloadsAsyncTask(List<Download> tbe){
            this.list = tbe;
        }
        @Override
        public Void doInBackground(Void... voids) {
            // Readers of this file must use the same name and keys to find the saved downloads.
            SharedPreferences pref = act.getSharedPreferences("save_story_0321",Context.MODE_PRIVATE);
            Set<String> downloads = pref.getStringSet("downloads",null);
            // A null set means nothing was stored yet, so a fresh set is built. Otherwise the new
            // pks are added to the existing set, and either way an entry already present collapses
            // into one.
            if(downloads ==null){
                //no downloads saved yet, so a new string set is created
                Set<String> downloadSet = new HashSet<>();

                for(int i=0;i<list.size();i++){
                    downloadSet.add(list.get(i).media_pk);
                }
                SharedPreferences.Editor editor = pref.edit();
                editor.putStringSet("downloads", downloadSet);

                for(int i=0;i<list.size();i++){
                    /**
                     * media_pk is different for every media, so media_pk + ":" + field
                     * gives a unique key for each stored value
                     * */

                    System.out.println("new item added to Downloads when otherDownloads = null");
                    Download d = list.get(i);
                    String media_pk = d.media_pk;

                    editor.putString(media_pk+":username",d.username);
                    editor.putString(media_pk+":fullname", d.fullname);
                    editor.putString(media_pk+":thumb_media_url",d.image_media_url);
                    // media_type keeps the raw PostFeed value, for example 2 for video, not the
                    // 0/1 download type.
                    editor.putInt(media_pk+":media_type", d.mediaType);
                    editor.putString(media_pk+":filePath", d.media_localPath);
                }
                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously.
                editor.apply();

            }else{
                //if downloads isnt null; the stored set must not be modified in place, or the
                //change is not persisted
                downloads = new HashSet<>(downloads);
                for(int i=0;i<list.size();i++){
                    downloads.add(list.get(i).media_pk);
                }
                SharedPreferences.Editor editor = pref.edit();
                editor.putStringSet("downloads",downloads);
                for(int i=0;i<list.size();i++){
                    //keys are media_pk + ":" + field, unique since media_pk differs for every media

                    System.out.println("new item added to Downloads");
                    Download d = list.get(i);
                    String media_pk = d.media_pk;

                    editor.putString(media_pk+":username",d.username);
                    editor.putString(media_pk+":fullname", d.fullname);
                    editor.putString(media_pk+":thumb_media_url",d.image_media_url);
                    editor.putInt(media_pk+":media_type", d.mediaType);
                    editor.putString(media_pk+":filePath", d.media_localPath);
                }
                editor.apply();
            }
            return null;
        }
    }

    public void loadMorePosts(){
        System.out.println("load more called");
        // Only the indices not shown yet are copied. For example, with fetcherList at 12 and posts
        // at 30, items 12 to 29 are appended. Each add fires onItemRangeInserted on the
        // observable list, which tells the adapter.
        if(fetcherList.size() < posts.size()){
            for(int i = fetcherList.size(); i<posts.size(); i++){
                fetcherList.add(posts.get(i));
                System.out.println("loading..");
            }

        }
    }

    /**
     * Forwards insertions on fetcherList to the adapter as range inserts; every other kind of
     * change is ignored.
     */
    public void addObservalbleList(){
        ((ObservableArrayList<PostFeed>) fetcherList).addOnListChangedCallback(new ObservableList.OnListChangedCallback() {
            @Override
            public void onChanged(ObservableList sender) {

            }

            @Override
            public void onItemRangeChanged(ObservableList sender, int positionStart, int itemCount) {

            }

            @Override
            public void onItemRangeInserted(ObservableList sender, int positionStart, int itemCount) {
                adapter.notifyItemRangeInserted(positionStart,itemCount);
                System.out.println("called for range "+positionStart+" to "+itemCount);
            }

            @Override
            public void onItemRangeMoved(ObservableList sender, int fromPosition, int toPosition, int itemCount) {

            }

            @Override
            public void onItemRangeRemoved(ObservableList sender, int positionStart, int itemCount) {

            }
        });
    }



    public void showContentLoadingProgressBar(){
        // The handler was created in onCreate on the main thread, so the hide runs on the UI
        // thread 1000 ms after the show.
        pb.show();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pb.hide();
            }
        },1000);
    }
}
