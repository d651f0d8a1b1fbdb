/*
 * Lists a user's IGTV channel posts in a three-column grid and downloads the ones the user
 * selects. onCreate reads the two ids, loads stored cookies and the CSRF token, sets up a Fetch
 * client and sends the first channel request. HasMoreData takes each page cursor, moves posts into
 * the observable fetcherList in blocks of 18, and requests the next page while canRequestMore
 * holds. downloadSelectedFiles turns each post in downloadableMedia into a Fetch request and a
 * Download record, then persists the records on a background task. The Fetch listener callbacks
 * drive the progress notifications, and every list, the adapter and the Fetch client exist only if
 * the fragment was created with arguments.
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
import android.os.Build;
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
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters.GridIconsIGTVRecyclerViewAdapter;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.FragmentToActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.Download;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.IGTVCookieJar;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.IGTVinfoResponse;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.PostFeed;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Acts as its own Fetch listener, as the click listener for the download icon, and as the
 * FragmentToActivity target whose select-all calls go straight to the adapter.
 */
public class MegaIGTVFragment extends Fragment implements FetchListener, View.OnClickListener,FragmentToActivity{

    /**
     * Bundle keys that newInstance writes and onCreate reads back; both sides must use the same
     * constants.
     */
    private static final String ARG_PARAM1 = "userid";
    private static final String ARG_PARAM2 = "otherid";
    public String userid;
    public String otherid;
    /**
     * Every post received so far, in arrival order; fetcherList holds the prefix of it that has
     * been released to the grid.
     */
    public List<PostFeed> posts;
    public ImageView downloadContents;

    public GridIconsIGTVRecyclerViewAdapter adapter;
    public String csrftoken;
    public RecyclerView rv;
    public SharedPreferences cookies_pref;
    /**
     * Cleared in onDestroy so that HasMoreData stops chaining further page requests once the
     * fragment is gone.
     */
    public boolean canRequestMore=true;
    /**
     * Guards the one-time release of the first 18 posts in HasMoreData.
     */
    public boolean  hasnotadded=true;
    public List<Cookie> cookies;
    public ContentLoadingProgressBar pb;
    public Handler mHandler;
    /**
     * Posts queued for download when the icon is tapped; being a set, a post added twice yields
     * only one request.
     */
    public Set<PostFeed> downloadableMedia;
    public Fetch fetch;
    public Activity act;
    public NotificationManagerCompat nmc;
    /**
     * One builder shared by all downloads, replaced on each onAdded, so progress and completion
     * updates use whichever builder was created last, posted under each download's own id.
     */
    public Notification.Builder builder;
    public List<PostFeed> fetcherList;
    /**
     * Set by showData when no posts arrived; onCreateOptionsMenu then skips inflating the menu.
     */
    public boolean isEmpty=false;
    public List<Download> tobeDownloaded;
    public List<Request> allRequests;
    public boolean isSelectedAll=false;
    public TextView no_media_found;
    public int lastIndex=0;
    /**
     * Grows by 18 only on the first release in HasMoreData; loadMorePosts does not update it.
     */
    public int totalDataFetched=0;


    public MegaIGTVFragment() {
        // Required empty public constructor
    }

