/*
 * OkHttp callback that turns one JSON page of posts into PostFeed objects and delivers them to a
 * MegaPostsFragment or a FeedsShowerActivity, depending on which constructor built it. On the
 * network thread it reads the whole body. Only if "status" contains "ok" does it walk "items",
 * copying ids, the media type, two image URLs, a video URL for type 2 and the user fields.
 * Fragment mode appends to frag.posts, then on the fragment activity's UI thread calls HasMoreData
 * with the next cursor, or with null when no pages remain. Activity mode appends to act.posts and
 * has the activity load them on its UI thread. onFailure does nothing, so a network error leaves
 * both lists unchanged.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.FeedsShowerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaPostsFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedsInfoResponse implements Callback {

    FeedsShowerActivity act;
    MegaPostsFragment frag;
    public boolean moreData=false;
    /**
     * Set only by the fragment constructor; onResponse reads it to choose which list receives the
     * parsed posts.
     */
    public boolean setToFragment=false;
    public FeedsInfoResponse(FeedsShowerActivity act){
        this.act=act;
    }
    public FeedsInfoResponse(FeedsShowerActivity act,boolean moreavailable) {
        this.act=act;
        moreData=moreavailable;
    }

    public FeedsInfoResponse(MegaPostsFragment frag){
        this.frag=frag;
        setToFragment=true;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Joining lines without a separator is harmless for JSON, where line breaks are only
        // whitespace between tokens.
        BufferedReader br=new BufferedReader(new InputStreamReader(response.body().byteStream()));
        StringBuilder sb=new StringBuilder();
        String output;
        while ((output=br.readLine())!=null)sb.append(output);


        // The body is closed only after it has been fully read into sb.
        response.body().close();
        String json=sb.toString();
        System.out.println(json);
        try {
            JSONObject responsePackage=new JSONObject(json);
            // This is a substring test, so any status containing "ok" passes. A missing or
            // different status skips all parsing, and no UI call is made.
            if(responsePackage.has("status")&&responsePackage.getString("status").contains("ok")){
                String nextmaxid="";
                int moreAvailable=0;

                System.out.println(responsePackage.getBoolean("more_available")+" more available");
                // getBoolean throws if "more_available" is absent. That throw is already raised on
                // the print above, lands in the catch, and drops the whole page.
                if(responsePackage.getBoolean("more_available")) {
                    moreAvailable=1;
                    nextmaxid = responsePackage.getString("next_max_id");
                    System.out.println("next max id"+ nextmaxid);
                }
                JSONArray items=responsePackage.getJSONArray("items");
                ArrayList<PostFeed> postsData=new ArrayList<>();
                System.out.println(items.length()+" this is items length");
                for(int i=0;i<items.length();i++){
                    PostFeed currentPost=new PostFeed();
                    // One missing key in any item throws out of the loop, so the whole page is
                    // dropped and no partial list is delivered.
                    currentPost.mediaType=-1;
                    JSONObject currpost=items.getJSONObject(i);

                    currentPost.taken_at=currpost.getString("taken_at");

                    currentPost.pk=currpost.getString("pk");
                    currentPost.id=currpost.getString("id");

                    currentPost.mediaType=currpost.getInt("media_type");
                    // Candidate 1 is the normal image and candidate 0 the HD one, so an item with
                    // fewer than two candidates throws and drops the page.
                    currentPost.image_media_url=currpost.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(1).getString("url");
                    currentPost.hd_image_media_url=currpost.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                    // Only media type 2 reads "video_versions", taking its first entry; other
                    // types leave video_media_url null.
                    if(currentPost.mediaType==2){
                        currentPost.video_media_url=currpost.getJSONArray("video_versions").getJSONObject(0).getString("url");
                    }

                    currentPost.userid=currpost.getJSONObject("user").getString("pk");
                    currentPost.username=currpost.getJSONObject("user").getString("username");
                    currentPost.fullname=currpost.getJSONObject("user").getString("full_name");
                    postsData.add(currentPost);
                }

                if(setToFragment){
                    frag.posts.addAll(postsData);
                }else {
                    act.posts.addAll(postsData);
                    // the activity's grid shows the new posts
                    act.runOnUiThread(act::loadMorePosts);
                }
                // When no more pages exist, only fragment mode is told, through HasMoreData(null);
                // activity mode gets no paging call either way.
                if(moreAvailable ==0) {
                    if(frag!=null) {
                        frag.act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frag.HasMoreData(null);
                            }
                        });
                    }


                }else
                if(setToFragment){
                    if(frag!=null) {

                        // The cursor is copied into an effectively final local so the anonymous
                        // Runnable can capture it.
                        String finalNextmaxid = nextmaxid;
                        frag.act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frag.HasMoreData(finalNextmaxid);
                            }
                        });
                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
