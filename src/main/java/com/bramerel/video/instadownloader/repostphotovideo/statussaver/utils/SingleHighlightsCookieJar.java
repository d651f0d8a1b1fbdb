/*
 * Supplies OkHttp with the Single_HighlightShowerActivity's cookie list on every request and
 * discards any cookies the responses set.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.Single_HighlightShowerActivity;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class SingleHighlightsCookieJar implements CookieJar {
    public Single_HighlightShowerActivity act;
    public SingleHighlightsCookieJar(Single_HighlightShowerActivity act){
        this.act=act;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return act.cookies;
    }
}
