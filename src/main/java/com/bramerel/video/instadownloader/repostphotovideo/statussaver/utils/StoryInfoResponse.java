/*
 * Reads a story tray reply into CommonUserObject entries on HomeActivity, then asks that activity
 * to refresh its list on the UI thread. onResponse reads the body line by line. It stops early on
 * a failed status that carries a message, or when no tray is present. Otherwise it adds one entry
 * per tray element, holding user details and the hours since that user's latest_reel_media
 * timestamp. The constructor casts to HomeActivity, so any other activity fails there.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import android.app.Activity;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.HomeActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryInfoResponse implements Callback {

    private static final String TAG = "StoryInfoResponse";
    HomeActivity act;

    public StoryInfoResponse(Activity act) {
        this.act = (HomeActivity) act;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        InputStream in = response.body().byteStream();
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = "";
        // Lines are joined without their line breaks, which JSON parsing does not need.
        while((line = reader.readLine()) != null){
            sb.append(line);
        }
        response.body().close();
        try {
            JSONObject storyJson = new JSONObject(sb.toString());
            // getString throws if status is absent; the JSONException handler catches it, so
            // nothing is added and no refresh is posted.
            String status = storyJson.getString("status");
            // Both a message key and a status containing "failed" are needed to stop here; a
            // failed status without a message goes on to the tray check.
            if(storyJson.has("message") && status.contains("failed")){
                System.out.println(storyJson.getString("message"));
                return;
            }
            if(!storyJson.has("tray")){
                return;
            }
            JSONArray tray = storyJson.getJSONArray("tray");
            System.out.println("tray elements begin here with length" + tray.length());
            for (int i = 0; i < tray.length(); i++) {
                JSONObject usrObj = tray.getJSONObject(i);
                CommonUserObject csu = new CommonUserObject();

                JSONObject ownerObj = usrObj.getJSONObject("user");
                String username = ownerObj.getString("username");
                String fullname = ownerObj.getString("full_name");
                String profilePic = ownerObj.getString("profile_pic_url");
                String userId = ownerObj.getString("pk");


                String imageMedia = usrObj.getString("latest_reel_media");
                Long media = Long.parseLong(imageMedia);
                Long now = System.currentTimeMillis() / 1000;
                double diffHours = (now - media) / 3600.00;
                // times_ago holds only the rounded hour count, with no suffix, e.g. 7,200 s
                // elapsed gives "2".
                String timesAgo = String.format("%.0f", diffHours);

                csu.username = username;
                csu.profile_pic_url = profilePic;
                csu.times_ago = timesAgo;
                csu.fullname = fullname;
                csu.userid = userId;

                // Entries are appended, not replaced, so each reply adds to whatever the
                // activity's stories list already holds.
                act.stories.add(csu);
            }
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the main thread because it updates views; it runs after every tray
                    // entry has been added.
                    act.populateRecyclerView();
                }
            });
            System.out.println("tray elements ends here ");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
