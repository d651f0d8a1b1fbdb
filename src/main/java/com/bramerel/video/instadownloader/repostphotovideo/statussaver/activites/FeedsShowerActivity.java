/*
 * Shows another account's media feed in a three-column grid, lets the user select items, and
 * downloads them into a folder under the public Downloads directory with a progress notification
 * per file. onCreate loads saved cookies and fires an asynchronous OkHttp request for the feed,
 * handing the response to FeedsInfoResponse, while the grid pages items from posts into
 * fetcherList as the user scrolls. On a download click, each item in downloadableMedia becomes one
 * Fetch request plus one metadata record in tobeDownloaded, and an AsyncTask then saves those
 * records to shared preferences. The Fetch callbacks all share one notification builder and nmc,
 * which the most recent onAdded replaces.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters.GridIconsFeedsRecyclerViewAdapter;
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

public class FeedsShowerActivity extends AppCompatActivity implements FetchListener,View.OnClickListener {
    /**
     * userid names the cookie preference file and starts the rank token; otherid is the account
     * whose feed is requested.
     */
    public String userid,otherid;
    public Fetch fetch;


    /**
     * Backing list of the adapter: the part of posts already shown, grown from its end by
     * loadMorePosts.
     */
    public List<PostFeed> fetcherList;

    /**
     * Filled by initializeCookies from the per-user preference file.
     */
    public List<Cookie> cookies;
    public SharedPreferences cookies_pref;

    /**
     * downloadSelectedFiles turns each element into one request; as a Set, an item equal to one
     * already present is held once.
     */
    public Set<PostFeed> downloadableMedia;


    public boolean hasnotadded = true;

    /**
     * One builder serves every download; each onAdded replaces it, and onProgress and onCompleted
     * update whichever was built last.
     */
    public Notification.Builder builder; //notification builder
    public NotificationManagerCompat nmc;

    /**
     * Channel name and id passed to NotificationChannel on Android O and later.
     */
    public static final String NOTIFICATION_CHANNEL = "channel01";
    public static final String NOTIFICATION_CHANNEL_ID = "001";

    /**
     * Every Fetch request built by downloadSelectedFiles is appended here.
     */
    public List<Request> allRequests;

    public ImageView downloadContents;
    public GridIconsFeedsRecyclerViewAdapter adapter;
    public ContentLoadingProgressBar pb;

    public RecyclerView rv;
    public EndlessRecyclerViewScrollListener scrollListener;

    public List<PostFeed> posts;

    /**
     * One metadata record per enqueued request; the whole list is handed to
     * AddToDownloadsAsyncTask.
     */
    public List<Download> tobeDownloaded;
    public int lastIndex = 0;
    public int totalData,totalDataFetched=0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_shower);

        // The permission request is asynchronous, so onCreate continues at once;
        // onRequestPermissionsResult may close the activity later.
        checkPermissions();

        Intent i = getIntent();
        userid = i.getStringExtra("userid");
        otherid=i.getStringExtra("otherid");

        // Tapping this image reaches downloadSelectedFiles through onClick.
        downloadContents = findViewById(R.id.selected_files_download);
        downloadContents.setOnClickListener(this);

        //use a Set so that the same media is not selected twice
        downloadableMedia = new HashSet<>();
        allRequests = new ArrayList<>();
        tobeDownloaded = new ArrayList<>();
        cookies = new ArrayList<>();

        posts = new ArrayList<>();
        fetcherList = new ArrayList<>();


        pb = findViewById(R.id.feeds_activity_content_loading);
        pb.hide();


        //initialize the fetch
        //get the instance of fetch
        fetch = Fetch.Impl.getInstance(new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(3)
                .build());
        // Registering this activity routes every Fetch event to the on* callbacks below; the
        // configuration allows at most three files to download at the same time.
        fetch.addListener(this);


        //set the RecyclerView
        adapter = new GridIconsFeedsRecyclerViewAdapter(this, fetcherList);
        rv = findViewById(R.id.feeds_recycler_view);
        // Span count 3 with vertical orientation gives three cells per row.
        GridLayoutManager layoutManager = new GridLayoutManager(FeedsShowerActivity.this, 3,LinearLayoutManager.VERTICAL,false);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);

        //set the scrollListener on the RecyclerView
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Each time the listener decides the end is near, up to 18 more items are copied
                // from posts into the grid.
                loadMorePosts();




            }
        };

        //attach the scrollListener to the RecyclerView
        rv.addOnScrollListener(scrollListener);

        //initializing the cookie
        initializeCookies();

        //get posts and add them to the RecyclerViewList




        String newid = UUID.randomUUID().toString();
        // The rank token is userid, an underscore and a fresh random UUID, e.g. "42_" followed by
        // the UUID, so it differs on every launch.
        StringBuilder sb = new StringBuilder();
        sb.append(this.userid);
        sb.append("_");
        sb.append(newid);


        // max_id and min_timestamp are left empty, so this asks for the first page of the feed.
        String url = "https://i.instagram.com/api/v1/feed/user/"+this.otherid+"/?max_id=&min_timestamp=&rank_token="+sb.toString()+"&ranked_content=true";

        String user_agent = "Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US";


        // The cookie jar built on this activity supplies the cookies for this request.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new FeedsInfoCookieJar(this)).build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .header("User-Agent",user_agent)
                .header("Connection","close")
                .header("language","en")
                .header("Accept", "*/*")
                .header("X-IG-Capabilities","3QI=")
                .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8").build();
        // enqueue runs the call on OkHttp's own thread and reports to FeedsInfoResponse, so
        // onCreate returns before any feed data exists and the grid starts empty.
        client.newCall(request).enqueue(new FeedsInfoResponse(this));








    }






    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mymenu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The adapter's isSelectedAll flag picks the action, and the item is retitled to the
        // opposite action for the next tap.
        if(id==R.id.mybutton){
            if(this.adapter.isSelectedAll){
                this.adapter.unselectall();
                item.setTitle("SELECT ALL");
            }else{
                this.adapter.selectAll();
                item.setTitle("UNSELECT ALL");
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.selected_files_download){
            downloadSelectedFiles();
        }
    }

    public void initializeCookies(){

        // The file name includes userid, so each account keeps its own cookies, e.g.
        // "COOKIES_PREF42" for userid 42.
        String COOKIES_PREF_NAME= "COOKIES_PREF"+this.userid;
        cookies_pref = getSharedPreferences(COOKIES_PREF_NAME, MODE_PRIVATE);

        String cookie_count = "count";

        // "count" holds how many cookies were saved; the -1 default means none, and then nothing
        // is loaded.
        if(cookies_pref.getInt(cookie_count,-1)!=-1){

            System.out.println("reachable code ");

            int count = cookies_pref.getInt(cookie_count, -1);

            String cookie_pref = "-pref";

            // Cookies sit under keys "0-pref", "1-pref", up to count minus one; a missing key is
            // logged and skipped.
            for(int i=0;i<count;i++){
                String cookieString = cookies_pref.getString(Integer.toString(i)+cookie_pref, null);

                if(cookieString!=null){
                    try{
                        System.out.println("cookie "+i+cookie_pref);

                        // Parsing against the fixed host URL lets a cookie without its own domain
                        // or path take them from that host.
                        Cookie c = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")),cookieString);
                        this.cookies.add(c);
                    }catch(MalformedURLException e){
                        e.printStackTrace();
                    }
                }else{
                    System.out.println("There is no cookie named as "+Integer.toString(i)+cookie_pref);
                }


            }


        }

    }

    public void downloadSelectedFiles(){

        int type;
        // Items with mediaType 2 use the video URL and type 0; every other item uses the image URL
        // and type 1.
        for(PostFeed pf: this.downloadableMedia){


            if(pf.mediaType==2){

                type = 0;

                allRequests.add(addTodDownload(pf,type));

            }else{

                type = 1;
                allRequests.add(addTodDownload(pf,type));
            }

        }

        // Runs once, after every selected item has been enqueued, so the task receives all records
        // at once.
        addToDownloadsList();



        // Hides the download button after one batch.
        this.downloadContents.setVisibility(View.GONE);


    }


    /**
     * Builds a local path, records metadata, then enqueues a high-priority request allowed on any
     * network and returns it for allRequests.
     */
    public Request addTodDownload(PostFeed pf,int type){
        // The same path goes into the metadata record and the Fetch request, so the saved filePath
        // names the file Fetch writes.
        String media_path = prepareFilePath(type);

        //add the downloaded item to tobeDownloaded list
        addToTbeDownloadedList(pf,media_path);

        String media_url;
        if(type==0){
            media_url = pf.video_media_url;
        }else{
            media_url = pf.image_media_url;
        }

        final Request request = new Request(media_url, media_path);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        fetch.enqueue(request, updatedRequest -> {
            //Request was successfully enqueued for downloading.
        }, error -> {
            //An error occurred enqueuing the request.
        });

        return request;
    }


    /**
     * Type 0 gives ".mp4", anything else ".jpg"; the result looks like
     * Downloads/story_saved/File-<uuid>.mp4.
     */
    public String prepareFilePath(int type){
        String extension;
        if(type==0){
            extension = ".mp4";
        }else{
            extension = ".jpg";
        }

        String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        File folder  =  new File(folderPath + "/story_saved");
        // mkdirs creates the folder when missing; an existing folder is fine and the return value
        // is not checked.
        folder.mkdirs();


        // A random UUID, the only part of the name that varies, so no two downloads share a file.
        String filename = "File-"+UUID.randomUUID()+extension;

        File file = new File(folder.getPath() + "/" + filename);

        String filePath = file.getPath();



        System.out.println(filePath);

        return filePath;
    }

    @Override
    public void onAdded(@NotNull com.tonyodev.fetch2.Download download) {
        System.out.println("request was successfully addedd ");
        // The Fetch download id doubles as the notification id, so later progress and completion
        // updates replace this same notification.
        showNotification(download.getId(),download);

    }

    @Override
    public void onQueued(@NotNull com.tonyodev.fetch2.Download download, boolean waitingOnNetwork) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases this screen's downloader; the downloads already queued still finish.
        fetch.close();
    }

    @Override
    public void onWaitingNetwork(@NotNull com.tonyodev.fetch2.Download download) {

    }

    @Override
    public void onCompleted(@NotNull com.tonyodev.fetch2.Download download) {
        System.out.println("request was successfully completed ");



        // builder stays null until the first onAdded; setProgress(0,0,false) removes the progress
        // bar from the finished notification.
        if(builder!=null){
            builder.setContentTitle("Download Finished");

            builder.setProgress(0,0,false);
            // The ID uniquely identifies the notification.
            nmc.notify(download.getId(), builder.build());
        }

    }

    @Override
    public void onProgress(@NotNull com.tonyodev.fetch2.Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        if(builder!=null) {
            // getProgress is a percentage, which is why the maximum is 100.
            builder.setProgress(100, download.getProgress(), false);
            nmc.notify(download.getId(), builder.build());
        }
    }

    @Override
    public void onPaused(@NotNull com.tonyodev.fetch2.Download download) {
        System.out.println("the request was paused ");
    }

    @Override
    public void onResumed(@NotNull com.tonyodev.fetch2.Download download) {

    }

    @Override
    public void onCancelled(@NotNull com.tonyodev.fetch2.Download download) {
        System.out.println("request was successfully cancelled ");
    }

    @Override
    public void onRemoved(@NotNull com.tonyodev.fetch2.Download download) {

    }

    @Override
    public void onDeleted(@NotNull com.tonyodev.fetch2.Download download) {
        System.out.println("request was deleted");
    }

    @Override
    public void onError(@NotNull com.tonyodev.fetch2.Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
        System.out.println("there was an error "+error);
    }

    @Override
    public void onDownloadBlockUpdated(@NotNull com.tonyodev.fetch2.Download download, @NotNull DownloadBlock downloadBlock, int totalBlocks) {

    }

    @Override
    public void onStarted(@NotNull com.tonyodev.fetch2.Download download, @NotNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
        System.out.println("the request download has been started ");

    }

    public void showNotification(int notificationID,com.tonyodev.fetch2.Download download){
        //android notification code
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);

            // Passing the channel id ties the notification to the channel created just above.
            builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);

            builder.setContentTitle("Downloading "+download.getFile().substring(41));
            builder.setSmallIcon(android.R.drawable.ic_notification_clear_all);
            builder.setAutoCancel(false);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_DEFAULT);

            // nmc is stored for onProgress and onCompleted, which post updates through it.
            nmc = NotificationManagerCompat.from(getApplicationContext());


            // The ID uniquely identifies the notification.
            nmc.notify(notificationID, builder.build());

        }else{
            builder = new Notification.Builder(getApplicationContext());
            builder.setContentTitle("Downloading");
            builder.setSmallIcon(android.R.drawable.ic_notification_clear_all);
            builder.setAutoCancel(false);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_DEFAULT);

            nmc = NotificationManagerCompat.from(getApplicationContext());


            // The ID uniquely identifies the notification.
            nmc.notify(notificationID, builder.build());
        }
    }


    public void checkPermissions(){
        int REQUEST_CODE = 123;
        // Runtime permissions exist only from Android M; earlier versions grant them at install
        // time.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){

                // The result comes back through onRequestPermissionsResult with this request code.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_CODE);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int REQUEST_CODE = 123;
        // 123 must match the code sent by checkPermissions.
        if(requestCode==REQUEST_CODE){
            for (int i = 0; i < grantResults.length; i++) {

                String permission = permissions[i];
                // A granted write permission returns at once and keeps the activity open.
                if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && grantResults[i]==PackageManager.PERMISSION_GRANTED){
                    return;
                }
                finish();

            }
        }
    }

    /**
     * Copies the fields the downloads record needs from the post, keyed later by pf.pk.
     */
    public void addToTbeDownloadedList(PostFeed pf,String media_localPath){
        Download download = new Download();
        download.media_localPath = media_localPath;
        download.downloadedFrom = pf.userid;
        download.mediaType = pf.mediaType;
        download.image_media_url = pf.image_media_url;
        download.username = pf.username;
        download.fullname = pf.fullname;
        download.media_pk = pf.pk;

        this.tobeDownloaded.add(download);

    }

    public void addToDownloadsList(){
        // The task gets a copy, since the UI thread keeps appending to tobeDownloaded.
        AddToDownloadsAsyncTask task = new AddToDownloadsAsyncTask(new ArrayList<>(this.tobeDownloaded));
        task.execute();
    }

    /**
     * Non-static inner class, so doInBackground can call the activity's getSharedPreferences from
     * its background thread.
     */
    private class AddToDownloadsAsyncTask extends AsyncTask<Void,Void,Void>{

        public List<Download> list;
        public AddToDownloadsAsyncTask(List<Download> list){
            this.list = list;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // All download records from every batch are kept in this one preference file.
            SharedPreferences pref = getSharedPreferences("save_story_0321",Context.MODE_PRIVATE);

            // "downloads" is the set of media pk values saved so far; null means nothing has been
            // saved yet, which selects the first branch.
            Set<String> otherDownloads = pref.getStringSet("downloads",null);

            if(otherDownloads==null){
                Set<String> downloads = new HashSet<>();

                // Builds the first set from this batch's pks; equal pks collapse into one entry.
                for (int i = 0; i < list.size(); i++) {
                    String mediaPk =  list.get(i).media_pk;
                    downloads.add(mediaPk);
                }

                SharedPreferences.Editor editor = pref.edit();

                editor.putStringSet("downloads",downloads);

                for(int i=0;i<list.size();i++){
                    System.out.println("new item added to Downloads when otherDownloads = null");

                    Download download = list.get(i);
                    String media_pk = download.media_pk;

                    // Each item gets five entries named "<pk>:field", e.g. pk 123 gives
                    // "123:filePath"; the ":username" entry is written from downloadedFrom, the
                    // poster's userid.
                    editor.putString(media_pk+":username",download.downloadedFrom);
                    editor.putString(media_pk+":fullname",download.fullname);
                    editor.putString(media_pk+":thumb_media_url",download.image_media_url);
                    editor.putInt(media_pk+":media_type",download.mediaType);
                    editor.putString(media_pk+":filePath",download.media_localPath);
                }

                // apply updates memory at once and writes to disk later, without blocking this
                // thread.
                editor.apply();

            }else{
                // the stored set must not be modified in place, or the change is not persisted
                otherDownloads = new HashSet<>(otherDownloads);
                for (int i = 0; i < list.size(); i++) {
                    String mediaPk =  list.get(i).media_pk;
                    // New pks are merged into the existing set; a pk already present stays single,
                    // and its five entries below are overwritten.
                    otherDownloads.add(mediaPk);
                }


                SharedPreferences.Editor editor = pref.edit();

                editor.putStringSet("downloads",otherDownloads);

                for(int i=0;i<list.size();i++){
                    System.out.println("new item added to Downloads");
                    Download download = list.get(i);
                    String media_pk = download.media_pk;

                    editor.putString(media_pk+":username",download.downloadedFrom);
                    editor.putString(media_pk+":fullname",download.fullname);
                    editor.putString(media_pk+":thumb_media_url",download.image_media_url);
                    editor.putInt(media_pk+":media_type",download.mediaType);
                    editor.putString(media_pk+":filePath",download.media_localPath);

                }
                // Same asynchronous write as in the first branch, now with the merged set.
                editor.apply();
            }
            return null;
        }
    }

    public void loadMorePosts(){
        System.out.println("load more called");

        // The number of shown items is also the index in posts where the next page starts.
        int size_of_list = this.fetcherList.size();
        int MAX = 18;
        if(size_of_list<this.posts.size()){
            // If more than 18 posts remain, exactly 18 are added; otherwise all the rest. Example:
            // 40 posts with 36 shown gives 54, not below 40, so items 36 to 39 are added; with 0
            // shown, items 0 to 17.
            if(size_of_list+MAX<this.posts.size()){
                for (int i = size_of_list; i < size_of_list + MAX; i++) {
                    this.fetcherList.add(this.posts.get(i));
                    // Each index is the position just appended, so notifying one insertion at a
                    // time keeps the adapter in step with fetcherList.
                    this.adapter.notifyItemInserted(i);
                    System.out.println("loading..");
                }
            }else{
                for (int i = size_of_list; i < this.posts.size(); i++) {
                    this.fetcherList.add(this.posts.get(i));
                    this.adapter.notifyItemInserted(i);
                    System.out.println("loading..");
                }
            }
        }
    }
}