    /**
     * param1 becomes userid, sent as _uid, and param2 becomes otherid, which initiateRequest
     * prefixes with "user_" to form the channel id.
     */
    public static MegaIGTVFragment newInstance(String param1, String param2) {
        MegaIGTVFragment fragment = new MegaIGTVFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args   );
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in act because later callbacks, such as notifications and preferences, use it as
        // their Context.
        act=getActivity();
        mHandler = new Handler();
        setHasOptionsMenu(true);
        // All state is built inside this branch, so a fragment without arguments has a null
        // adapter, a null fetch and null lists, and onCreateView would attach a null adapter.
        if (getArguments() != null) {
            userid = getArguments().getString(ARG_PARAM1);
            otherid = getArguments().getString(ARG_PARAM2);

            cookies=new ArrayList<>();
            csrftoken=" ";
            posts=new ArrayList<>();
            downloadableMedia=new HashSet<>();
            allRequests=new ArrayList<>();
            tobeDownloaded=new ArrayList<>();
            // An ObservableArrayList, so the callback registered next forwards every range
            // insertion to the adapter.
            fetcherList=new ObservableArrayList<>();
            addObservalbleList();

            // At most three files download at once; the rest wait in Fetch's queue.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(act)
                    .setDownloadConcurrentLimit(3)
                    .build();
            fetch=Fetch.Impl.getInstance(fetchConfiguration);
            fetch.addListener(this);
            adapter=new GridIconsIGTVRecyclerViewAdapter(posts,this);
            // Cookies and the CSRF token must be loaded before the first request, since
            // initiateRequest puts csrftoken into the form body.
            initializeCookies();
            initiateRequest(null);



        }
    }
    /**
     * Sends one asynchronous POST for a page of the channel; a null max_id asks for the first
     * page, and any other value is sent as the paging cursor. The response goes to an
     * IGTVinfoResponse built around this fragment.
     */
    public void initiateRequest(String max_id){
        // A fresh random UUID is sent as _uuid on every page request.
        String uuid=UUID.randomUUID().toString();
        String id="user_"+otherid;
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new IGTVCookieJar(MegaIGTVFragment.this))
                .build();
        // Strips the cookie syntax from the stored string, so "csrftoken=abc; path=/" becomes
        // "abc"; a token that is already bare passes through unchanged.
        csrftoken=csrftoken.replace("csrftoken=","");
        csrftoken=csrftoken.replace("; path=/","");
        FormBody formBody;

        if(max_id==null){
            formBody=new FormBody.Builder()
                    .add("id",id)
                    .add("_uuid",uuid)
                    .add("_uid",userid)
                    .add("_csrftoken",csrftoken)
                    .build();

        }
        else{
            formBody=new FormBody.Builder()
                    .add("id",id)
                    .add("_uuid",uuid)
                    .add("_uid",userid)
                    .add("_csrftoken",csrftoken)
                    .add("max_id",max_id)
                    .build();

        }
        final String url_Feed="https://i.instagram.com/api/v1/igtv/channel/";
        System.out.println("url_Feed :"+url_Feed);

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url_Feed)
                .post(formBody)
                .addHeader("User-Agent", "Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US")
                .addHeader("Connection", "close")
                .addHeader("Accept-Language", "en-US")
                .addHeader("language", "en")
                .addHeader("Accept", "*/*")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .build();

        // enqueue returns at once, and the response is handled later on OkHttp's callback thread,
        // not on the caller's thread.
        client.newCall(request).enqueue(new IGTVinfoResponse(MegaIGTVFragment.this));

    }
    /**
     * Called with the cursor for the next page. It shows the empty-state text if nothing has
     * arrived, releases the first 18 posts once, lets loadMorePosts release the next block, and,
     * unless the fragment was destroyed, requests the page at max_id.
     */
    public void HasMoreData(String max_id){
        System.out.println("calling more data");

        if(posts.isEmpty()){
            pb.setVisibility(View.GONE);
            no_media_found.setVisibility(View.VISIBLE);
        }

        // The first block is released only once at least 18 posts exist; with 10 posts nothing is
        // added here, and loadMorePosts releases all 10. Posts already released are not added
        // again.
        if(posts.size()>=18 && hasnotadded){
            for(int i=fetcherList.size();i<18;i++){
                fetcherList.add(posts.get(i));
            }
            totalDataFetched=totalDataFetched+18;
            adapter.notifyDataSetChanged();
            hasnotadded=false;

        }
        loadMorePosts();
        if(canRequestMore)
            initiateRequest(max_id);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_mega_igtv, container, false);
        downloadContents=v.findViewById(R.id.selected_files_download);
        downloadContents.setOnClickListener(this);
        no_media_found=v.findViewById(R.id.no_media_found);
        rv=v.findViewById(R.id.igtv_recyclerview);
        // Three columns, vertical scrolling, not reversed.
        rv.setLayoutManager(new GridLayoutManager(act,3, RecyclerView.VERTICAL,false));
        rv.setAdapter(adapter);

        pb=v.findViewById(R.id.feeds_fragment_content_loading);
        pb.hide();
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Direction 1 means downward; when the grid cannot scroll further down, the bar is
                // shown for one second. This does not load anything, since loading is driven by
                // HasMoreData.
                if(!recyclerView.canScrollVertically(1)){
                    showContentLoadingProgressBar();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return v;
    }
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
                System.out.println("called for range " + positionStart  +" to " + itemCount);


            }

            @Override
            public void onItemRangeMoved(ObservableList sender, int fromPosition, int toPosition, int itemCount) {

            }

            @Override
            public void onItemRangeRemoved(ObservableList sender, int positionStart, int itemCount) {

            }
        });
    }
    /**
     * Shows the bar and hides it after 1000 ms through mHandler, which onDestroy sets to null.
     */
    public void showContentLoadingProgressBar(){
        pb.show();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pb.hide();

            }
        }, 1000L);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }
    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When isEmpty is true no items are inflated, so after showData's invalidateOptionsMenu
        // the select-all button disappears.
        if(!isEmpty){
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.mymenu, menu);
            MenuItem myButton = menu.findItem(R.id.mybutton);
            // Restores the title when the menu is rebuilt while everything is selected.
            if(isSelectedAll){
                myButton.setTitle("UNSELECT ALL");
            }
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.mybutton:
                // Toggles selection based on the adapter's flag; the fragment's isSelectedAll is
                // copied after the adapter call, so it holds the state after the toggle.
                if(adapter.isSelectedAll){
                    adapter.unselectall();
                    isSelectedAll=adapter.isSelectedAll;
                    item.setTitle("SELECT ALL");
                }
                else{
                    adapter.selectAll();
                    isSelectedAll=adapter.isSelectedAll;
                    item.setTitle("UNSELECT ALL");

                }
                // The select-all case falls through to the superclass call, while home returns
                // true at once.
                break;
            case android.R.id.home:
                act.onBackPressed();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.selected_files_download){
            downloadSelectedFiles();
        }
    }
    /**
     * Reads the cookies saved for this userid: "count" gives how many entries exist, and each
     * entry sits under "<index>-pref". A count of -1, meaning absent, loads nothing.
     */
    public void initializeCookies(){
        cookies_pref= act.getSharedPreferences("COOKIES_PREF"+userid, Context.MODE_PRIVATE);
        if(cookies_pref.getInt("count",-1)!=-1){
            System.out.println("reachable code ");
            int count=cookies_pref.getInt("count",-1);
            for(int i=0;i<count;i++){
                String cookie_string = cookies_pref.getString(i+"-pref", null);
                if(cookie_string!=null){
                    try {
                        System.out.println("cookie "+i+"-pref");
                        // Any cookie string containing "csrftoken" replaces the token, so with
                        // several matches the last index wins.
                        if(cookie_string.contains("csrftoken")){
                            csrftoken=cookie_string;
                        }
                        // Each cookie is parsed against the API host; a string Cookie.parse
                        // rejects would add a null entry to the list.
                        cookies.add(Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")),cookie_string));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    System.out.println("There is no cookie named as "+ i+ "-pref");
                }

            }

        }
    }
    /**
     * Shows the empty state and rebuilds the options menu when no posts arrived, then refreshes
     * the whole grid.
     */
    public void showData(){
        if(posts.isEmpty()){
            no_media_found.setVisibility(View.VISIBLE);
            isEmpty=true;
            act.invalidateOptionsMenu();
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Every selected post is enqueued with choice 0 for a video (video_media_url and an .mp4
     * path) or 1 otherwise (image_media_url and a .jpg path). The records gathered on the way are
     * then persisted and the icon hidden.
     */
    public void downloadSelectedFiles(){

        for (PostFeed post:downloadableMedia) {
            if(post.mediaType==2){
                allRequests.add(addTodDownload(post,0));

            }
            else{
                allRequests.add(addTodDownload(post,1));
            }

        }
        addToDownloadsList();
        downloadContents.setVisibility(View.GONE);
    }

    /**
     * Builds a target path, records a Download entry for it, enqueues a high-priority Fetch
     * request on any network type, and returns that request. The enqueue callbacks are empty, so
     * progress arrives only through the listener methods.
     */
    public Request addTodDownload(PostFeed post,int choice){
        String path=prepareFilePath(choice);
        addToTbeDownloadedList(post,path);
        Request requestSingle;
        if(choice==0)
            requestSingle = new Request(post.video_media_url, path);
        else
            requestSingle = new Request(post.image_media_url, path);

        requestSingle.setPriority(Priority.HIGH);
        requestSingle.setNetworkType(NetworkType.ALL);
        fetch.enqueue(requestSingle, updatedRequest -> {

        }, error -> {

        });
        return requestSingle;


    }
    /**
     * Builds "<public Downloads>/story_saved/File-<n><ext>" with n a random UUID, so no two
     * downloads share a file, for example File-<uuid>.mp4 for choice 0 or File-<uuid>.jpg
     * otherwise; mkdirs creates the folder if it is missing.
     */
    public String prepareFilePath(int choice){
        final String extension,path;
        if(choice==0)
            extension = ".mp4";
        else
            extension=".jpg";
        String newPath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        File dir=new File(newPath+"/story_saved");
        dir.mkdirs();
        UUID n = UUID.randomUUID();
        String fname = "File-"+ n +extension;
        path=dir.getPath()+"/"+fname;
        System.out.println(path);
        return path;
    }

    @Override
    public void onAdded(@NonNull com.tonyodev.fetch2.Download download) {
        System.out.println("request was successfully addedd ");
        showNotification(download.getId(),download);

    }

    @Override
    public void onCancelled(@NonNull com.tonyodev.fetch2.Download download) {
        System.out.println("request was successfully cancelled ");

    }

    @Override
    public void onCompleted(@NonNull com.tonyodev.fetch2.Download download) {
        System.out.println("request was successfully completed ");
        // builder is null until the first onAdded has run showNotification, so completions before
        // that post nothing.
        if(builder!=null) {
            builder.setContentTitle("Download Finished");
            // Zero max and zero progress remove the progress bar from the notification.
            builder.setProgress(0, 0, false);
            nmc.notify(download.getId(), builder.build());
        }

    }

    @Override
    public void onDeleted(@NonNull com.tonyodev.fetch2.Download download) {
        System.out.println("request was deleted");
    }

    @Override
    public void onDownloadBlockUpdated(@NonNull com.tonyodev.fetch2.Download download, @NonNull DownloadBlock downloadBlock, int totalBlocks) {


    }

    @Override
    public void onError(@NonNull com.tonyodev.fetch2.Download download, @NonNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
        System.out.println("there was an error " + error);

    }

    @Override
    public void onPaused(@NonNull com.tonyodev.fetch2.Download download) {
        System.out.println("the request was paused ");


    }

    @Override
    public void onProgress(@NonNull com.tonyodev.fetch2.Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        if(builder!=null){
            // getProgress is a percentage, so the maximum is fixed at 100.
            builder.setProgress(100,download.getProgress(),false);
            nmc.notify(download.getId(), builder.build());
        }

    }

    @Override
    public void onQueued(@NonNull com.tonyodev.fetch2.Download download, boolean waitingOnNetwork) {

    }

    @Override
    public void onRemoved(@NonNull com.tonyodev.fetch2.Download download) {

    }

    @Override
    public void onResumed(@NonNull com.tonyodev.fetch2.Download download) {

    }

    @Override
    public void onStarted(@NonNull com.tonyodev.fetch2.Download download, @NonNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
        System.out.println("the request download has been started ");

    }

    @Override
    public void onWaitingNetwork(@NonNull com.tonyodev.fetch2.Download download) {

    }
    /**
     * Creates a new notification for a download and stores its builder and
     * NotificationManagerCompat in fields for the later progress and completion updates. From
     * Android O a channel is required and is created each time, which the system ignores when the
     * channel already exists.
     */
    public void showNotification(int requestId,com.tonyodev.fetch2.Download download){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
            String NOTIFICATION_CHANNEL_ID = "001";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "channel01", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);


            builder = new Notification.Builder(act, NOTIFICATION_CHANNEL_ID);
            // The title shows the stored file path from index 41 onward.
            builder.setContentTitle("Downloading "+download.getFile().substring(41));
            builder.setSmallIcon(android.R.drawable.ic_notification_clear_all);
            builder.setAutoCancel(false);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            nmc = NotificationManagerCompat.from(act);
            nmc.notify(requestId, builder.build());


        } else {
            builder = new Notification.Builder(act);
            builder.setContentTitle("Downloading");
            builder.setAutoCancel(false);
            builder.setSmallIcon(android.R.drawable.ic_notification_clear_all);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            nmc = NotificationManagerCompat.from(act);
            nmc.notify(requestId, builder.build());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Walks the results in order and returns at the first granted WRITE_EXTERNAL_STORAGE
        // entry; every entry before it that is not that grant calls finish on the activity.
        if(requestCode==123){
            for(int i=0;i<grantResults.length;i++){
                if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i]==PackageManager.PERMISSION_GRANTED){
                    return;
                }
                else{
                    act.finish();

                }
            }
        }
    }

    /**
     * Copies the fields kept for the downloads list from a post into a Download record with its
     * local path; the record's media_pk becomes the key prefix when it is persisted.
     */
    public void addToTbeDownloadedList(PostFeed post, String media_localPath){
        Download obj=new Download();
        obj.media_localPath=media_localPath;
        obj.downloadedFrom=post.userid;
        obj.mediaType=post.mediaType;
        obj.image_media_url=post.image_media_url;
        obj.username=post.username;
        obj.fullname=post.fullname;
        obj.media_pk=post.pk;
        tobeDownloaded.add(obj);
    }
    /**
     * Writes download records to preferences off the main thread. Each media_pk is added to the
     * "downloads" string set, and its fields go under keys such as "123:username" or
     * "123:filePath" for pk 123.
     */
    private class AddToDownloadsAsyncTask extends AsyncTask<Void,Void,Void> {
        public List<Download> list;

        public AddToDownloadsAsyncTask(List<Download> list) {
            this.list = list;
        }

        @Override
        public Void doInBackground(Void... voids) {
            SharedPreferences preferences= act.getSharedPreferences("save_story_0321", Context.MODE_PRIVATE);
            Set<String> links=preferences.getStringSet("downloads",null);
            String pkValue;

            // Both branches write the same keys; this one only starts a new set when none is
            // stored yet.
            if(links==null){
                links=new HashSet<>();
                for(int i=0;i<list.size();i++){
                    links.add(list.get(i).media_pk);
                }
                SharedPreferences.Editor editor=preferences.edit();
                editor.putStringSet("downloads",links);
                for (int i=0;i<list.size();i++) {
                    Download obj=list.get(i);
                    pkValue=obj.media_pk;
                    editor.putString(pkValue+":username",obj.username);
                    editor.putString(pkValue+":fullname",obj.fullname);
                    editor.putString(pkValue+":thumb_media_url",obj.image_media_url);
                    editor.putInt(pkValue+":media_type",obj.mediaType);
                    // A pk that repeats in the list overwrites its own keys, so the last record
                    // for that pk wins, and the set holds it once.
                    editor.putString(pkValue+":filePath",obj.media_localPath);
                }
                // apply writes to disk asynchronously and does not report failure.
                editor.apply();
            }
            else{
                // the stored set must not be modified in place, or the change is not persisted
                links=new HashSet<>(links);
                for(int i=0;i<list.size();i++){
                    links.add(list.get(i).media_pk);
                }
                SharedPreferences.Editor editor=preferences.edit();
                editor.putStringSet("downloads",links);
                for (int i=0;i<list.size();i++) {
                    Download obj=list.get(i);
                    pkValue=obj.media_pk;
                    editor.putString(pkValue+":username",obj.username);
                    editor.putString(pkValue+":fullname",obj.fullname);
                    editor.putString(pkValue+":thumb_media_url",obj.image_media_url);
                    editor.putInt(pkValue+":media_type",obj.mediaType);
                    editor.putString(pkValue+":filePath",obj.media_localPath);
                }
                editor.apply();
            }
            return null;
        }
    }
    public void addToDownloadsList(){
        // Passes a copy of the tobeDownloaded list, which the UI thread keeps appending to, to the
        // background task.
        AddToDownloadsAsyncTask addToDownloadsAsyncTask=new AddToDownloadsAsyncTask(new ArrayList<>(tobeDownloaded));
        addToDownloadsAsyncTask.execute();
    }

    @Override
    public void makeUnselectAll() {
        adapter.unselectall();

    }

    @Override
    public void makeSelectAll() {
        adapter.selectAll();

    }
    /**
     * Releases the next block of up to 18 posts from posts into fetcherList, starting where
     * fetcherList ends. With 40 posts and 18 shown, 18 to 35 are added; with 25 posts and 18
     * shown, 36 is not below 25, so 18 to 24 are added.
     */
    public void loadMorePosts() {

        System.out.println("load more called");
        if(fetcherList.size()<posts.size()){
            int start_index=fetcherList.size();
            if((start_index+18)<posts.size()){
                for(int index=start_index;index<(start_index+18);index++){
                    fetcherList.add(posts.get(index));
                    // Like the remainder path, this relies on the range callback on fetcherList to
                    // tell the adapter.
                    System.out.println("loading..");

                }
            }
            else{
                for(int index=start_index;index<posts.size();index++){
                    fetcherList.add(posts.get(index));
                    System.out.println("loading..");

                }

            }



        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops HasMoreData from sending further page requests once the fragment is destroyed,
        // and releases the downloader; the downloads already queued still finish.
        canRequestMore=false;
        mHandler=null;
        fetch.close();
        System.out.println("post fragment destroyed");

    }
}
