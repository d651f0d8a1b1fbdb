/*
 * Runs the signed-in home screen. onCreate reads the user's profile and counts from the launching
 * intent and fills the drawer header and toolbar. It then restores that user's saved cookies and
 * queues an asynchronous stories-tray request whose response handler is given this activity.
 * populateRecyclerView refreshes the adapter built over the shared stories list and hides the
 * progress bar. It is public, as are the stories, cookies and pb fields, so the handler holding
 * this activity can reach them. Drawer items, toolbar buttons and the logout icon lead to other
 * screens, and receiveUserObject opens a dialog through this activity.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.MyAd.FBloadads;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.MyAd.loadintertialads;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters.GridIconsRecyclerViewAdapter;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.CommonActivityFunctions;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.CommonUserDataSharingContract;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.AppRater;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.CommonUserObject;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.StoryInfoCookieJar;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.StoryInfoResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, CommonUserDataSharingContract, View.OnClickListener, CommonActivityFunctions {

    /**
     * Returned by getActivityName for the CommonActivityFunctions contract.
     */
    private static final String TAG = "HomeActivity";
    public SharedPreferences favUsers;
    public ProgressBar pb;
    public TextView no_media_found;
    public GridIconsRecyclerViewAdapter latestStoryAdapter;
    public NavigationView nv;
    public AlertDialog alertDialog;
    /**
     * List handed to the adapter in onCreate; populateRecyclerView tests it for emptiness to
     * choose between the list and the no-media label.
     */
    public List<CommonUserObject> stories;
    public Set<String> favs;
    public String userid;
    String username, fullname, profile_pic_url;
    String following, followers, posts;
    /**
     * Created empty in onCreate before initializeCookies runs, so that method can add to it
     * without a null check.
     */
    public List<Cookie> cookies;
    SharedPreferences cookies_pref;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle drawerToggle;
    public RecyclerView rv;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes so its drawer indicator is redrawn to match
        // the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        System.out.println("post on resume called");
        // latestStoryAdapter is always built in onCreate, which runs before any resume, so the
        // list is redrawn each time the screen returns to the front.
        latestStoryAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the activity state is restored makes the indicator match whether the
        // drawer was left open or closed.
        drawerToggle.syncState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden because toolbar_fullName shows the user's name instead; the home
        // button is what opens the drawer.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        nv = findViewById(R.id.nav_view);
        nv.setNavigationItemSelectedListener(this);
        drawer = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(
                this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();
        no_media_found = findViewById(R.id.no_media_found);
        cookies = new ArrayList<>();
        stories = new ArrayList<>();
        // stories is created on the line above, so the adapter and populateRecyclerView work with
        // the same list object.
        latestStoryAdapter = new GridIconsRecyclerViewAdapter(stories, HomeActivity.this, true);
        rv = findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(latestStoryAdapter);
        Intent intent = getIntent();
        // Missing counts fall back to -1, so an absent "follows" extra becomes the string "-1",
        // not null.
        following = String.valueOf(intent.getIntExtra("follows", -1));
        followers = String.valueOf(intent.getIntExtra("followers", -1));
        posts = String.valueOf(intent.getIntExtra("posts", -1));
        username = intent.getStringExtra("user_name");
        fullname = intent.getStringExtra("full_name");
        profile_pic_url = intent.getStringExtra("profile_pic_url");
        userid = intent.getStringExtra("user_id");
        System.out.println(userid);
        // initializeUserData reads the name and picture extras from the intent again rather than
        // using the fields set above.
        initializeUserData(intent);
        // Must follow the userid assignment because the preference file name is built from it; a
        // null userid gives "COOKIES_PREFnull".
        initializeCookies();
        pb = findViewById(R.id.indeterminate_progress_bar);
        // Shown before the request is queued; populateRecyclerView hides it again.
        pb.setVisibility(View.VISIBLE);
        // A fresh client is built for this call, with StoryInfoCookieJar as its cookie jar.
        // enqueue runs the request off the main thread and hands the result to StoryInfoResponse.
        // pb is assigned before the request is queued, so it is already set when the handler is
        // created.
        new OkHttpClient.Builder().cookieJar(new StoryInfoCookieJar(this)).build()
                .newCall(new Request.Builder().url("https://i.instagram.com/api/v1/feed/reels_tray")
                        .header("User-Agent", "Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US")
                        .header("Connection", "close")
                        .header("language", "en")
                        .header("Accept", "*/*")
                        .header("X-IG-Capabilities", "3QI=")
                        .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .build())
                .enqueue(new StoryInfoResponse(this));


        toolbar.findViewById(R.id.toolbar_search_button).setOnClickListener(this);
        toolbar.findViewById(R.id.load_api_tesingActivity).setOnClickListener(this);


        RelativeLayout rlBanner = findViewById(R.id.rlBanner);
        // The banner view comes from the shared ad helper and is added to rlBanner.
        rlBanner.addView(loadintertialads.getInstance().banner(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance to consume the home button so it can open or close the
        // drawer; other items fall through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public void initializeUserData(Intent intent) {
        String fullName = intent.getStringExtra("full_name");
        String profile_pic_url = intent.getStringExtra("profile_pic_url");
        View header = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
        // profile is looked up in the activity layout, while userImage, username and logout come
        // from the drawer header at index 0.
        CircleImageView profile = findViewById(R.id.profile);
        CircleImageView userImage = header.findViewById(R.id.userImage);
        TextView username = header.findViewById(R.id.username);
        ImageView logout = header.findViewById(R.id.logout);
        ((TextView) findViewById(R.id.toolbar_fullName)).setText(fullName);
        username.setText(fullName);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(HomeActivity.this, "Logging user out", Toast.LENGTH_LONG).show();
                // commit writes synchronously, so the CURR_USER preferences are already cleared
                // when InitActivity starts.
                getSharedPreferences("CURR_USER", MODE_PRIVATE).edit().clear().commit();
                startActivity(new Intent(HomeActivity.this, InitActivity.class));
                // Finishing removes this screen from the back stack, so Back cannot return to the
                // logged-out home screen.
                finish();
            }
        });
        // The error drawable is shown when the URL is null or the load fails.
        Glide.with(this).load(profile_pic_url).dontAnimate().error(R.drawable.ic_photo_white_24dp).into(userImage);
        Glide.with(this).load(profile_pic_url).dontAnimate().error(R.drawable.ic_photo_white_24dp).into(profile);
    }

    public void initializeCookies() {
        String cookies_pref_name = "COOKIES_PREF" + userid;
        cookies_pref = getSharedPreferences(cookies_pref_name, MODE_PRIVATE);
        // A count of -1 means nothing was saved for this user. Otherwise the keys are read as
        // "0-pref", "1-pref" and so on; for a count of 3 that is 0-pref, 1-pref and 2-pref, and a
        // missing key is logged and skipped.
        if (cookies_pref.getInt("count", -1) != -1) {
            System.out.println("reachable code ");
            for (int i = 0, number_of_cookies = cookies_pref.getInt("count", -1); i < number_of_cookies; i++) {
                String cookie = cookies_pref.getString(i + "-pref", null);
                if (cookie != null) {
                    try {
                        System.out.println("cookie " + i + "-pref");
                        // Each stored string is parsed against the fixed API host, so the cookie's
                        // domain and path rules are applied relative to it.
                        cookies.add(Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookie));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                } else System.out.println("There is no cookie named as " + i + "-pref");
            }
        }
    }


    public void populateRecyclerView() {
        // With no stories the empty label is shown. This method never hides the label again, and
        // the progress bar is hidden on both paths.
        if (stories.isEmpty()) {
            pb.setVisibility(View.GONE);
            no_media_found.setVisibility(View.VISIBLE);
        }
        latestStoryAdapter.notifyDataSetChanged();
        pb.setVisibility(View.GONE);

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_downloads: {
                // Downloads opens only from the ad callback, so it opens only once callbackCall1
                // is invoked.
                FBloadads.getInstance().displayInterstitial(this, new FBloadads.MyCallback1() {
                    @Override
                    public void callbackCall1() {
                        startActivity(new Intent(HomeActivity.this, DownloadsActivity.class).putExtra("userid", userid));
                    }
                });
                break;
            }

            case R.id.menu_rateapp:
                AppRater.rateAppNow(this);

                break;
            case R.id.menu_shareapp: {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String shareMessage = "\nDownload Story Saver\n\n";
                    // The store link is built from the running package name, so it follows any
                    // change of application id.
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + " \n\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, "Choose one"));
                } catch (Exception e) {
                }
            }
        }
        // The drawer closes after every item, including unmatched ones, and returning true marks
        // the selection as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the toolbar show its options area.
        return true;
    }


    public void showCustomDialog(CommonUserObject c) {
        pb.setVisibility(View.GONE);
        // drawer_layout is passed only to supply layout parameters; attachToRoot is false, so the
        // dialog owns the view.
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.user_dialog, (ViewGroup) findViewById(R.id.drawer_layout), false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);
        alertDialog = builder.create();
        // Each call replaces the reference held in alertDialog with the newly shown dialog.
        alertDialog.show();

    }

    @Override
    public void onClick(View v) {
        // The two screens take the user id under different extra keys, "userid" and "user_id", and
        // each key must match what its receiver reads.
        switch (v.getId()) {
            case R.id.load_api_tesingActivity: {
                startActivity(new Intent(this, ApiTestingActivity.class).putExtra("userid", userid));
                break;
            }
            case R.id.toolbar_search_button: {
                startActivity(new Intent(this, SearchUsersActivity.class).putExtra("user_id", userid));
                break;
            }
        }
    }

    @Override
    public void receiveUserObject(CommonUserObject c) {
        // Implements CommonUserDataSharingContract by opening the user dialog, which also hides
        // the progress bar.
        showCustomDialog(c);
    }

    @Override
    public void doCommonWork() {

    }

    @Override
    public String getActivityName() {
        return TAG;
    }
}
