/*
 * Stand-in for the wrapper of the Audience Network interstitial ads: no ad network is reached
 * here, so no ad is ever loaded and displayInterstitial runs the caller's callback at once.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.MyAd;

import android.app.Activity;

public class FBloadads {
    private static final FBloadads instance = new FBloadads();

    public static FBloadads getInstance() {
        return instance;
    }

    public void loadintertialads(Activity activity) {
    }

    public void displayInterstitial(Activity activity, MyCallback1 callback) {
        callback.callbackCall1();
    }

    public interface MyCallback1 {
        void callbackCall1();
    }
}
