/*
 * Plain record of one saved media item: its source, owner, remote URL, local path and type.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

public class Download {
    public String downloadedFrom;
    public String fullname;
    public String image_media_url;
    public int mediaType;
    public String media_localPath;
    public String media_pk;
    public String username;
}
