/*
 * Supplies cookies held by an activity to each OkHttp request and ignores any cookies the server
 * sends back.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import android.app.Activity;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.HomeActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.SearchUsersActivity;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class StoryInfoCookieJar implements CookieJar {

    Activity act;
    /**
     * Selects which activity type act is cast to. It starts false, so the activity passed in must
     * be a HomeActivity unless the flag is set to true first.
     */
    boolean isSearch = false;

    public StoryInfoCookieJar(Activity act) {
        this.act = act;
        isSearch = false;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        if(isSearch){
            // With isSearch true, act must be a SearchUsersActivity or the cast throws.
            return ((SearchUsersActivity)act).cookies;
        }else {
            return ((HomeActivity) act).cookies;
        }
    }
}
