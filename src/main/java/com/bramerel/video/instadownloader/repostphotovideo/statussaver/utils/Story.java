package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

public class Story {
    public String timesAgo;
    public String username;//user name of user
    public String fullname;//full name of user
    public String storyId;//story id
    public boolean isVideo;//is video, else image
    public String storyThumbnailResource;//thumbnail of story
    public String storyHDResource;//storylink
    public String storyHDvideoResource;//video link if story is video
    public String userId;//the user id of user

}
