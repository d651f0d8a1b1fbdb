/*
 * Parses a user-search JSON reply into CommonUserObject entries and appends them to the
 * SearchUsersActivity's searchedUsers on the network thread. Once the loop completes, it asks the
 * activity, as a CommonActivityFunctions, to run doCommonWork on the UI thread. A reply without
 * "status", or whose status lacks "ok", adds nothing and triggers no UI call.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import android.app.Activity;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.SearchUsersActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.CommonActivityFunctions;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUsersResponse implements Callback{

    Activity act;
    /**
     * act is typed as Activity, but onResponse casts it to both SearchUsersActivity and
     * CommonActivityFunctions, so it must be both.
     */
    public SearchUsersResponse(Activity act){
        this.act=act;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String json=response.body().string();
        response.body().close();

        try {
            JSONObject responsePackage=new JSONObject(json);
            if(!responsePackage.has("status")){
                System.out.println("not reachable code ..");
            }else if(responsePackage.getString("status").contains("ok")){
                System.out.println("reachable");

                // Each entry wraps its fields in a "user" object. A missing key throws mid-loop:
                // users added before it stay in the list, and doCommonWork is not called.
                JSONArray queriedusers=responsePackage.getJSONArray("users");
                for(int i=0;i<queriedusers.length();i++){
                    System.out.println("reachable line 50");
                    JSONObject user=queriedusers.getJSONObject(i).getJSONObject("user");
                    String userid=user.getString("pk");
                    String username=user.getString("username");
                    String fullname=user.getString("full_name");
                    boolean isPrivate=user.getBoolean("is_private");
                    String profile_pic_url=user.getString("profile_pic_url");
                    boolean is_verified=user.getBoolean("is_verified");
                    CommonUserObject user_comm=new CommonUserObject();
                    user_comm.profile_pic_url=profile_pic_url;
                    user_comm.username=username;
                    user_comm.userid=userid;
                    user_comm.fullname=fullname;
                    user_comm.isPrivate=isPrivate;
                    user_comm.isVerified=is_verified;
                    System.out.println("reachable line 71");
                    ((SearchUsersActivity)act).searchedUsers.add(user_comm);
                    System.out.println("reachable line 71");
                }
                // Posted only after every user has been added, so doCommonWork sees the full list.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((CommonActivityFunctions)act).doCommonWork();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
