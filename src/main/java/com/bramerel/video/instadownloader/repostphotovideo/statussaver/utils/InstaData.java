/*
 * Holds two shared string constants, a key and a client identification string, for other code.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

public class InstaData {
    public static final String token="YOUR_SIGNATURE_KEY";
    public static final String userString="Instagram 10.8.0 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US)";
}
