/*
 * OkHttp callback that turns a user-info JSON reply into a CommonUserObject and delivers it to the
 * owning activity on the UI thread. The activity must implement CommonUserDataSharingContract,
 * because the result is cast to it when it is delivered. A network failure, a status without ok,
 * or a JSON error each ends with no delivery at all.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons;

import android.app.Activity;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.CommonUserObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUserInfoResponse implements Callback {

    Activity activity;

    public CommonUserInfoResponse(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {


    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {


        // The body is read whole as one string before parsing, because it can be consumed only
        // once.
        final String json = response.body().string();
        response.body().close();

        System.out.println("common user data "+json);


        try {


            JSONObject res=new JSONObject(json);

            // This uses contains rather than equals, so any status text that includes ok passes.
            if(res.getString("status").contains("ok")) {

                JSONObject user=res.getJSONObject("user");

                // Each getString or getBoolean throws JSONException when its key is absent, which
                // drops the whole object into the catch below. Numeric values come back as text.
                String follower_count=user.getString("follower_count");
                String following_count=user.getString("following_count");
                String media_count=user.getString("media_count");
                String profile_pic_url=user.getString("profile_pic_url");
                boolean is_verified=user.getBoolean("is_verified");
                String biography=user.getString("biography");
                String total_igtv_videos=user.getString("total_igtv_videos");
                boolean has_highlight_reels=user.getBoolean("has_highlight_reels");
                String external_url=user.getString("external_url");
                String unique_id=user.getString("pk");



                // only another account's profile counts mutual followers; one's own has no such key
                String mutual_followers_count=user.optString("mutual_followers_count");

                System.out.println("profile pic - "+profile_pic_url);

                // The ninth argument is left empty, and the user id is set afterwards through the
                // public field rather than the constructor.
                final CommonUserObject commonUserObject=new CommonUserObject(follower_count,following_count,media_count,profile_pic_url,is_verified,biography,total_igtv_videos,has_highlight_reels,"",
                        external_url,mutual_followers_count);

                commonUserObject.userid=unique_id;




                // OkHttp calls onResponse off the main thread, so delivery is posted to the UI
                // thread, where the activity may update views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ((CommonUserDataSharingContract)activity).receiveUserObject(commonUserObject);

                    }
                });


            }

        }catch (JSONException ex)
        {
            ex.printStackTrace();
        }







    }




}
