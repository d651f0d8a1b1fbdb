/*
 * Plain holder for one account's profile details, with every field public and filled either
 * directly or through the long constructor.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

public class CommonUserObject {
    public String bio;
    public boolean has_highlights;
    public boolean isPrivate;
    public boolean isVerified;
    public String times_ago;
    public String totalIGTV;
    public String userid;
    public String public_email;
    public String fullname;
    public String externalURL;
    public String username;
    public String followers;
    public String following;
    public String posts;
    public String profile_pic_url;

    /**
     * Copies ten of its arguments into the matching fields; userid, username, fullname, times_ago
     * and isPrivate are not set here and keep their defaults until assigned directly.
     */
    public CommonUserObject(String followers, String following, String posts, String profile_pic_url, boolean isVerified, String bio, String totalIGTV, boolean has_highlights, String public_email, String externalURL, String unused) {
        this.followers = followers;
        this.following = following;
        this.posts = posts;
        this.profile_pic_url = profile_pic_url;
        this.isVerified = isVerified;
        this.bio = bio;
        this.totalIGTV = totalIGTV;
        this.has_highlights = has_highlights;
        this.public_email = public_email;
        this.externalURL = externalURL;
    }

    /**
     * Leaves every field null or false, for callers that fill fields one by one.
     */
    public CommonUserObject() {
    }
}
