/*
 * Parses one JSON page of posts into PostFeed objects for an IGTVShowerActivity or a
 * MegaIGTVFragment. In fragment mode the constructor also stores the fragment's activity, so both
 * modes post UI work through act. Items are parsed only when status contains "ok", keeping the
 * ids, the media type, the first image candidate, a video URL for type 2 and the user pk. Activity
 * mode appends on the network thread and then calls showData. Fragment mode appends on the UI
 * thread, then calls HasMoreData with the "max_id" cursor when more pages exist, or showData when
 * none do.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import android.app.Activity;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.IGTVShowerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaIGTVFragment;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGTVinfoResponse implements Callback {

    /**
     * In fragment mode, this holds the activity the fragment had at construction time.
     */
    Activity act;//act or frag act
    MegaIGTVFragment frag;
    public boolean moreData=false;
    boolean forfrag=false;


    public IGTVinfoResponse(IGTVShowerActivity act){
        this.act=act;
    }
    public IGTVinfoResponse(MegaIGTVFragment frag){
        this.frag=frag;
        this.act=frag.getActivity();
        forfrag=true;
    }
    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        String json=response.body().string();
        response.body().close();
        System.out.println("this is the response for igtv "+json);
        try {
            JSONObject responsePackage=new JSONObject(json);
            if(responsePackage.has("status")&&responsePackage.getString("status").contains("ok")){
                String nextmaxid="";
                int moreAvailable=0;

                System.out.println(responsePackage.getBoolean("more_available")+" more available");
                if(responsePackage.getBoolean("more_available")) {
                    moreAvailable=1;
                    // The cursor key here is "max_id", not the "next_max_id" read by
                    // FeedsInfoResponse.
                    nextmaxid = responsePackage.getString("max_id");
                    System.out.println("next max id"+ nextmaxid);
                }
                JSONArray items=responsePackage.getJSONArray("items");
                ArrayList<PostFeed> postsData=new ArrayList<>();
                for(int i=0;i<items.length();i++){
                    PostFeed currentPost=new PostFeed();
                    currentPost.mediaType=-1;
                    JSONObject currpost=items.getJSONObject(i);

                    currentPost.taken_at=currpost.getString("taken_at");
                    currentPost.pk=currpost.getString("pk");
                    currentPost.id=currpost.getString("id");

                    currentPost.mediaType=currpost.getInt("media_type");
                    // Only candidate 0 is read, so hd_image_media_url, username and fullname stay
                    // null in these PostFeed objects.
                    currentPost.image_media_url=currpost.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                    if(currentPost.mediaType==2){
                        currentPost.video_media_url=currpost.getJSONArray("video_versions").getJSONObject(0).getString("url");
                    }

                    currentPost.userid=currpost.getJSONObject("user").getString("pk");
                    postsData.add(currentPost);
                }

                // Activity mode ignores moreAvailable and always calls showData once the posts are
                // added.
                if(forfrag==false) {
                    ((IGTVShowerActivity)act).posts.addAll(postsData);
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((IGTVShowerActivity)act).showData();
                        }
                    });

                }else {
                    // posts backs the grid's adapter, so it grows on the UI thread, just before
                    // the adapter is told
                    act.runOnUiThread(() -> frag.posts.addAll(postsData));
                    // The addAll runnable was posted before this one, and UI-thread runnables run
                    // in posting order, so the list is full before HasMoreData or showData runs.
                    if(moreAvailable!=0){
                        if(act!=null){
                            //more data available

                            String finalNextmaxid = nextmaxid;
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    frag.HasMoreData(finalNextmaxid);
                                }
                            });

                        }
                    }else
                    {
                        if(act!=null){
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    frag.showData();
                                }
                            });
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
