/*
 * Shows the user's saved downloads in a three-column grid and offers open, repost, share and
 * delete actions for a chosen item. The list is read once in onCreate from the "save_story_0321"
 * preferences: a string set "downloads" holds media keys, and each key has companion entries for
 * names, thumbnail, media type and file path. showDialogs records the chosen Download and opens a
 * dialog whose four buttons all route through onClick. onClick runs the matching action and then
 * dismisses that dialog. Files are passed to other apps as FileProvider content URIs under the
 * authority package name plus ".provider".
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters.GridIconsDownloadsRecyclerViewAdapter;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.Download;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DownloadsActivity extends AppCompatActivity implements View.OnClickListener {
    public SharedPreferences downloads_pref;
    public List<Download> items;
    public RecyclerView rv;
    public String userid;
    public AlertDialog alertDialog;
    /**
     * Set by showDialogs and never cleared. Every file action reads it, and each returns early
     * while it is null.
     */
    public Download currselectedDownload;
    public GridIconsDownloadsRecyclerViewAdapter adapter;
    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Downloads");
        }
        else{
            System.out.println("no action bar");
        }
        // The list must exist before it is filled and before the adapter is built around it. The
        // adapter gets this same list, which deleteFile later edits in place.
        items=new ArrayList<Download>();

        initialiseDownloadsList();
        userid=getIntent().getStringExtra("userid");
        adapter=new GridIconsDownloadsRecyclerViewAdapter(items, this);
        rv=findViewById(R.id.downloads_activity_recyclerview);
        // Three columns, scrolling vertically, not reversed.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this, 3,LinearLayoutManager.VERTICAL,false);
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(adapter);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

    }
    /**
     * Builds one Download per key in the "downloads" set. Example: key "42" reads "42:username",
     * "42:fullname", "42:thumb_media_url", "42:media_type" and "42:filePath".
     */
    public void initialiseDownloadsList(){
        downloads_pref=getSharedPreferences("save_story_0321", MODE_PRIVATE);
        Set<String> media_pks=downloads_pref.getStringSet("downloads", null);
        if(media_pks!=null){
            // Items appear in the set's iteration order, which is not sorted.
            Iterator<String> iterator=media_pks.iterator();
            while (iterator.hasNext()){
                Download d=new Download();
                d.media_pk=iterator.next();
                d.username=downloads_pref.getString(d.media_pk+":username", "");
                d.fullname=downloads_pref.getString(d.media_pk+":fullname", "");
                d.image_media_url=downloads_pref.getString(d.media_pk+":thumb_media_url", "");
                // A missing type comes back as -1, which the file actions treat as video because
                // only 1 means image.
                d.mediaType=downloads_pref.getInt(d.media_pk+":media_type", -1);
                d.media_localPath=downloads_pref.getString(d.media_pk+":filePath", "");
                items.add(d);
            }
        }
        else{
            System.out.println("there are currently no downloads...");
        }

    }

    public void showDialogs(Download d){
        currselectedDownload=d;
        showCustomDialog();
    }

    /**
     * The dialog is inflated against the root view only for layout parameters, and is not attached
     * to it. The AlertDialog is kept so that onClick can dismiss it.
     */
    public void showCustomDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.downloads_user_dialog, (ViewGroup) findViewById(R.id.downloads_root_view), false);
        initializeDialog(view);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setView(view);
        alertDialog=builder.create();
        alertDialog.show();
    }

    public void initializeDialog(View view){
        view.findViewById(R.id.file_open).setOnClickListener(this);
        view.findViewById(R.id.file_repost).setOnClickListener(this);
        view.findViewById(R.id.file_share).setOnClickListener(this);
        view.findViewById(R.id.file_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.file_open:
                openFile();
                break;
            case R.id.file_repost:
                repostFile();
                break;
            case R.id.file_share:
                shareFile();
                break;
            case R.id.file_delete:
                deleteFile();
                break;
            default:
                break;
        }
        // Runs after every button, including unmatched ids. It relies on showCustomDialog having
        // set alertDialog first.
        alertDialog.dismiss();
    }

    public void openFile(){
        if(currselectedDownload==null){
            return;
        }
        String path=currselectedDownload.media_localPath;
        System.out.println(path);
        String property = getPackageName() + ".provider";
        if(currselectedDownload.mediaType==1){
            File myfile=new File(path);
            // In the image branch a missing file is only logged and the viewer is still launched.
            // The video branch returns instead.
            if(myfile.exists()){
                System.out.println("file "+" exist");
            }
            else{
                System.out.println("file doesnt exist");
            }
            // getUriForFile throws IllegalArgumentException if the path is outside the directories
            // configured for this provider.
            Uri mUri = FileProvider.getUriForFile(this, property, myfile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Lets the chosen viewer read the content URI without any storage permission of its
            // own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(mUri, "image/*");
            // Catches the case where no installed app handles the view intent, so the screen stays
            // open.
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            File myfile=new File(path);
            if(myfile.exists()){
                System.out.println("file "+" exist");
            }
            else{
                System.out.println("file doesnt exist");
                return;
            }
            Uri mUri = FileProvider.getUriForFile(this, property, myfile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(mUri, "video/*");
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Takes the same path as shareFile, opening a general share chooser for the stored path with
     * the MIME type picked by media type.
     */
    public void repostFile(){

        if(currselectedDownload!=null){
            String pth=currselectedDownload.media_localPath;
            System.out.println(pth);
            if(currselectedDownload.mediaType==1){
                createInstagramIntentImages(pth);
            }
            else{
                createInstagramIntentVideos(pth);
            }
        }
    }
    public void shareFile(){

        if(currselectedDownload!=null){
            String pth=currselectedDownload.media_localPath;
            System.out.println(pth);
            System.out.println(pth);
            if(currselectedDownload.mediaType==1){
                createInstagramIntentImages(pth);
            }
            else{
                createInstagramIntentVideos(pth);
            }
        }
    }
    /**
     * Removes only the media key from the "downloads" set and the item from the shown list. The
     * per-key entries and the file on disk are left as they are.
     */
    public void deleteFile(){
        if(currselectedDownload!=null){
            Set<String> pks=downloads_pref.getStringSet("downloads", null);
            if(pks!=null){
                // the stored set must not be modified in place, or the change is not persisted
                pks = new HashSet<>(pks);
                pks.remove(currselectedDownload.media_pk);
                downloads_pref.edit().putStringSet("downloads", pks).apply();
                // Dropping the item from the shared list and then calling notifyDataSetChanged
                // redraws the grid without it.
                items.remove(currselectedDownload);
                Toast.makeText(this, "File"+currselectedDownload.media_localPath+" deleted successfully", Toast.LENGTH_LONG).show();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends the image as EXTRA_STREAM in an ACTION_SEND intent and lets the user pick the target
     * app from a chooser.
     */
    private void createInstagramIntentImages(String path) {

        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);

        // Set the MIME type
        share.setType("image/*");
        String property = getPackageName() + ".provider";
        // Create the URI from the media
        File file= new File(path);
        Uri mUri = FileProvider.getUriForFile(DownloadsActivity.this, property, file);

        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, mUri);
        startActivity(Intent.createChooser(share, "Share to"));
    }

    private void createInstagramIntentVideos(String path) {

        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);

        // Set the MIME type
        share.setType("video/*");
        String property = getPackageName() + ".provider";
        // Create the URI from the media
        File file= new File(path);
        Uri mUri = FileProvider.getUriForFile(DownloadsActivity.this, property, file);

        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, mUri);
        startActivity(Intent.createChooser(share, "Share to"));
    }
}
