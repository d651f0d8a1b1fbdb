/*
 * Parses one highlight reel's items into Story objects, appends each to the activity's
 * highlightCollection on the network thread, and then calls updateResults on the UI thread. The
 * reel is looked up under "reels" by highlight_id, so the id given to the constructor must match a
 * key in the reply.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.Single_HighlightShowerActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleHighlightsStoryResponse implements Callback {

    Single_HighlightShowerActivity act;
    public String otherid;
    public String highlight_id;
    public SingleHighlightsStoryResponse(Single_HighlightShowerActivity activity,String otherid,String hiid){
        this.act=activity;
        this.otherid=otherid;
        this.highlight_id=hiid;
    }
    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String json=response.body().string();
        response.body().close();
        System.out.println("single highlight data received "+json);
        try {
            JSONObject responsePackage=new JSONObject(json);

            // There is no status check; a missing "reels" entry for highlight_id throws
            // JSONException, and nothing is added or shown.
            JSONArray items=responsePackage.getJSONObject("reels").getJSONObject(highlight_id).getJSONArray("items");
            for(int i=0;i<items.length();i++){
                Story story=new Story();
                JSONObject item=items.getJSONObject(i);

                System.out.println(item.toString(2));

                String takenAt = item.getString("taken_at");
                story.userId=item.getJSONObject("user").getString("pk");

                story.username=item.getJSONObject("user").getString("username");
                story.fullname=item.getJSONObject("user").getString("full_name");
                story.storyId=item.getString("pk");
                // Only media_type 2 counts as video; an absent or other value means image.
                if(item.has("media_type")){
                    if(item.getInt("media_type")==2){
                        story.isVideo=true;
                    }else story.isVideo=false;
                }else story.isVideo=false;

                System.out.println(story.toString()+"-story obj");

                // Candidate 1 is the thumbnail and candidate 0 the HD image, so fewer than two
                // candidates throws and stops the loop.
                story.storyThumbnailResource=item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(1).getString("url");

                processTakenAt(takenAt, story);

                story.storyHDResource=item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                if(story.isVideo){
                    story.storyHDvideoResource=item.getJSONArray("video_versions").getJSONObject(0).getString("url");
                }

                // Stories already added stay in the list if a later item throws, but updateResults
                // is then never posted.
                act.highlightCollection.add(story);
            }
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {act.updateResults();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * taken_at is read as epoch seconds. Example: 30 hours ago gives storyTimeAgo 108000,
     * timeHours 30, timeDays 1.25, which is over 1, so the text is "1 days ago". At exactly 24
     * hours timeDays is 1.0, not over 1, giving "24 hours ago". A non-numeric value throws
     * NumberFormatException, which the JSONException handler does not catch.
     */
    public void processTakenAt(String takenAt,Story story){
        long storyTimeAgo=(System.currentTimeMillis()/1000)-Long.parseLong(takenAt);
        double timeHours=(double)storyTimeAgo/3600;
        double timeDays=timeHours/24;
        if(timeDays>1){
            story.timesAgo=String.format("%.0f",timeDays)+" days ago";
        }else {
            story.timesAgo = String.format("%.0f", timeHours) + " hours ago";
        }
    }
}
