/*
 * Turns the logged-in user's profile reply into saved preferences and moves WebInstaLoginActivity
 * on, or shows a failure when the JSON does not parse. onResponse parses the user object and
 * records its pk as the current user in CURR_USER. It writes the profile and counts into a
 * per-user LOGIN_<pk> preferences file, then calls sendUserHome. A missing user or field throws
 * JSONException, which hides the loading screen and shows a toast on the UI thread.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.WebInstaLoginActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoResponse implements Callback{

    WebInstaLoginActivity act;
    SharedPreferences currUser, userInfo;
    public UserInfoResponse(WebInstaLoginActivity act) {
        this.act = act;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String json = response.body().string();
        response.body().close();
        System.out.println("response  : " + json);
        try {
            JSONObject root = new JSONObject(json);
            JSONObject user = root.getJSONObject("user");
            String userId = user.getString("pk");
            String profilePic = user.getString("profile_pic_url");
            String username = user.getString("username");
            String fullname = user.getString("full_name");

            // getInt throws if a count is missing or not numeric, sending control to the failure
            // path before anything is saved.
            int follows = user.getInt("following_count");
            int followers = user.getInt("follower_count");
            int posts = user.getInt("media_count");

            // CURR_USER stores only which user is active; the details go to a file keyed by that
            // id, so different users' data stay in separate files.
            currUser = act.getSharedPreferences("CURR_USER", Context.MODE_PRIVATE);
            currUser.edit().putString("userid", userId).apply();

            userInfo = act.getSharedPreferences("LOGIN_" + userId, Context.MODE_PRIVATE);
            userInfo.edit()
                    .putBoolean("isLoggedIn", true)
                    .putString("userid", userId)
                    .putString("profile_pic_url", profilePic)
                    .putString("user_name", username)
                    .putString("full_name", fullname)
                    .putInt("follows", follows)
                    .putInt("followers", followers)
                    .putInt("posts", posts)
                    .apply();

            // Runs on this callback thread, after both apply calls have already updated the
            // in-memory preferences.
            act.sendUserHome();

        } catch (JSONException e) {
            e.printStackTrace();
            // no user came back: the login page shows again, with a word why
            act.runOnUiThread(() -> {
                act.loading_screen.setVisibility(View.GONE);
                Toast.makeText(act, "login failed, please try again", Toast.LENGTH_SHORT).show();
            });
        }
    }
}
