/*
 * Supplies cookies to OkHttp requests from one of three owners, picked by the constructor: a
 * MegaStoriesFragment, a MegaActivity or a HighlightsFragment. saveFromResponse discards every
 * response cookie, so the owner's list, read fresh on each request, is the only source.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.MegaActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.HighlightsFragment;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaStoriesFragment;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class HighlightsFragmentCookieJar implements CookieJar {

    HighlightsFragment frag;
    MegaActivity act;
    MegaStoriesFragment megastories;
    boolean forAct=false;
    boolean forMegaStories=false;

    public HighlightsFragmentCookieJar(HighlightsFragment frag){
        this.frag=frag;

    }
    public HighlightsFragmentCookieJar(MegaActivity act){
        this.act=act;
        forMegaStories=false;
        forAct=true;
    }
    public HighlightsFragmentCookieJar(MegaStoriesFragment megastories){
        this.megastories=megastories;
        forMegaStories=true;
    }


    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // forMegaStories is checked first. The HighlightsFragment constructor sets neither flag,
        // so that case falls through to frag.cookieList.
        if(forMegaStories)
        return megastories.cookies;
        else if(forAct)
            return act.cookies;
        else return frag.cookieList;
    }
}
