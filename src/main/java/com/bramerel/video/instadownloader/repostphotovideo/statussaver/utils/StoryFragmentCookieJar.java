/*
 * Supplies OkHttp with the cookie list of its fragment, cast to MegaStoriesFragment on each
 * request, and discards cookies from responses.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import androidx.fragment.app.Fragment;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaStoriesFragment;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class StoryFragmentCookieJar implements CookieJar {
    Fragment frag;
    public StoryFragmentCookieJar(Fragment frag){
        this.frag=frag;
    }
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // Any Fragment that is not a MegaStoriesFragment makes this cast throw ClassCastException
        // on every request.
        return ((MegaStoriesFragment)frag).cookies;
    }
}
