/*
 * Feeds OkHttp requests the cookie list held by an ApiTestingActivity; cookies sent back by
 * servers are dropped, so that list stays the only source.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.ApiTestingActivity;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class ApiTestingCookieJar implements CookieJar {
    ApiTestingActivity act;

    public ApiTestingCookieJar(ApiTestingActivity activity) {
        this.act = activity;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // Read on every request, so a list later assigned to the activity's field applies to the
        // next call.
        return this.act.cookies;
    }
}
