/*
 * Lets the viewer search accounts by name and shows the results in a three-column grid. Submitting
 * a query shows the spinner, hides the keyboard, clears the old results and sends one asynchronous
 * OkHttp request with a SearchUsersResponse bound to this activity. doCommonWork then hides the
 * spinner and redraws the grid from searchedUsers, the list the adapter shares. Cookies for the
 * viewer are loaded from the same per-user SharedPreferences layout that the profile screen reads.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters.GridIconsRecyclerViewAdapter;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.CommonActivityFunctions;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.CommonUserDataSharingContract;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.CommonUserObject;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.SearchUsersCookieJar;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.SearchUsersResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SearchUsersActivity extends AppCompatActivity implements CommonActivityFunctions, CommonUserDataSharingContract{

    /**
     * Starts true, so onPostResume keeps the search field's focus unless this flag is cleared.
     */
    public boolean shouldbefocused =true;
    public Toolbar toolbar;

    /**
     * This is the adapter's backing list, so results must be added to this instance before
     * doCommonWork refreshes the grid.
     */
    public List<CommonUserObject> searchedUsers;
    public SearchView search_view;
    public ProgressBar pb;
    public Set<String> favs;
    public SharedPreferences favUsers;
    public String userid;
    RecyclerView rv;
    public List<Cookie> cookies;
    public SharedPreferences cookies_pref;
    GridIconsRecyclerViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_users);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cookies = new ArrayList<>();
        searchedUsers= new ArrayList<>();

        // This extra is read under the key "user_id", unlike the "userid" key read by
        // MegaActivity.
        userid = getIntent().getStringExtra("user_id");
        pb = findViewById(R.id.indeterminate_progress_bar);
        // The spinner stays hidden until a query is submitted.
        pb.setVisibility(View.GONE);
        initializeCookies();

        search_view = toolbar.findViewById(R.id.search_view);

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                pb.setVisibility(View.VISIBLE);
                search(s);
                // Returning true marks the submit as handled, so SearchView does not run its own
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false means typing alone sends no request; only a submit searches.
                return false;
            }
        });

        rv=findViewById(R.id.recycler_view);
        rv.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL,false));
        adapter = new GridIconsRecyclerViewAdapter(searchedUsers,this,false);
        rv.setAdapter(adapter);
        // Expands the search field as soon as the screen opens, so the viewer can type without
        // tapping it first.
        search_view.setIconified(false);


    }

    public void search(String search){
        hideKeyboard(this);
        // Old results are cleared and the grid redrawn before the new request, so the previous
        // search does not linger while the new one loads.
        if(!searchedUsers.isEmpty()){
            searchedUsers.clear();
            adapter.notifyDataSetChanged();
        }
        // The query parameter is added through HttpUrl's builder, which percent-encodes it, so a
        // search such as "a b" is sent as "a%20b".
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new SearchUsersCookieJar(this)).build();
        // the search term is encoded so characters like & or # stay part of the query
        HttpUrl site = HttpUrl.parse("https://www.instagram.com/web/search/topsearch/?context=blended").newBuilder()
                .addQueryParameter("query", search)
                .build();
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
        SearchUsersResponse response = new SearchUsersResponse(this);
        // The call runs asynchronously; the response object gets this activity so it can reach
        // searchedUsers and doCommonWork.
        call.enqueue(response);
    }

    /**
     * Uses the same "count" and "N-pref" key layout as the profile screen, keyed by this screen's
     * userid.
     */
    public void initializeCookies(){

        String name = "COOKIES_PREF"+userid;
        cookies_pref = getSharedPreferences(name, Context.MODE_PRIVATE);
        if(cookies_pref.getInt("count",-1)!=-1){
            System.out.println("reachable code ");
            int count= cookies_pref.getInt("count",-1);
            for(int i=0;i<count;i++){
                String cookie =cookies_pref.getString(i+"-pref",null);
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



    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void doCommonWork() {

        pb.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void receiveUserObject(CommonUserObject object) {

    }


    /**
     * Hides the soft keyboard using the window token of the focused view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a throwaway View gives the call a non-null receiver for
        // getWindowToken.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Focus is cleared only when shouldbefocused is false, so with the default true the search
        // field keeps focus after resume.
        if(!shouldbefocused){
            search_view.clearFocus();
        }
    }

    @Override
    public String getActivityName() {
        return "SearchUsersActivity";
    }

}
