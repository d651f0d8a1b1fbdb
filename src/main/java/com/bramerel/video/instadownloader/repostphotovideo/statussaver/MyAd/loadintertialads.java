/*
 * Stand-in for the wrapper of the banner and interstitial ads: no ad network is reached here, so
 * no ad is ever loaded, the banner is an empty Space that takes no room and displayInterstitial runs
 * the caller's callback at once.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.MyAd;

import android.app.Activity;
import android.view.View;
import android.widget.Space;

public class loadintertialads {
    private static final loadintertialads instance = new loadintertialads();

    public static loadintertialads getInstance() {
        return instance;
    }

    public void loadintertialads(Activity activity) {
    }

    public View banner(Activity activity) {
        return new Space(activity);
    }

    public void displayInterstitial(Activity activity, MyCallback callback) {
        callback.callbackCall();
    }

    public interface MyCallback {
        void callbackCall();
    }
}
