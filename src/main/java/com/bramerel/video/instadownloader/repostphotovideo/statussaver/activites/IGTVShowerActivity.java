/*
 * Shows a three-column grid of another account's channel videos, fetches them with a signed POST,
 * and lets the user pick posts and download them with Fetch. onCreate loads the saved cookies for
 * the logged-in user, which supply the csrf token, and then sends the first page request, so
 * initializeCookies must run before initiateRequest. The download button turns each selected post
 * into a Fetch request and a Download record, then saves the records to shared preferences on a
 * background task. The Fetch listener callbacks drive one shared progress notification through the
 * builder and nmc fields.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters.GridIconsIGTVRecyclerViewAdapter;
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

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Registers itself with Fetch as the listener for every download event, and as the click handler
 * for the download button.
 */
public class IGTVShowerActivity extends AppCompatActivity implements FetchListener, View.OnClickListener {

    /**
     * userid is the logged-in account, which picks the cookie preferences file, and otherid is the
     * account whose channel is listed.
     */
    public String userid , otherid;
    public List<Cookie> cookies;
    public List<PostFeed> posts;
    public SharedPreferences cookies_pref;

    /**
     * Holds the whole stored cookie string until initiateRequest strips it down to the token
     * value.
     */
    public String csrftoken="";

    public RecyclerView rv;

    public GridIconsIGTVRecyclerViewAdapter adapter;


    public ImageView downloadContents;

    //global variables for the download
    public static final String NOTIFICATION_CHANNEL_ID = "001";
    public static final String NOTIFICATION_CHANNEL = "channel01";
    public NotificationManagerCompat nmc;

    public Fetch fetch;

    /**
     * Created by showNotification on each onAdded and shared by all downloads, so progress and
     * completion always update the most recently built notification.
     */
    public Notification.Builder builder;

    /**
     * A set, so adding the same post object twice still queues it only once.
     */
    public Set<PostFeed> downloadableMedia ;

    /**
     * Grows with every download click and is never read back in this class.
     */
    public List<Request> allRequests ;

