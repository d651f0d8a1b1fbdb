/*
 * Makes the back key step back through the login WebView's history before it leaves the screen.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.WebInstaLoginActivity;

public class WebViewKeyListener implements View.OnKeyListener{
    WebInstaLoginActivity activity;
    public WebViewKeyListener(WebInstaLoginActivity web) {
        activity = web;
    }

    @Override
    public boolean onKey(View v, int keyCode , KeyEvent event) {
        // one press is a key-down and a key-up: only the key-down goes back
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN){
            if (activity.browser.canGoBack()) {
                Toast.makeText(activity,"going back",Toast.LENGTH_SHORT).show();
                activity.browser.goBack();
                return true;
            }else{
                // Returning false when there is no history lets the back press pass on, so the
                // activity handles it as usual.
                return false;
            }
        }
        // Key-ups and all other keys are not consumed.
        return false;
    }

}
