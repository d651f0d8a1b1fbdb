/*
 * Plain holder for one parsed post; fields a parser leaves unset stay null, and mediaType 2 marks
 * video.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

public class PostFeed {
    public int mediaType;
    public String taken_at;
    public String pk;
    public String id;
    public String hd_image_media_url;
    public String image_media_url;
    public String video_media_url;
    public String userid;
    public String username;
    public String fullname;
}
