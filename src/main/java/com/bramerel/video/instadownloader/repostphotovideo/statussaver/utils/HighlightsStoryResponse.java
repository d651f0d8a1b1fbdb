/*
 * Parses the JSON "tray" of highlight reels into HighlightsStory objects and hands them to a
 * MegaActivity or a MegaStoriesFragment. whichOne picks the target: 1 for the Activity
 * constructor, 0 for both fragment constructors. Only the MegaStoriesFragment constructor also
 * sets formegastories and keeps that fragment's activity in acti for posting UI work. A plain
 * Fragment from the second constructor receives nothing and gets no UI call. A reply without
 * "status", or whose status contains "failed", returns before any parsing.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.MegaActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaStoriesFragment;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighlightsStoryResponse implements Callback {
    public int whichOne=1;//0-frag 1-act megastories
    public Activity act;
    public Fragment frag;
    public MegaStoriesFragment megaStoriesFragment;
    public boolean formegastories=false;
    /**
     * Set only by the MegaStoriesFragment constructor; it stays null otherwise, so the final UI
     * post is skipped.
     */
    public Activity acti;

    public HighlightsStoryResponse(Activity activity){
        this.act=activity;
        whichOne=1;
    }
    public HighlightsStoryResponse(Fragment fragment){
        this.frag=fragment;
        this.whichOne=0;
    }
    public HighlightsStoryResponse(MegaStoriesFragment fragment){
        this.megaStoriesFragment=fragment;
        this.whichOne=0;//for use of frag object
        this.formegastories=true;
        // Captured once, at construction; if the fragment has no activity then, getActivity
        // returns null and showHighlights is never posted.
        this.acti=megaStoriesFragment.getActivity();
    }
    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        String json=response.body().string();
        response.body().close();
        System.out.println(json);
        try {
            JSONObject responsePackage=new JSONObject(json);
            // Any status other than one containing "failed" goes on to parse, not just "ok".
            if(!responsePackage.has("status")){
                return;
            }else if(responsePackage.getString("status").contains("failed")){
                System.out.println("A request failed ");
                return;//some request failed
            }
            ArrayList<HighlightsStory> highlightsStories=new ArrayList<>();
            JSONArray items=responsePackage.getJSONArray("tray");
            for(int i=0;i<items.length();i++){
                HighlightsStory st=new HighlightsStory();
                st.id=items.getJSONObject(i).getString("id");
                // Each field uses a required getter, so one missing key throws and the whole tray
                // is dropped.
                st.cover_media_url=items.getJSONObject(i).getJSONObject("cover_media").getJSONObject("cropped_image_version").getString("url");
                st.media_id=items.getJSONObject(i).getJSONObject("cover_media").getString("media_id");
                st.userid=items.getJSONObject(i).getJSONObject("user").getString("pk");
                st.ranked_position=items.getJSONObject(i).getString("ranked_position");
                st.media_count=items.getJSONObject(i).getString("media_count");
                st.highlightTitle=items.getJSONObject(i).getString("title");
                highlightsStories.add(st);
            }
            // In activity mode, act is cast to MegaActivity, so the Activity constructor must be
            // given one or the cast throws on the network thread.
            if (whichOne==0) {
                //FRAGMENT
                if(formegastories){
                    megaStoriesFragment.highlightsStories.addAll(highlightsStories);
                }
            }else if(whichOne==1) {
                //ACTIVITY
                ((MegaActivity)act).highlightsStories.addAll(highlightsStories);
                // The list is filled on the network thread first; only the redraw is posted to the
                // UI thread.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MegaActivity)act).showHighlights();
                    }
                });
            }

            // For the MegaStoriesFragment path, the list was filled above on the network thread,
            // and only showHighlights runs on the UI thread.
            if(acti!=null)acti.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(formegastories){
                        megaStoriesFragment.showHighlights();
                    }
                }
            });




        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
