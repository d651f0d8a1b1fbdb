/*
 * Shows the Instagram web login page in a WebView that starts with no cookies, with JavaScript,
 * DOM storage and third-party cookies enabled. saveInfoFromValidCookies turns a session cookie
 * string into OkHttp cookies and picks out the user id and CSRF token. It then asks the Instagram
 * API for that user's info and stores the cookies in a preferences file named after the user id.
 * The order matters: userId must be parsed before getUserData builds its URL and before
 * saveCookiesToPref names the file. sendUserHome leaves for InitActivity.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.HeaderAdderInterceptor;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.UserInfoCookieJar;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.UserInfoResponse;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.WebInstaLoginWebViewClient;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.WebViewKeyListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WebInstaLoginActivity extends AppCompatActivity {
    /**
     * Base for the user-info request built in getUserData.
     */
    String API_BASE = "https://i.instagram.com/api/v1/";
    public WebView browser;
    public SharedPreferences cookies_pref;
    public View loading_screen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_web_insta_login);

        loading_screen = findViewById(R.id.loading_screen_web_insta_login);

        // The list must exist before saveInfoFromValidCookies adds to it.
        cookies = new ArrayList<>();
        browser = findViewById(R.id.webView);
        browser.setOnKeyListener(new WebViewKeyListener(this));

        // Clearing runs before the first page load so the login page starts signed out.
        clearCookies();

        browser.setWebViewClient(new WebInstaLoginWebViewClient(this));

        // Hardware layers are used from API 19 on; older versions render in software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            browser.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            browser.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        final WebSettings webSettings = browser.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);


        // scale the page text with the system font scale
        Configuration configuration = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // The page text follows the system font scale, e.g. fontScale 1.15 gives a text zoom
            // of 115 (the cast truncates).
            int fontSize = (int) (configuration.fontScale * 100);
            webSettings.setTextZoom(fontSize);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(browser, true);
        }

        browser.loadUrl(" https://www.instagram.com/");
        // A scale of 0 leaves the WebView at its default, with overview mode and the wide viewport
        // fitting the page to the screen width.
        browser.setInitialScale(0);


    }

    @SuppressWarnings("deprecation")
    private void clearCookies() {

        // API 22 and later remove cookies and flush them to storage; older versions do the removal
        // inside a CookieSyncManager sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMgr = CookieSyncManager.createInstance(this);
            cookieSyncMgr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMgr.stopSync();
            cookieSyncMgr.sync();
        }

    }

    public String userId;
    public String userCSRFTOKEN;

    public void saveInfoFromValidCookies(String sessionCookie) {

        //load loading_screen
        browser.stopLoading();

        if (loading_screen == null) {
            System.out.println("its null");
        } else {
            loading_screen.setVisibility(View.VISIBLE);
        }

        // The string is split into "name=value" entries, e.g. "ds_user_id=123; csrftoken=abc"
        // gives "ds_user_id=123" and " csrftoken=abc". Each entry is parsed as a cookie for the
        // API host, and spaces are stripped from the values read out, giving userId "123" and
        // token "abc".
        String[] keyValue = sessionCookie.split(";");
        for (String kay_val : keyValue) {
            System.out.println("parse  : " + kay_val.split("=")[0]);


            try {
                cookies.add(Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), kay_val));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            //   getting user ID and CSRF token

            if (kay_val.contains("ds_user_id=")) {
                userId = kay_val.replace("ds_user_id=", "");
                userId = userId.replace(" ", "");
                System.out.println("user id : " + userId);
            }

            if (kay_val.contains("csrftoken")) {
                userCSRFTOKEN = kay_val.replace("csrftoken=", "");
                userCSRFTOKEN = userCSRFTOKEN.replace(" ", "");
            }


        }

        // get username and profile url

        getUserData();

        // save cookies to shared preference

        saveCookiesToPref();


    }


    /**
     * Sends one asynchronous GET to users/{userId}/info through a client built for this call with
     * HeaderAdderInterceptor and UserInfoCookieJar. UserInfoResponse receives the reply on
     * OkHttp's background thread.
     */
    public void getUserData() {

        HeaderAdderInterceptor headerAdderInterceptor = new HeaderAdderInterceptor();
        UserInfoCookieJar userInfoCookieJar = new UserInfoCookieJar(this);

        // this client will do requests for getting cookies automatically
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(headerAdderInterceptor)
                .cookieJar(userInfoCookieJar)
                .build();


        client.newCall(new Request.Builder().url(API_BASE + "users/" + userId + "/info").build())
                .enqueue(new UserInfoResponse(this));

    }

    public void sendUserHome() {


        // Finishing removes the login screen, so back does not return to it.
        startActivity(new Intent(this, InitActivity.class).putExtra("with_no_result", true));
        finish();
    }

    public List<Cookie> cookies;

    /**
     * Stores a "count" entry plus one entry per cookie under "0-pref", "1-pref" and so on, each
     * holding the cookie's toString. For example, two cookies give count 2 and keys "0-pref" and
     * "1-pref". The file name depends on userId, so this must run after the cookie string is
     * parsed.
     */
    public void saveCookiesToPref() {
        int num = cookies.size();

        cookies_pref = getSharedPreferences("COOKIES_PREF" + userId, MODE_PRIVATE);

        SharedPreferences.Editor cookies_pref_edit = cookies_pref.edit();
        cookies_pref_edit.putInt("count", num);
        for (int x = 0; x < num; x++) {
            cookies_pref_edit.putString(x + "-pref", cookies.get(x).toString());
            System.out.println(cookies.get(x).name());
        }
        cookies_pref_edit.apply();
    }


}
