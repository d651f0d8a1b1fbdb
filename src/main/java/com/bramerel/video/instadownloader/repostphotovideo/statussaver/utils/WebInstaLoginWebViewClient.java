/*
 * Watches a login WebView and hands its cookies to WebInstaLoginActivity once they contain
 * ds_user_id. Both shouldOverrideUrlLoading overloads only log the URL and return false, so the
 * WebView loads each link itself. After each page finishes, onPageFinished reads that URL's
 * cookies from CookieManager. When validateCookies accepts them, it stops loading and calls
 * saveInfoFromValidCookies; otherwise it waits for the next page.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.WebInstaLoginActivity;

public class WebInstaLoginWebViewClient extends WebViewClient {
    private WebInstaLoginActivity callingAct;

    public WebInstaLoginWebViewClient(WebInstaLoginActivity calling){
        super();
        callingAct = calling;
    }

    /**
     * Returning false lets the WebView carry on to the URL; true would leave the navigation to the
     * app.
     */
    private boolean logLoading(WebView view, String url) {
        System.out.println("shouldOverrideUrlLoading : " + url);
        return false;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        return logLoading(view, url);
    }

    @Deprecated
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return logLoading(view, url);
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.scrollTo(0,view.getContentHeight());
        // getCookie returns null when no cookies exist for the URL, which validateCookies treats
        // as not valid.
        String cookies = CookieManager.getInstance().getCookie(url);
        if(validateCookies(cookies)){
            System.out.println("valid cookies must stop loading now and save the info");
            view.stopLoading();
            callingAct.saveInfoFromValidCookies(cookies);
        }else{
            System.out.println("cookies not valid");
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }


    private boolean validateCookies(String cookieString){
        if(cookieString == null){
            return false;
        }
        // A plain substring test: any cookie string containing ds_user_id passes, whatever its
        // value.
        if(cookieString.contains("ds_user_id")){
            return true;
        }
        return  false;
    }

}
