/*
 * Supplies OkHttp with the SearchUsersActivity's cookie list for every request and discards
 * cookies from responses, so that list alone decides what is sent.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.SearchUsersActivity;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class SearchUsersCookieJar implements CookieJar {

    SearchUsersActivity act;
    public SearchUsersCookieJar(SearchUsersActivity act){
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
