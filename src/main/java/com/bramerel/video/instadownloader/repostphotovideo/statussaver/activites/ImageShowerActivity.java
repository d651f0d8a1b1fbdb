/*
 * Shows one image passed in by intent, saves it to the public Pictures folder through a Fetch
 * download, and shares it to other apps. onCreate reads the image fields from the intent and
 * registers the activity as a listener on its Fetch instance. A download tap goes through
 * checkPermissionsAndDownload to downloadMedia, which enqueues a request and, once Fetch accepts
 * it, records the item in preferences. Fetch callbacks drive the progress bar, and onCompleted
 * marks the file as downloaded and clears the tap flags. The fields isforRepost,
 * isalreadyDownloaded and the taponce flags are shared state that decides whether a tap downloads,
 * shares, or only shows a toast.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.MyAd.loadintertialads;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.Set;

public class ImageShowerActivity extends AppCompatActivity implements FetchListener, View.OnClickListener {
    private static final String TAG = "ImageShowerActivity";
    ImageView imgview;
    ProgressBar downloadProgressBar;
    ImageView downloadButton;
    /**
     * Holds the last enqueued request, so onAdded can compare ids and react only to this download.
     */
    Request request;
    private Fetch fetch;
    public String ofullname;
    public String ousername;
    public String opk;
    public String url;
    /**
     * Set in downloadMedia before enqueueing, so a later repost tap can share the same file once
     * isalreadyDownloaded is true.
     */
    public String ofilepath;/// for repost
    public String thumbnailUrl;
    /**
     * Becomes true only in onCompleted. After that, download taps show a toast and repost taps
     * share ofilepath instead of fetching the image again.
     */
    public boolean isalreadyDownloaded=false;
    public ImageView repost_btn;
    public SharedPreferences adsPreferences;
public boolean isforRepost=false; // marks that the current request is made for repost
    /**
     * Set on the first download tap and cleared only in onCompleted, so taps while a download runs
     * do nothing.
     */
    public boolean taponce_for_download=false;
    public boolean taponce_for_repost=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_shower);
        adsPreferences=getSharedPreferences("ads-pref", MODE_PRIVATE);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Story Saver");
        }
        else{
            System.out.println("no action bar");
        }
        RelativeLayout rlbanner = findViewById(R.id.rlBanner);

        rlbanner.addView(loadintertialads.getInstance().banner(this));
        Intent intent=getIntent();
         imgview= findViewById(R.id.image_shower_imageView);
        downloadButton = findViewById(R.id.image_shower_downloadButton);
        downloadProgressBar=findViewById(R.id.image_shower_determinateProgressBar);

