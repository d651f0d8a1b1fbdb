/*
 * Shows a user's stories in a tabbed pager and downloads the selected ones to public Downloads
 * storage through a Fetch instance that runs at most three downloads at once.
 * downloadSelectedFiles turns each story in downloadableMedia into a Fetch Request via
 * addTodDownload, which also picks a file path and records a Download entry in tobeDownloaded.
 * That list is then written to private SharedPreferences on an AsyncTask, keyed by each story's
 * id. The activity is its own Fetch listener: onAdded builds the shared notification builder, and
 * onProgress and onCompleted only update it, doing nothing until onAdded has run.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters.StoriesSectionsPagerAdapter;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.StoriesFragment;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.Download;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.Story;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.Set;

public class Story_HighlightsShowerActivity extends AppCompatActivity
        implements StoriesFragment.OnFragmentInteractionListener, FetchListener {

    public String otherid;
    public String userid;
    public Fetch fetch;
    /**
     * Shared by every download; showNotification replaces it on each onAdded, so progress for any
     * download is drawn with the latest builder, though each notify still uses that download's own
     * id.
     */
    public Notification.Builder builder;
    /**
     * Assigned together with builder in showNotification and null before that, which is why
     * callers guard on builder alone.
     */
    public NotificationManagerCompat nmc;
    public StoriesFragment storiesFragment;
    /**
     * Stories picked for download; downloadSelectedFiles issues one request per entry.
     */
    public Set<Story> downloadableMedia;
    /**
     * Every Request that downloadSelectedFiles enqueued, appended in set iteration order.
     */
    public List<Request> allRequests;
    /**
     * Metadata built beside each request and saved by AddToDownloadsAsyncTask; entries build up
     * across calls, so each later save rewrites the earlier ones too.
     */
    public List<Download> tobeDownloaded;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story__highlights_shower);
        // The permission request is asynchronous; setup below continues at once, and
        // onRequestPermissionsResult may close the activity later.
        checkPermissions();
        Intent mIntent = getIntent();
        userid = mIntent.getStringExtra("userid");
        otherid = mIntent.getStringExtra("otherid");
        downloadableMedia = new HashSet<>();
        allRequests = new ArrayList<>();
        tobeDownloaded = new ArrayList<>();

        // Downloads beyond three stay queued until a slot frees.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(3)
                .build();
        fetch = Fetch.Impl.getInstance(fetchConfiguration);
        // Registered before any enqueue, so onAdded fires for every request and creates the
        // notification builder.
        fetch.addListener(this);

        StoriesSectionsPagerAdapter sectionsPagerAdapter = new StoriesSectionsPagerAdapter(this, getSupportFragmentManager(),userid,otherid);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onQueued(com.tonyodev.fetch2.Download download, boolean waitingOnNetwork) {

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
    public void onCompleted(com.tonyodev.fetch2.Download download) {
        System.out.println("request was successfully completed ");
        // show Notification here
        // Reusing the download id replaces that download's progress notification instead of adding
        // a new one.
        if(builder !=null) {
            builder.setContentTitle("Download Finished");
            // A max of 0 with indeterminate false removes the progress bar.
            builder.setProgress(0, 0, false);
            nmc.notify(download.getId(), builder.build());
        }

    }

    @Override
    public void onError(com.tonyodev.fetch2.Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
        System.out.println("there was an error "+ error );
    }

    @Override
    public void onProgress(com.tonyodev.fetch2.Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        if(builder !=null) {

            // Fetch reports progress as a percent, hence a max of 100; a value of 45 fills the bar
            // to 45%.
            builder.setProgress(100, download.getProgress(), false);
            nmc.notify(download.getId(), builder.build());
        }

    }

    @Override
    public void onPaused(com.tonyodev.fetch2.Download download) {
        System.out.println("the request was paused ");
    }

    @Override
    public void onResumed(com.tonyodev.fetch2.Download download) {

    }

    @Override
    public void onCancelled(com.tonyodev.fetch2.Download download) {
        System.out.println("request was successfully cancelled ");
    }

    @Override
    public void onRemoved(com.tonyodev.fetch2.Download download) {

    }

    @Override
    public void onDeleted(com.tonyodev.fetch2.Download download) {
        System.out.println("request was deleted");
    }

    @Override
    public void onDownloadBlockUpdated(com.tonyodev.fetch2.Download download, DownloadBlock downloadBlock, int totalBlocks) {

    }

    @Override
    public void onStarted(com.tonyodev.fetch2.Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
        System.out.println("the request download has been started ");
    }

    @Override
    public void onAdded(com.tonyodev.fetch2.Download download) {
        System.out.println("request was successfully addedd ");
        // show Notification here
        int id= download.getId();
        // The notification id equals the Fetch download id, so later progress and completion calls
        // update this same entry.
        showNotification(id,download);
    }

    public void showNotification(int notificationId, com.tonyodev.fetch2.Download download) {
        NotificationManager nm;

        // Notification channels exist only from API 26; creating a channel whose id already exists
        // keeps the existing one, so repeating this for each download adds no new channel.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("001", "channel01", NotificationManager.IMPORTANCE_HIGH));

            builder = new Notification.Builder(getApplicationContext(), "001");
            // The title shows the file path from index 41 on; substring throws if the path is
            // shorter than that.
            builder.setContentTitle("Downloading "+ download.getFile().substring(41));
            builder.setSmallIcon(android.R.drawable.ic_notification_clear_all);
            builder.setAutoCancel(false);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_DEFAULT);

            nmc = NotificationManagerCompat.from(getApplicationContext());
            nmc.notify(notificationId, builder.build());
        }
        else{

            // Below API 26 there is no channel, and the title omits the file name.
            builder = new Notification.Builder(getApplicationContext());
            builder.setContentTitle("Downloading");
            builder.setSmallIcon(android.R.drawable.ic_notification_clear_all);
            builder.setAutoCancel(false);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_DEFAULT);

            nmc = NotificationManagerCompat.from(getApplicationContext());
            nmc.notify(notificationId, builder.build());


        }
    }

    public void downloadSelectedFiles(){
        // The second argument is 0 for video and 1 for image, which picks the .mp4 or .jpg
        // extension.
        for (Story s : downloadableMedia) {
            if(s.isVideo)
                allRequests.add(addTodDownload(s,0));
            else
                allRequests.add(addTodDownload(s,1));
        }
        // Saves the metadata only after all requests are enqueued, in one background pass.
        addToDownloadsList();
        // Hides the fragment's download button, but only when a fragment reference has been set.
        if(storiesFragment!=null)
            storiesFragment.download_btn.setVisibility(View.GONE);

    }



    /**
     * Builds the target path, records the metadata, then picks the HD video or HD image URL from
     * isVideo and enqueues at high priority on any network type. It returns the request right
     * away, without waiting for enqueue to succeed; both enqueue callbacks are empty, so a failed
     * enqueue leaves no trace here.
     */
    public Request addTodDownload(Story s,int type){     //0->video 1-->image
        String file = prepareFilePath(type);
        addToTbeDownloadedList(s,file);
        String url;
        if(s.isVideo){
            url = s.storyHDvideoResource;
        }
        else{
            url = s.storyHDResource;
        }

        final Request request = new Request(url, file);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        fetch.enqueue(request, updatedRequest -> {
            //Request was successfully enqueued for download.
        }, error -> {
            //An error occurred enqueuing the request.
        });
        return request;

    }

    /**
     * Returns a random name under Downloads/story_saved; for type 0 the
     * result is <Downloads>/story_saved/File-<uuid>.mp4, a random UUID that no other download
     * shares.
     */
    public String prepareFilePath(int type){
        String ext=".jpg";
        if(type==0){
            ext=".mp4";
        }
        String sdPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).toString();

        File mkDir = new File(sdPath+"/story_saved");
        // mkdirs returns false when the folder already exists; the result is ignored either way.
        mkDir.mkdirs();

        UUID id= UUID.randomUUID();
        String file_name = "File-"+id+ext;
        String file_path = mkDir.getPath()+"/"+file_name;
        System.out.println(file_path);
        return file_path;
    }

    public void checkPermissions(){
        // Below API 23 permissions are granted at install, so nothing is asked.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // 123 is the request code matched in onRequestPermissionsResult.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        123);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loop returns at the first granted write permission and calls finish for every entry
        // before it. With the order [WRITE, READ], a granted write returns at index 0, while a
        // denied write calls finish at index 0 and again at index 1.
        if(requestCode==123){
            for(int i=0;i<grantResults.length;i++){
                if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i]==PackageManager.PERMISSION_GRANTED){
                    return;
                }
                else{
                    finish();
                }
            }
        }

    }

    public void addToTbeDownloadedList(Story s, String media_localPath){
        Download download = new Download();
        download.media_localPath = media_localPath;
        download.downloadedFrom = s.userId;
        // Stored as 2 for video and 1 for image.
        download.mediaType = s.isVideo?2:1;
        download.image_media_url = s.storyThumbnailResource;
        download.username = s.username;
        download.fullname = s.fullname;
        download.media_pk = s.storyId;
        tobeDownloaded.add(download);
    }

    public void addToDownloadsList(){
        // Hands the task a copy of the list, so it writes every entry gathered so far while the UI
        // thread may append more.
        new AddToDownloadsAsyncTask(new ArrayList<>(tobeDownloaded)).execute();
    }

    /**
     * Does the SharedPreferences work off the main thread. It stores an index set of story ids and
     * five keys per story.
     */
    private class AddToDownloadsAsyncTask extends AsyncTask<Void, Void, Void> {

        public List<Download> list;

        public AddToDownloadsAsyncTask(List<Download> l) {
            list = l;
        }

        @Override
        public Void doInBackground(final Void... params) {
            // Both branches use this same file and key names.
            SharedPreferences preferences = Story_HighlightsShowerActivity.this.getSharedPreferences("save_story_0321", Context.MODE_PRIVATE);
            // A null result means no download has been saved yet, so a fresh set is built.
            Set<String> orig_set = preferences.getStringSet("downloads", null);
            if (orig_set == null) {
                orig_set = new HashSet<String>();
                for (int i = 0; i < list.size(); i++) {
                    orig_set.add(list.get(i).media_pk);
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putStringSet("downloads", orig_set);
                for (int i = 0; i < list.size(); i++) {
                    Download d = list.get(i);
                    String media_pk = d.media_pk;
                    // Keys join the story id with a suffix; for id 123 this writes 123:username,
                    // which holds downloadedFrom.
                    editor.putString(media_pk + ":username", d.downloadedFrom);
                    editor.putString(media_pk + ":fullname", d.fullname);
                    editor.putString(media_pk + ":thumb_media_url", d.image_media_url);
                    editor.putInt(media_pk + ":media_type", d.mediaType);
                    editor.putString(media_pk + ":filePath", d.media_localPath);

                }
                // apply commits to memory at once and writes to disk asynchronously.
                editor.apply();
            } else {
                // copy: the set returned by getStringSet must not be modified
                orig_set = new HashSet<String>(orig_set);
                // Adds to the ids already saved; ids already present stay as one entry, and their
                // per-item keys are overwritten below.
                for (int i = 0; i < list.size(); i++) {
                    orig_set.add(list.get(i).media_pk);
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putStringSet("downloads", orig_set);
                for (int i = 0; i < list.size(); i++) {
                    Download d = list.get(i);
                    String media_pk = d.media_pk;
                    editor.putString(media_pk + ":username", d.downloadedFrom);
                    editor.putString(media_pk + ":fullname", d.fullname);
                    editor.putString(media_pk + ":thumb_media_url", d.image_media_url);
                    editor.putInt(media_pk + ":media_type", d.mediaType);
                    editor.putString(media_pk + ":filePath", d.media_localPath);

                }
                editor.apply();


            }
            return null;
        }
    }

}
