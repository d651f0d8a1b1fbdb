/*
 * OkHttp interceptor that copies each outgoing request with fixed headers, taking the user agent
 * from InstaData, and sends the copy on.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

// Adds the headers that every API request of the app carries.
public class HeaderAdderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any same-named header the caller set, so these values always win.
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", InstaData.userString)
                .header("Connection", "close")
                .header("language", "en")
                .header("Accept", "*/*")
                .header("X-IG-Capabilities", "3QI=")
                .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .build());
    }
}