repost_btn=findViewById(R.id.image_shower_repost_btn);
repost_btn.setOnClickListener(this);
        // Up to three downloads may run at the same time on this Fetch instance.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(3)
                .build();

        fetch= Fetch.Impl.getInstance(fetchConfiguration);
        // Registering the activity as listener is what routes onStarted, onProgress and
        // onCompleted below back to this screen's views.
        fetch.addListener(this);

        Logger logger = fetchConfiguration.getLogger();
        logger.setEnabled(true);

        downloadButton.setOnClickListener(this);

        // only image results are shown here
        System.out.println("reachable code at line 36 ImageShowerActivity");

        // The caller must pass a "type" extra. Any value other than "img" closes the screen at
        // once, before any field is filled.
        if(intent.getStringExtra("type").equals("img")){
url=intent.getStringExtra("url");
  // load image
            Glide.with(this).load(url).into(imgview);
            // These values are later written by recordDownload under keys prefixed by the media_pk
            // value.
            thumbnailUrl=intent.getStringExtra("thumbnailUrl");
            ofullname=intent.getStringExtra("fullname");
            opk=intent.getStringExtra("media_pk");
            ousername=intent.getStringExtra("username");

        }else{
            Log.d(TAG, "onCreate: only image results accepted");
            finish(); // close
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow behaves like the back button.
            case android.R.id.home:
                ImageShowerActivity.this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onClick(View v) {
        // A download tap starts work only when no earlier tap is pending. A repost tap shares the
        // saved file if one exists; otherwise it fetches the image again with Picasso and shares a
        // temporary copy.
        int id= v.getId();
        if(id==R.id.image_shower_downloadButton){
            System.out.println( "file download request");
           if(taponce_for_download==true){

               if(isalreadyDownloaded==true){
                   Toast.makeText(this, "File is already downloaded", Toast.LENGTH_SHORT).show();
               }
               else{
               // process is already downloading

               }

           }
           else{
               taponce_for_download=true;
               // check for permission
               checkPermissionsAndDownload();
           }





        }
        else if(id==R.id.image_shower_repost_btn){
            if(isalreadyDownloaded==true){
                createInstagramIntent(ofilepath); //path is already stored
                return;
            }

shareItem();
        }
    }


    /**
     * Loads url into a bitmap with Picasso and, once it loads, opens a share chooser with a local
     * PNG copy of it. A failed load does nothing. Picasso holds its target weakly, so the field
     * keeps it until the load ends.
     */
    public Target shareTarget;
    public void shareItem()
    {
        Picasso.get().load(url).into(shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                startActivity(Intent.createChooser(share, "Share Image"));
            }
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

        });

    }
    /**
     * Writes bmp into the app-specific Pictures directory under a name such as
     * share_image_<millis>.png. It then wraps the file in a content URI from the FileProvider with
     * authority <package>.provider, so the receiving app can read it. Returns null if writing
     * fails. PNG is lossless, so the quality value 90 has no effect.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file =  new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * On API 23 and above, storage permission is requested at runtime when write access is
     * missing, and the download then starts only from onRequestPermissionsResult. Older versions
     * grant permissions at install time, so the download starts directly.
     */
    public void checkPermissionsAndDownload(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE )
                    != PackageManager.PERMISSION_GRANTED ) {
                requestPermissions( new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE},123);
            } else {
                downloadMedia();
            }
        }
        else{
            // just download
            downloadMedia();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 123 matches the request code passed in checkPermissionsAndDownload. Only the result for
        // the write permission decides whether downloadMedia runs.
        if(requestCode==123){
            for(int i=0;i<grantResults.length;i++){
                if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])){
                    if(grantResults[i]==PackageManager.PERMISSION_GRANTED){
                        downloadMedia();
                    }
                    else{
                        // denied: a later tap asks again
                        taponce_for_download=false;
                    }
                }
            }
        }

    }

    /**
     * Enqueues a new download only while nothing has been downloaded yet. Otherwise it shares the
     * stored file for a repost, or shows a toast.
     */
    public void downloadMedia(){

if(isalreadyDownloaded==false){
    final String filePath=prepareFilePath(); // path for download also set for repost uses
    // The path is stored before enqueueing, so the enqueue callback and later repost taps use the
    // same file.
    ofilepath=filePath;

    request=new Request(url,filePath);
    request.setPriority(Priority.HIGH);
    request.setNetworkType(NetworkType.ALL);

    // The success lambda runs when Fetch accepts the request, not when the file finishes. This
    // means recordDownload writes preferences before the bytes exist. An enqueue error frees the
    // download button for another tap.
    fetch.enqueue(request,(updatedRequest)->{
        recordDownload(ofilepath,updatedRequest);
    }, (error)->{
        //An error occurred enqueuing the request.
        taponce_for_download=false;

    } );

}
else{
if(isforRepost){
    createInstagramIntent(ofilepath);


}
else{
    Toast.makeText(this, "File already downloaded", Toast.LENGTH_SHORT).show();
}

}


    }

    /**
     * Adds opk to the "downloads" string set in save_story_0321 and stores the item's fields under
     * keys prefixed by opk. For example, opk 123 gives 123:username and 123:filePath. Every item
     * saved here gets media_type 1. A repeated opk leaves the set unchanged and overwrites its
     * fields.
     */
    public void recordDownload(String filePath, Request r){
        System.out.println("request was successfully enqueued");

        SharedPreferences sp=getSharedPreferences("save_story_0321", MODE_PRIVATE);
        SharedPreferences.Editor editor;
        Set<String> otherDownloads = sp.getStringSet("downloads", null);
        if (otherDownloads == null) {
            // first-time initialization
            otherDownloads = new HashSet<String>();
            otherDownloads.add(opk);
            editor = sp.edit();
            editor.putStringSet("downloads", otherDownloads);
            System.out.println("new item added to Downloads when otherDownloads = null");
            editor.putString(opk+":username", ousername);
            editor.putString(opk+":fullname", ofullname);
            editor.putString(opk+":thumb_media_url", thumbnailUrl);
            editor.putInt(opk+":media_type",1);
            editor.putString(opk+":filePath", filePath);
            editor.apply();
        }
        else {
            // the stored set must not be modified in place, or the change is not persisted
            otherDownloads = new HashSet<>(otherDownloads);
            otherDownloads.add(opk);
            editor = sp.edit();
            editor.putStringSet("downloads", otherDownloads);
            System.out.println("new item added to Downloads");
            editor.putString(opk+":username", ousername);
            editor.putString(opk+":fullname", ofullname);
            editor.putString(opk+":thumb_media_url", thumbnailUrl);
            editor.putInt(opk+":media_type",1);
            editor.putString(opk+":filePath", filePath);
            editor.apply();
        }

    }
    /**
     * Builds a path in the public Pictures/story_saved folder and creates the folder if it is
     * missing. The file name contains a random UUID, so no two downloads share a file:
     * .../story_saved/Image-<uuid>.jpg, or Image-forrepost<uuid>.jpg when isforRepost is set.
     */
    public String prepareFilePath(){
        final String directoryPath= Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File file=new File(directoryPath+"/story_saved");
        file.mkdirs();
        String filename;
        if(isforRepost){
            filename="Image-forrepost"+UUID.randomUUID()+".jpg";
        }
        else{
            filename="Image-"+UUID.randomUUID()+".jpg";
        }

                      final String filePath=file.getPath()+"/"+filename;
        System.out.println(filePath);
        return filePath;
    }
    @Override
    public void onAdded(@NotNull Download download) {
        if(request!=null){
            // Fetch reports every download it tracks, so only the one whose id matches the last
            // request is acted on.
            if(request.getId()==download.getId()){
                // work

                if(isforRepost){

                }
                else{
                    System.out.println("request was successfully addedd ");
                }

    }
        }

    }

    @Override
    public void onCancelled(@NotNull Download download) {
        System.out.println("request was successfully cancelled ");

    }

    /**
     * A repost completion shares the finished file at once; any other completion hides and resets
     * the progress bar. In both cases isalreadyDownloaded becomes true and isforRepost and both
     * tap flags are cleared, so the next tap starts fresh.
     */
    @Override
    public void onCompleted(@NotNull Download download) {
        System.out.println("request was successfully completed ");
        if(isforRepost){

              createInstagramIntent(download.getFile());
            System.out.println("290 " +"onCompleted for repost");
            isalreadyDownloaded=true;


        }
        else{
            System.out.println( "290 this is also getting called");
            downloadProgressBar.setProgress(0);
            downloadProgressBar.setVisibility(View.INVISIBLE);
            isalreadyDownloaded=true;
        }
        ///
        isforRepost=false;
        if(taponce_for_repost==true){
            taponce_for_repost=false;
        }
        if(taponce_for_download){
            taponce_for_download=false;
        }

    }

    @Override
    public void onDeleted(@NotNull Download download) {
        System.out.println("request was deleted");
    }

    @Override
    public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int totalBlocks) {

    }

    @Override
    public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
        System.out.println("there was an error "+error);
        // the download failed, so a later tap may try again
        taponce_for_download=false;

    }

    @Override
    public void onPaused(@NotNull Download download) {
    System.out.println("the request was paused " );
    }

    @Override
    public void onProgress(@NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        // Fetch's percentage value is used directly as the bar position.
        downloadProgressBar.setProgress(download. getProgress());
    }

    @Override
    public void onQueued(@NotNull Download download, boolean waitingOnNetwork) {

    }

    @Override
    public void onRemoved(@NotNull Download download) {

    }

    @Override
    public void onResumed(@NotNull Download download) {

    }

    /**
     * Only a normal download shows the progress bar, starting from zero, and a "download started"
     * toast. A repost download runs without visible progress.
     */
    @Override
    public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
        System.out.println("the request download has been started ");

        if(isforRepost){
            System.out.println("351 "+"download started");

        }
        else{
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadProgressBar.setProgress(0);
            Context context = getApplicationContext();
            CharSequence text = "download started";
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();

        }



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases this screen's downloader; the downloads already queued still finish.
        fetch.close();
    }

    @Override
    public void onWaitingNetwork(@NotNull Download download) {

    }
    /**
     * Shares an existing file through the same FileProvider authority that getLocalBitmapUri uses.
     * A null path, as before any download, returns without doing anything.
     */
    private void createInstagramIntent(String path) {
        if (path == null) // nothing to share
            return;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        Uri uri = FileProvider.getUriForFile(this, getPackageName()+".provider", new File(path));
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share to"));
    }
}
