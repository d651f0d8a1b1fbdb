/*
 * Startup screen that initialises the Audience Network SDK and then immediately routes to another
 * screen based on stored login state. loadSharedPreferences reads the active user id from
 * CURR_USER and checks that user's own login preferences. It then opens either HomeActivity with
 * the stored profile fields or MainActivity. Every path ends with finish, so this screen never
 * stays on the back stack.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.MainActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.MyAd.FBloadads;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.MyAd.loadintertialads;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;

public class InitActivity extends AppCompatActivity {
    private static final String TAG = "InitActivity";
    private SharedPreferences loginInfo;
    private SharedPreferences currUserInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_init);
        AudienceNetworkAds.initialize(this);
loadSharedPreferences();

    }




    // if the stored user is logged in open the home dashboard, otherwise open the main screen
    public void loadSharedPreferences(){
        // A missing "userid" means no active user, which leads straight to MainActivity.
        currUserInfo = getSharedPreferences("CURR_USER", MODE_PRIVATE);
        Log.d(TAG, "loadSharedPreferences: "+currUserInfo);
        String currUserId = currUserInfo.getString("userid",null);
        Log.d(TAG, "loadSharedPreferences: "+currUserId);
        if(currUserId != null){ // if Active User is Set
            // Each user's login data lives in a separate preferences file named LOGIN_ plus the
            // id, for example LOGIN_42.
            loginInfo = getSharedPreferences("LOGIN_"+currUserId, MODE_PRIVATE);
            if(loginInfo.getBoolean("isLoggedIn", false)){
                // Interstitial ads from both loaders are preloaded only for a logged-in user, just
                // before the dashboard opens.
                FBloadads.getInstance().loadintertialads(InitActivity.this);
                loadintertialads.getInstance().loadintertialads(InitActivity.this);
                Intent startHomeDashActivity = new Intent(InitActivity.this, HomeActivity.class);
                startHomeDashActivity.putExtra("user_id", currUserId);
                startHomeDashActivity.putExtra("profile_pic_url", loginInfo.getString("profile_pic_url",null));
                startHomeDashActivity.putExtra("full_name", loginInfo.getString("full_name",null));
                startHomeDashActivity.putExtra("user_name", loginInfo.getString("user_name",null));
                // -1 stands for a count that was never stored.
                startHomeDashActivity.putExtra("follows", loginInfo.getInt("follows",-1));
                startHomeDashActivity.putExtra("followers", loginInfo.getInt("followers",-1));
                startHomeDashActivity.putExtra("posts", loginInfo.getInt("posts",-1));

                startActivity(startHomeDashActivity);
                finish();
                return;
            } else {
                // A user recorded as active but not logged in has their login file emptied before
                // the app falls back to MainActivity.
                loginInfo.edit().clear().apply();
                startActivity(new Intent(InitActivity.this, MainActivity.class));
                finish();
                return;
            }
        } else { // if No Active User Exists
            startActivity(new Intent(InitActivity.this, MainActivity.class));
            finish();
            return;
        }
    }
}
