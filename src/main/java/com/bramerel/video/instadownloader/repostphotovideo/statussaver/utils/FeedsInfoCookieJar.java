/*
 * Feeds OkHttp requests the cookie list of whichever screen built it, a MegaPostsFragment or a
 * FeedsShowerActivity; cookies sent back in responses are dropped.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.FeedsShowerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaPostsFragment;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class FeedsInfoCookieJar implements CookieJar {
    FeedsShowerActivity act;
    MegaPostsFragment frag;

    public FeedsInfoCookieJar(FeedsShowerActivity activity) {
        this.act = activity;
    }

    public FeedsInfoCookieJar(MegaPostsFragment fragment) {
        this.frag = fragment;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // Each constructor sets only one owner; the fragment's list is used when it is set,
        // otherwise the activity's.
        if (this.frag != null) {
            return this.frag.cookies;
        }
        return this.act.cookies;
    }
}