    /**
     * Records queued for the background save, one per request, in the same order as allRequests.
     */
    public List<Download> tobeDownloaded;






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_igtvshower);
        checkPermissions();

        Intent intent = getIntent();

        cookies = new ArrayList<>();
        posts = new ArrayList<>();

        userid = intent.getStringExtra("userid");
        otherid = intent.getStringExtra("otherid");


        downloadContents = findViewById(R.id.selected_files_download);
        downloadContents.setOnClickListener(this);

        downloadableMedia = new HashSet<>();
        allRequests = new ArrayList<>();
        tobeDownloaded = new ArrayList<>();

        // At most three files download at once, and any further requests wait in Fetch's queue.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(3)
                .build();

        fetch = Fetch.Impl.getInstance(fetchConfiguration);


        fetch.addListener(this);


        adapter = new GridIconsIGTVRecyclerViewAdapter(posts,this);
        rv = findViewById(R.id.igtv_recyclerview);
        rv.setLayoutManager(new GridLayoutManager(this,3 , RecyclerView.VERTICAL , false ));
        rv.setAdapter(adapter);

        // Loads the cookies first, because initiateRequest reads csrftoken and needs it already
        // filled.
        initializeCookies();
        // A null max_id asks for the first page of the channel.
        initiateRequest(null);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.mymenu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.mybutton){

            // The adapter's own flag picks the action, and the menu title is flipped to offer the
            // opposite choice next time.
            if(adapter.isSelectedAll){
                adapter.unselectall();
                item.setTitle("SELECT ALL");
            }

            else {
                adapter.selectAll();
                item.setTitle("UNSELECT ALL");
            }


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.selected_files_download){
            downloadSelectedFiles();
        }

    }

    /**
     * Reads cookies from the "COOKIES_PREF"+userid file, where "count" gives how many exist and
     * each is stored under "i-pref"; for example, a count of 3 reads "0-pref", "1-pref" and
     * "2-pref".
     */
    public void initializeCookies(){

        cookies_pref = getSharedPreferences("COOKIES_PREF"+userid , MODE_PRIVATE);

        // -1 means nothing was ever saved, so the list and csrftoken stay empty.
        if(cookies_pref.getInt("count" , -1)!=-1) {

            System.out.println("reachable code ");
            int count = cookies_pref.getInt("count" , -1);

            for(int i = 0 ; i <count ;i++ ){

                String pref = i+"-pref";
                String cookie = cookies_pref.getString(pref , null);
                if(cookie != null){
                    try {
                        System.out.println("cookie");
                        // If several stored cookies mention csrftoken, the last one read wins.
                        if(cookie.contains("csrftoken")) csrftoken = cookie ;
                        cookies.add( Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")) , cookie ));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                else System.out.println("There is no cookie named as "+i+"-pref");
            }
        }
    }

    /**
     * Posts the channel request with a fresh random _uuid on every call; max_id is null for the
     * first page or carries the paging marker for the next one.
     */
    public void initiateRequest(String max_id){

        String _uuid = UUID.randomUUID().toString();
        String user_id = "user_" + otherid;

        // A new client is built on every call, and IGTVCookieJar receives this activity to supply
        // the cookies.
        OkHttpClient client =new OkHttpClient.Builder()
                .cookieJar(new IGTVCookieJar(this))
                .build();


        // Strips the name and path parts off the stored cookie text, so "csrftoken=abc; path=/"
        // becomes "abc"; running it twice is harmless because the prefixes are already gone.
        csrftoken = csrftoken.replace("csrftoken=","");
        csrftoken = csrftoken.replace("; path=/" , "");


        FormBody formBody ;
        // The two form bodies differ only in the added max_id field.
        if (max_id == null){
            formBody= new FormBody.Builder()
                    .add("id" , user_id)
                    .add("_uuid",_uuid)
                    .add("_uid",userid)
                    .add("_csrftoken",csrftoken)
                    .build();
        }
        else {
            formBody = new FormBody.Builder()
                    .add("id" , user_id)
                    .add("_uuid",_uuid)
                    .add("_uid",userid)
                    .add("_csrftoken",csrftoken)
                    .add("max_id" , max_id)
                    .build();
        }
        String url_Feed = "https://i.instagram.com/api/v1/igtv/channel/";
        System.out.println("url_Feed :"+url_Feed);
        Call call = client.newCall(new okhttp3.Request.Builder()
                .url(url_Feed)
                .post(formBody)
                .addHeader("User-Agent","Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US")
                .addHeader("Connection","close")
                .addHeader("Accept-Language", "en-US")
                .addHeader("language", "en")
                .addHeader("Accept", "*/*")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")

                .build());


        // Sends the request on OkHttp's own threads and returns at once; IGTVinfoResponse gets
        // this activity to handle the reply, and showData redraws the grid from posts.
        call.enqueue(new IGTVinfoResponse(this));

    }



    public void showData(){


        // Redraws the entire grid without any item diffing; it must run on the main thread.
        adapter.notifyDataSetChanged();




    }


    //call this on click listener
    public void downloadSelectedFiles(){


        // Every post turns into one Fetch request and one Download record, which
        // addToDownloadsList then saves in a single batch.
        for (PostFeed post : downloadableMedia){

            int media_type = post.mediaType;

            if (media_type == 2){

                // Passing 0 makes addTodDownload use the video URL and an .mp4 path.
                allRequests.add(addTodDownload(post,0));


            }

            else {

                allRequests.add(addTodDownload(post,1));

            }

        }

        addToDownloadsList();

        // Hides the button after one batch, so a second click cannot queue the same selection
        // again.
        downloadContents.setVisibility(View.GONE);

    }


    /**
     * Chooses the file path first and records it, so the saved Download entry points to the same
     * file the request writes; 0 picks the video URL, and any other value picks the image URL.
     */
    public Request addTodDownload(PostFeed post, int media_type){

        String file_path = prepareFilePath(media_type);
        addToTbeDownloadedList(post,file_path);
        String url_to_be_downloaded ;
        if (media_type == 0) url_to_be_downloaded = post.video_media_url;
        else url_to_be_downloaded = post.image_media_url;
        Request request = new Request(url_to_be_downloaded , file_path);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);

        // The enqueue callbacks do nothing; progress, completion and errors arrive through this
        // activity's FetchListener methods.
        fetch.enqueue(request , updatedRequest -> {
        } , error -> {
        });
        return request;

    }


    /**
     * Builds Downloads/story_saved/File-N plus an extension, where N is a random UUID, so no two
     * downloads share a file; for example, media_type 0 gives .../story_saved/File-<uuid>.mp4.
     */
    public String prepareFilePath(int media_type){

        String fileName;
        String prefix;
        String directory;
        String file_path;
        String extension;

        if (media_type == 0){
            extension = ".mp4";
        } else {
            extension = ".jpg";
        }


        prefix = "story_saved/";

        directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/"+prefix;


        File newfile = new File(directory);

        // Creates the folder when missing; when it already exists the false return is ignored.
        newfile.mkdirs();

        fileName = "File-"+ UUID.randomUUID()+extension;

        file_path =  newfile.getPath() + "/"+fileName;

        System.out.println(file_path);

        return file_path;

    }


    @Override
    public void onAdded(com.tonyodev.fetch2.Download download) {

        System.out.println("request was successfully addedd ");
        // Each newly added download rebuilds the shared builder and posts a notification under its
        // Fetch id.
        showNotification(download.getId(), download);

    }

    @Override
    public void onQueued(com.tonyodev.fetch2.Download download, boolean waitingOnNetwork) {

    }


    @Override
    public void onCancelled(com.tonyodev.fetch2.Download download) {

        System.out.println("request was successfully cancelled ");

    }

    @Override
    public void onCompleted(com.tonyodev.fetch2.Download download) {

        System.out.println("request was successfully completed ");

        // builder stays null until some onAdded has run, and then these updates are skipped.
        if (builder != null) {
            builder.setContentTitle("Download Finished");
            // A 0 maximum with indeterminate false removes the progress bar from the finished
            // notification.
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

        // Prints the Error itself, since a failure such as an HTTP error status carries no throwable.
        System.out.println("there was an error "+error);

    }


    @Override
    public void onPaused(com.tonyodev.fetch2.Download download) {

        System.out.println("the request was paused ");

    }

    @Override
    public void onProgress(com.tonyodev.fetch2.Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {

        if (builder != null) {
            // Fetch reports a percentage, so the maximum is 100; a value of -1 means the progress
            // is not yet known.
            builder.setProgress(100, download.getProgress(), false);
            nmc.notify(download.getId(), builder.build());
        }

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases this screen's downloader; the downloads already queued still finish.
        fetch.close();
    }

    @Override
    public void onWaitingNetwork(com.tonyodev.fetch2.Download download) {
    }


    public void showNotification(int id,com.tonyodev.fetch2.Download download) {

        // Android O and later need a channel before posting; calling createNotificationChannel
        // again with the same id leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL,
                            NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
            // the first 41 characters are the download directory path
            builder.setContentTitle("Downloading " + download.getFile().substring(41));
            builder.setSmallIcon(android.R.drawable.ic_notification_clear_all);
            builder.setAutoCancel(false);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            nmc = NotificationManagerCompat.from(getApplicationContext());
            nmc.notify(id, builder.build());
            return;
        }
        // Older versions get a plain title without the file name.
        builder = new Notification.Builder(getApplicationContext());
        builder.setContentTitle("Downloading");
        builder.setSmallIcon(android.R.drawable.ic_notification_clear_all);
        builder.setAutoCancel(false);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        nmc = NotificationManagerCompat.from(getApplicationContext());
        nmc.notify(id, builder.build());
    }


    /**
     * Only Android M and later grant permissions at runtime, and the answer arrives in
     * onRequestPermissionsResult under request code 123.
     */
    public void checkPermissions(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE )
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE }
                        , 123 );

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 123){

            // Returns as soon as it finds the write-storage entry granted; each entry checked
            // before that, including a denied write entry, calls finish(), which closes the
            // activity.
            for (int i = 0 ; i< grantResults.length ;i++){

                if ((Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) && (grantResults[i] == PackageManager.PERMISSION_GRANTED)){

                    return;

                } else finish();

            }
        }
    }


    /**
     * Copies the post fields a saved-downloads list needs, and keys the record by post.pk.
     */
    public void addToTbeDownloadedList(PostFeed post , String file_path){


            Download download = new Download();
            download.media_localPath = file_path;
            download.downloadedFrom = post.userid;
            download.mediaType = post.mediaType;
            download.image_media_url = post.image_media_url;
            download.username = post.username;
            download.fullname = post.fullname;
            download.media_pk = post.pk;
            tobeDownloaded.add(download);



    }


    public void addToDownloadsList(){

        // Passes a copy of the list, so the task saves every record gathered since the activity
        // started while the UI thread may append more.
        new AddToDownloadsAsyncTask(new ArrayList<>(tobeDownloaded)).execute();

    }


     /**
      * Saves download records off the main thread into the "save_story_0321" preferences file.
      */
     private class AddToDownloadsAsyncTask extends AsyncTask<Void,Void,Void>{

         public List<Download> list;

         public AddToDownloadsAsyncTask(List<Download> list){
             this.list = list;
         }

         @Override
         public Void doInBackground(Void... voids) {

             SharedPreferences sh = getSharedPreferences("save_story_0321" , MODE_PRIVATE);

             // Returns null the first time, when no downloads have been saved yet.
             Set<String> downloads_ids = sh.getStringSet("downloads" , null);

             // The first save builds a new id set, and later saves add the new pks to the stored
             // set; a pk already present stays once, but its fields are overwritten.
             if (downloads_ids == null){

                 Set<String> downloads = new HashSet<>();
                 for (int i = 0 ; i < list.size() ; i++){
                     downloads.add(list.get(i).media_pk);
                 }
                 SharedPreferences.Editor editor = sh.edit();
                 editor.putStringSet("downloads", downloads );

                 for (int i = 0 ; i < list.size(); i++ ) {
                     Download current = list.get(i);
                     String post_id = current.media_pk;
                     // Each record is stored under the pk plus a suffix; for example, pk "123"
                     // writes "123:username", "123:filePath" and so on, and the username key holds
                     // post.userid.
                     editor.putString(post_id + ":username", current.downloadedFrom);
                     editor.putString(post_id + ":fullname", current.fullname);
                     editor.putString(post_id + ":thumb_media_url", current.image_media_url);
                     editor.putInt(post_id + ":media_type", current.mediaType);
                     editor.putString(post_id + ":filePath", current.media_localPath);

                 }

                 // apply() writes to disk asynchronously, so the task can end before the file is
                 // written.
                 editor.apply();
             }

             else {

                 // Adds each pk to a copy of the set returned by getStringSet: the stored set must
                 // not be modified in place, or the change is not persisted.
                 downloads_ids = new HashSet<>(downloads_ids);
                 for (int i = 0 ; i < list.size(); i++){
                     downloads_ids.add(list.get(i).media_pk);
                 }

                 SharedPreferences.Editor editor = sh.edit();
                 editor.putStringSet("downloads", downloads_ids );


                 for (int i = 0 ; i < list.size(); i++ ){

                     Download current = list.get(i);
                     String post_id = current.media_pk;
                     editor.putString(post_id + ":username", current.downloadedFrom);
                     editor.putString(post_id + ":fullname", current.fullname);
                     editor.putString(post_id + ":thumb_media_url", current.image_media_url);
                     editor.putInt(post_id + ":media_type", current.mediaType);
                     editor.putString(post_id + ":filePath", current.media_localPath);
                 }

                 editor.apply();
             }


             return null;
         }
     }




}
