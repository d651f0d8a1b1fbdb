/*
 * Shows another account's profile screen: it reads that account's ids, names, counts and picture
 * URL from the launching Intent, fills a custom toolbar, and sets up a tabbed ViewPager and a
 * horizontal highlights strip. Session cookies saved per viewer id in SharedPreferences are loaded
 * into the cookies list. The highlights tray and the full user info are each fetched
 * asynchronously with OkHttp. The user info is fetched only on the first tap of the profile
 * picture, and the profile dialog is shown once receiveUserObject has stored the result.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters.GridIconsHighlightsRecyclerViewAdapter;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters.SectionsPagerAdapter;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.CommonUserDataSharingContract;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.CommonUserInfoResponse;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.CommonUserObject;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.HighlightsFragmentCookieJar;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.HighlightsStory;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.HighlightsStoryResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MegaActivity extends AppCompatActivity implements CommonUserDataSharingContract {
    /**
     * Starts false even though the Intent already carried counts, so the first tap on the picture
     * always fetches fresh info; only receiveUserObject sets it to true.
     */
    public boolean user_data_loaded=false;
    public String following,followers,posts,profile_pic_url;
    AlarmManager alarmManager;
    PendingIntent pendingIntent;
    /**
     * This same list instance is handed to highlightsAdapter, so it has to be changed in place
     * rather than reassigned for showHighlights' notifyDataSetChanged to show the new items.
     */
    public List<HighlightsStory> highlightsStories;
    public CircleImageView others_profile_pic;
    public TextView othersfullName;
    public TextView othersUsername;
    public Toolbar toolbar;
    public GridIconsHighlightsRecyclerViewAdapter highlightsAdapter;
    /**
     * Starts empty in onCreate, and every initializeCookies call appends the stored cookies to it.
     */
    public List<Cookie> cookies;
    public SharedPreferences cookies_pref;
    public RecyclerView highlights_rv;
    public String userid,otherid,username,fullname;
    public AlertDialog alertDialog;


    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mega);

        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        Intent intent=getIntent();
        // Any missing extra comes back as null; otherid is put straight into both request URLs.
        userid=intent.getStringExtra("userid");
        otherid=intent.getStringExtra("otherid");
        username=intent.getStringExtra("username");
        fullname=intent.getStringExtra("fullname");
        profile_pic_url=intent.getStringExtra("profile_pic_url");
        followers=intent.getStringExtra("followers");
        following=intent.getStringExtra("following");
        posts=intent.getStringExtra("posts");

        cookies = new ArrayList<>();
        highlights_rv = findViewById(R.id.horizontal_highlights_shower);
        highlightsStories= new ArrayList<>();
        // The adapter wraps the still-empty list, so the strip shows nothing until highlights
        // arrive and showHighlights refreshes it.
        highlightsAdapter = new GridIconsHighlightsRecyclerViewAdapter(highlightsStories,this,false);
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager(),userid,otherid);
        toolbar = findViewById(R.id.toolbar);
        othersfullName = toolbar.findViewById(R.id.fullName);
        othersUsername = toolbar.findViewById(R.id.userName);
        others_profile_pic = toolbar.findViewById(R.id.profile);
        others_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once data is loaded, taps reuse the stored fields; before that, a tap starts a
                // network fetch and the dialog waits for receiveUserObject.
                if(user_data_loaded){
                    showCustomDialog();

                }else{
                    requestUserInfo();
                }

            }
        });
        // This must run before getSupportActionBar, which returns null until a toolbar is
        // installed as the action bar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The default title is blanked so that only the custom fullName and userName views label
        // the toolbar.
        getSupportActionBar().setTitle("");
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);

        tabs.setupWithViewPager(viewPager);


        othersfullName.setText(fullname);
        othersUsername.setText(username);
        Glide.with(this).load(profile_pic_url).into(others_profile_pic);
        initializeCookies();
        highlights_rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        highlights_rv.setAdapter(highlightsAdapter);
        // The request starts last, after the layout manager and adapter are attached to
        // highlights_rv.
        requestHighlights();

    }


    /**
     * Rebuilds cookies from the file "COOKIES_PREF" plus userid, which stores a "count" and then
     * one cookie string per index: with count 3, the keys "0-pref", "1-pref" and "2-pref" are read
     * in order.
     */
    public void initializeCookies(){

        String name = "COOKIES_PREF"+userid;
        cookies_pref = getSharedPreferences(name, Context.MODE_PRIVATE);
        // loaded afresh on each call, so no cookie is sent twice
        cookies.clear();
        // -1 is the sentinel for "no count stored", so a viewer with no saved session loads
        // nothing; a stored count of 0 also loads nothing.
        if(cookies_pref.getInt("count",-1)!=-1){
            System.out.println("reachable code ");
            int count= cookies_pref.getInt("count",-1);
            for(int i=0;i<count;i++){
                String cookie =cookies_pref.getString(i+"-pref",null);
                // A missing index is only logged, and the loop continues with the next key.
                if(cookie!=null){
                    try {
                        System.out.println("cookie "+i+"-pref");
                        cookies.add(Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")),cookie));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }else{
                    System.out.println("There is no cookie named as "+i+"-pref");
                }
            }
        }


    }

    /**
     * Each call inflates a fresh view and creates a new dialog, and alertDialog holds only the
     * most recent one.
     */
    public void showCustomDialog(){
        // Because attachToRoot is false, the parent only supplies layout params and the dialog
        // owns the inflated view.
        View v = LayoutInflater.from(this).inflate(R.layout.user_dialog,(ViewGroup) findViewById(R.id.drawer_layout),false);
        initializeDialog(v);
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setView(v);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows whatever the fields hold: the Intent's values until receiveUserObject overwrites them.
     */
    public void initializeDialog(View v){
        TextView posts_tv = v.findViewById(R.id.user_dialog_no_of_posts);
        posts_tv.setText(posts);
        TextView followers_tv = v.findViewById(R.id.user_dialog_followers);
        followers_tv.setText(followers);
        TextView following_tv = v.findViewById(R.id.user_dialog_following);
        following_tv.setText(following);
        TextView username_tv = v.findViewById(R.id.user_dialog_username);
        username_tv.setText(username);
        TextView fullname_tv = v.findViewById(R.id.user_dialog_fullname);
        fullname_tv.setText(fullname);
        // With no URL, the picture view keeps its layout default; if a load fails, testing_image
        // is shown instead.
        if(profile_pic_url!=null){
            Glide.with(this).load(profile_pic_url).error(R.drawable.testing_image).into((CircleImageView)v.findViewById(R.id.user_dialog_profile_pic));
        }

    }

    /**
     * An empty list leaves the strip's visibility unchanged and skips the refresh.
     */
    public void showHighlights(){

        if(!highlightsStories.isEmpty()){
            highlights_rv.setVisibility(View.VISIBLE);

            highlightsAdapter.notifyDataSetChanged();
        }


    }

    public void requestHighlights(){
        String url = "https://i.instagram.com/api/v1/highlights/"+otherid+"/highlights_tray/";

        initializeCookies();

        // Each request builds its own client whose cookie jar is bound to this activity.
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new HighlightsFragmentCookieJar(this)).build();

        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent","Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US")
                .header("Connection","close")
                .header("language","en")
                .header("Accept","*/*")
                .header("X-IG-Capabilities","3QI=")
                .header("Content-type","application/x-www-form-urlencoded; charset=UTF-8")

                .build();
        HighlightsStoryResponse response = new HighlightsStoryResponse(this);

        Call call= client.newCall(request);
        // enqueue returns immediately, and OkHttp runs the response callback on a background
        // thread.
        call.enqueue(response);



    }

    /**
     * Fetches the full profile of otherid; the result is stored through receiveUserObject.
     */
    public void requestUserInfo(){

        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new HighlightsFragmentCookieJar(this)).build();
        String site = "https://i.instagram.com/api/v1/users/"+otherid+"/info";
        Request request = new Request.Builder()
                .url(site)
                .header("User-Agent","Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US")
                .header("Connection","close")
                .header("language","en")
                .header("Accept","*/*")
                .header("X-IG-Capabilities","3QI=")
                .header("Content-type","application/x-www-form-urlencoded; charset=UTF-8")

                .build();
        Call call = client.newCall(request);
        call.enqueue(new CommonUserInfoResponse(this));
    }

    @Override
    public void receiveUserObject(CommonUserObject object) {
        following=object.following;
        followers=object.followers;
        posts=object.posts;
        profile_pic_url=object.profile_pic_url;
        // The flag is set before the dialog opens, so later taps show the stored data without
        // another request.
        user_data_loaded=true;
        showCustomDialog();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();



    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }




}
