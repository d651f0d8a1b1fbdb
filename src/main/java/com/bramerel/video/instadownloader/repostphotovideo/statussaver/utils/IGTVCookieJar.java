/*
 * Supplies OkHttp with the cookie list of either an IGTVShowerActivity or a MegaIGTVFragment,
 * chosen by the constructor. Cookies from responses are discarded.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.IGTVShowerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaIGTVFragment;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class IGTVCookieJar implements CookieJar {

    IGTVShowerActivity act;
    MegaIGTVFragment frag;
    boolean forfrag=false;

    public IGTVCookieJar(IGTVShowerActivity act){
        this.act=act;
    }
    public IGTVCookieJar(MegaIGTVFragment frag){
        this.frag=frag;
        forfrag=true;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // forfrag is true only for the fragment constructor; otherwise act is the source.
        if(forfrag){
            //use fragment cookies
            return frag.cookies;
        }

        //use activity cookies
        return act.cookies;
    }
}
