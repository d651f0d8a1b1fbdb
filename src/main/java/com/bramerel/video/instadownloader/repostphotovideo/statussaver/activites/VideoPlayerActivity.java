/*
 * Plays a remote MP4 named in the launching intent with ExoPlayer and lets the user save it to
 * shared storage or repost it. onCreate reads the intent extras, builds the player and starts
 * playback. The download and repost buttons both go through checkPermissionsAndDownload, which
 * queues a Fetch request to a random file under Pictures/story_saved and records the item's
 * details in shared preferences once the request is queued. Fetch listener callbacks drive the
 * progress bar, and onCompleted sets canShare and, if a repost is pending, opens a share chooser
 * for the saved file. The fields forRepost, canShare and ofilepath carry state between button
 * clicks and download callbacks.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.MyAd.loadintertialads;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.Set;

public class VideoPlayerActivity extends AppCompatActivity implements Player.EventListener,View.OnClickListener, FetchListener {
    // for internal use
     public  ImageView repost_btn;
    /**
     * Set only in onCompleted; tells the repost button that the saved file can be shared without
     * downloading it again.
     */
    public  boolean canShare = false;
    /**
     * Set when the repost button is pressed so that onCompleted opens the share chooser; cleared
     * again at the start of createInstagramIntent.
     */
    public  boolean forRepost = false;
    /**
     * Target path of the latest download, set in downloadMedia; non-null means a download was at
     * least started in this activity.
     */
    public  String ofilepath;
    public  String ofullname ;
    /**
     * Media key from the intent; saveDownloadInfo uses it as the set entry and as the prefix of
     * every preference key it writes.
     */
    public  String opk ;
    public  String ousername ;

    /**
     * Fetch instance obtained in onCreate; this activity is registered as its listener, so the
     * download callbacks below receive its events.
     */
    private Fetch fetch;
    @Override
    public void onPostResume() {
        super.onPostResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow is treated as a back press; other items go to the default
        // handling.
        switch (item.getItemId()){
            case android.R.id.home: onBackPressed(); return true;
            default: return super.onOptionsItemSelected(item);
        }

    }

    String url;
    ProgressBar spinnerVideoDetails;
    SimpleExoPlayer player;
    PlayerView videoFullScreenPlayer;
    String thumbUrl;
    ImageView downloadButton;
    ProgressBar downloadProgressBar;
    AlarmManager alarmManager;
    PendingIntent pendingIntent;
    public String thumbnailUrl;





    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Story Saver");

        } else {
            System.out.println("no action bar");
        }
        videoFullScreenPlayer = findViewById(R.id.videoFullScreenPlayer);
        spinnerVideoDetails = findViewById(R.id.spinnerVideoDetails);
        downloadButton = findViewById(R.id.video_activity_downloadButton);
        downloadProgressBar = findViewById(R.id.video_player_determinateProgressBar);
        // Fetch runs at most three downloads at the same time.
        final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(3)
                .build();


        fetch = Fetch.Impl.getInstance(fetchConfiguration);
        // onAdded compares ids with the last request, while the other callbacks act on whatever
        // download Fetch reports.
        fetch.addListener(this);


        repost_btn = findViewById(R.id.video_player_repost_btn);
        repost_btn.setOnClickListener(this);
        downloadButton.setOnClickListener(this);



        Intent intent = getIntent();
        // Only an intent whose "type" extra is "mp4" is played; any other value closes the
        // activity. The extras are read first because buildMediaSource needs url.
        if (intent.getStringExtra("type").equals("mp4")) {
            url = intent.getStringExtra("url");
            thumbUrl = intent.getStringExtra("thumbUrl");
            thumbnailUrl = intent.getStringExtra("thumbnailUrl");
            ofullname = intent.getStringExtra("fullname");
            opk = intent.getStringExtra("media_pk");
            ousername = intent.getStringExtra("username");

            // initializePlayer must run before buildMediaSource, which calls prepare on player.
            initializePlayer();
            try {
                buildMediaSource(Uri.parse(url));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            System.out.println("wrong intent arguments ");
            finish();
        }

        // The banner view from loadintertialads is placed inside the rlBanner layout.
        RelativeLayout adsView = findViewById(R.id.rlBanner);
        adsView.addView(loadintertialads.getInstance().banner(this));
    }

    private void initializePlayer() {


        // The null check means repeated calls keep the existing player instead of building a
        // second one.
        if (player == null) {

            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // DefaultAllocator(true, 16) trims memory on reset and uses 16-byte allocations; the
            // load control keeps 3 to 5 seconds buffered, starts playback after 1.5 s, resumes
            // after a rebuffer at 5 s, uses the default byte target (-1) and lets the time limits
            // win over the size limit.
            LoadControl loadControl=new DefaultLoadControl(new DefaultAllocator(true,16),3000,
                    5000,1500,5000,-1,true);



            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this),
                    trackSelector, loadControl);

            // Binding to the PlayerView gives the player a surface and on-screen controls.
            videoFullScreenPlayer.setPlayer(player);


        }

    }

    private void buildMediaSource(Uri uri) {


        // Measures bandwidth during playback.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this,
                        getString(R.string.app_name)), bandwidthMeter);
        // This is the MediaSource representing the media to be played.
        MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        // prepare starts loading the progressive source; playWhenReady starts playback once enough
        // is buffered, and the listener lets onPlayerStateChanged toggle the spinner.
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
        player.addListener(this);


    }


    // Exoplayer event listener: shows the spinner while buffering
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The spinner shows only while buffering and hides once ready; idle and ended leave it as
        // it is.
        switch (playbackState) {
            case Player.STATE_IDLE:
                //video is not currently buffered
                break;
            case Player.STATE_BUFFERING:
                spinnerVideoDetails.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_READY:
                spinnerVideoDetails.setVisibility(View.GONE);
                break;
            case Player.STATE_ENDED:
                break;
        }


    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onClick(View v) {

        int btnId = v.getId();
        // The download button always starts a new download; each call picks a new random file
        // name.
        if (btnId == R.id.video_activity_downloadButton) {

            checkPermissionsAndDownload();


        }
        else if(btnId == R.id.video_player_repost_btn){

         // The flag is set before any branch, so a download started here or one still running
         // opens the share chooser when onCompleted fires.
         forRepost = true;
         // A finished download is shared at once. If a download was started but has not completed,
         // ofilepath is set and canShare is false, so nothing more happens here and onCompleted
         // shares it later.
         if(canShare){
             if(ofilepath!=null){
                 createInstagramIntent("video/*",ofilepath);
             }
             else{
                 System.out.println("cant share from line 367");
             }

         }
         else if(ofilepath==null){
             //initiate a download for repost
             checkPermissionsAndDownload();
         }


        }

    }

    public void checkPermissionsAndDownload() {


        // From API 23 on, storage write access is a runtime permission: if already granted the
        // download starts now, otherwise the request goes out with code 123 and
        // onRequestPermissionsResult continues. Older versions grant it at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                //this means write permission is granted
                downloadMedia();
            } else {
                //permission is needed to granted
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 123);
            }
        } else {
            //system OS  is < marshmallow

            downloadMedia();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 123 is handled, and the download starts only if write permission is
        // among the granted results; a denial queues nothing.
        if (requestCode == 123) {

            for (int x = 0; x < grantResults.length; x++) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[x]) && grantResults[x] == PackageManager.PERMISSION_GRANTED) {

                    //permission was granted


                    downloadMedia();


                }

            }

        }
    }

    /**
     * Last request enqueued; onAdded compares its id with added downloads.
     */
    Request request;




    /**
     * Each call picks a new path, replaces ofilepath, and enqueues a high-priority request allowed
     * on any network type. The success callback records the item, and enqueue errors are ignored.
     */
    public void downloadMedia() {


        ofilepath = prepareFilePath();
        request = new Request(url,ofilepath);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);

        fetch.enqueue(request, updatedRequest -> {

            saveDownloadInfo(ofilepath,updatedRequest);

        }, error -> {

        });

    }

    public void saveDownloadInfo(String path, Request updatedRequest) {
        System.out.println("request was successfully enqueued");

        // Records are keyed by media pk: the "downloads" set lists the pks, and each pk has
        // "pk:field" entries for username, fullname, thumb URL, media_type and filePath. For
        // example, pk "123" gives "123:filePath". Saving the same pk again adds no new set entry
        // but overwrites its fields.
        SharedPreferences prefs = getSharedPreferences("save_story_0321", MODE_PRIVATE);
        Set<String> downloads = prefs.getStringSet("downloads", null);
        // On the first save the set does not exist yet, so a new one is created holding just this
        // pk.
        if (downloads == null) {
            HashSet<String> arrayset = new HashSet<>();
            arrayset.add(opk);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("downloads", arrayset);
            System.out.println("new item added to Downloads when otherDownloads = null");
            editor.putString(opk + ":username", ousername);
            editor.putString(opk + ":fullname", ofullname);
            editor.putString(opk + ":thumb_media_url", thumbnailUrl);
            editor.putInt(opk + ":media_type", 2);
            editor.putString(opk + ":filePath", path);
            editor.apply();

        } else {
            // the stored set must not be modified in place, or the change is not persisted
            downloads = new HashSet<>(downloads);
            downloads.add(opk);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("downloads", downloads);


            System.out.println("new item added to Downloads");
            editor.putString(opk + ":username", ousername);
            editor.putString(opk + ":fullname", ofullname);
            editor.putString(opk + ":thumb_media_url", thumbnailUrl);
            editor.putInt(opk + ":media_type", 2);
            editor.putString(opk + ":filePath", path);

            editor.apply();

        }


    }





    /**
     * Creates Pictures/story_saved if it is missing and names the file Video-N.mp4 with N a random
     * UUID, so no two downloads share a file.
     */
    public String prepareFilePath(){
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File newdir = new File(path + "/story_saved");
        newdir.mkdirs();
        String mediaName;

        mediaName = "Video-" + UUID.randomUUID() + ".mp4";
        path = newdir.getPath() + "/" + mediaName;


        System.out.println(path);
        return path;
    }




    @Override
    public void onQueued(@NonNull Download download, boolean waitingOnNetwork) {

    }

    @Override
    public void onWaitingNetwork(@NonNull Download download) {

    }

    @Override
    public void onCompleted(@NonNull Download download) {
        System.out.println("request was successfully completed ");
        // Marks the saved file as shareable, then resets and hides the progress bar that onStarted
        // showed.
        canShare = true;
        downloadProgressBar.setProgress(0);
        downloadProgressBar.setVisibility(View.INVISIBLE);
        // The repost branch shares ofilepath, the path of the latest download started in this
        // activity.
        if(forRepost){
            createInstagramIntent("video/*",ofilepath);
        }

    }

    @Override
    public void onError(@NonNull Download download, @NonNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
        System.out.println("there was an error "+error);

    }

    @Override
    public void onProgress(@NonNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {

        // Fetch reports progress as a percentage of the file, which is fed straight to the
        // progress bar.
        downloadProgressBar.setProgress(download.getProgress());
    }

    @Override
    public void onPaused(@NonNull Download download) {
        System.out.println("the request was paused ");
    }

    @Override
    public void onResumed(@NonNull Download download) {

    }

    @Override
    public void onCancelled(@NonNull Download download) {
        System.out.println("request was successfully cancelled ");
    }

    @Override
    public void onRemoved(@NonNull Download download) {

    }

    @Override
    public void onDeleted(@NonNull Download download) {
        System.out.println("request was deleted");
    }

    @Override
    public void onDownloadBlockUpdated(@NonNull Download download, @NonNull DownloadBlock downloadBlock, int totalBlocks) {

    }

    @Override
    public void onStarted(@NonNull final Download download, @NonNull final List<? extends DownloadBlock> downloadBlocks, final int totalBlocks) {
        System.out.println("the request download has been started ");
        // The bar appears and restarts at zero each time a download begins.
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setProgress(0);
    }

    @Override
    public void onAdded(@NonNull com.tonyodev.fetch2.Download download) {
        // Only logs when the added download is the one last enqueued from this activity.
        if(request != null && request.getId()==download.getId()){
            System.out.println("request was successfully addedd ");
        }
    }

    private void createInstagramIntent(String type, String filePath){

        try {



            // Cleared first so a later completion does not open the chooser again. The file is
            // wrapped in a content URI through FileProvider with the app's <package>.provider
            // authority. Any exception from building the URI or starting the chooser is printed,
            // and no chooser is shown.
            forRepost = false;
            // Create the new Intent using the 'Send' action.
            Intent share = new Intent(Intent.ACTION_SEND);
            // Set the MIME type
            share.setType(type);
            // Create the URI from the file
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(filePath));
            // Add the URI to the Intent.
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // Show the share chooser.
            startActivity(Intent.createChooser(share, "Share to"));



        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        // Playback pauses when the activity leaves the foreground; the player is kept until
        // onDestroy.
        player.setPlayWhenReady(false);
        super.onPause();


    }

    @Override
    public void onDestroy() {
        // Releasing the player frees its decoders and loading resources; releasing the
        // downloader lets the downloads already queued finish.
        if (player != null) {
            player.release();
        }
        fetch.close();
        super.onDestroy();

    }
}
