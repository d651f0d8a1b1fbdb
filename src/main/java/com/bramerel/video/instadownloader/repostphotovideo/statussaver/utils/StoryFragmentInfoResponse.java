/*
 * Parses a JSON reply listing story items into Story objects for a MegaStoriesFragment, then asks
 * that fragment to redraw on the UI thread. onResponse runs on the HTTP client's callback thread.
 * It reads the whole body, builds one Story per element of "items" and appends each to the
 * fragment's stories list. Only after the loop does it post loadData through the activity captured
 * at construction. processTakenAt turns an epoch-seconds string into a rounded "N hours ago"
 * label. A JSON error at any item ends the loop with the earlier items already added and no redraw
 * posted.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaStoriesFragment;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryFragmentInfoResponse implements Callback {

    public Fragment frag;
    public Activity act;

    public StoryFragmentInfoResponse(Fragment frag) {
        this.frag = frag;
        // The activity is read once here, so a fragment not yet attached yields null, which
        // onResponse checks before posting back to the UI thread.
        this.act = frag.getActivity();
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // string() reads the entire body into memory, and an OkHttp body can be consumed only
        // once.
        String resp = response.body().string();
        System.out.println(resp);
        try {
            JSONObject jobj = new JSONObject(resp);
            JSONArray items = jobj.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                Story s = new Story();
                JSONObject storyItem = items.getJSONObject(i);
                System.out.println(storyItem.toString(2));
                String takenAt = storyItem.getString("taken_at");
                s.userId = storyItem.getJSONObject("user").getString("pk");
                s.username = storyItem.getJSONObject("user").getString("username");
                s.fullname = storyItem.getJSONObject("user").getString("full_name");
                s.storyId = storyItem.getString("pk");
                // A media_type of 2 marks a video; any other value, or a missing key, makes the
                // story an image.
                if (storyItem.has("media_type")){
                    if (storyItem.getInt("media_type") == 2){
                        s.isVideo = true;
                    }else{
                        s.isVideo = false;
                    }
                }else{
                    s.isVideo = false;
                }
                System.out.println(s.toString()+"-story obj");
                // Candidate index 1 becomes the thumbnail and index 0 the HD image, so the array
                // needs at least two entries or a JSONException ends the loop.
                s.storyThumbnailResource = storyItem.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(1).getString("url");
                processTakenAt(takenAt, s);

                s.storyHDResource = storyItem.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                processTakenAt(takenAt, s);
                if (s.isVideo){
                    // Only videos read video_versions, taking its first entry as the HD video.
                    s.storyHDvideoResource = storyItem.getJSONArray("video_versions").getJSONObject(0).getString("url");
                }
                ((MegaStoriesFragment)frag).stories.add(s);
            }
            if(act == null){
                System.out.println("the activity is null - Story fragment info response");
                return;
            }

            // loadData touches views, so it is posted to the main thread instead of being called
            // from this callback thread.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MegaStoriesFragment)frag).loadData();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void processTakenAt(String takenAt, Story s){
        // Example: now 100,000 s and taken_at 89,200 s give diff 10,800 s, 3.0 hours, label "3
        // hours ago"; a diff of 5,400 s gives 1.5, which %.0f rounds to "2".
        Long nowSeconds = System.currentTimeMillis() / 1000;
        Long imageSeconds = Long.parseLong(takenAt);

        Long diff = nowSeconds - imageSeconds;
        // Dividing by 3600.00 forces floating-point division, so fractional hours survive until
        // formatting rounds them.
        double diffHours = diff / 3600.00;

        s.timesAgo = String.format("%.0f", diffHours) +  " hours ago";
    }
}
