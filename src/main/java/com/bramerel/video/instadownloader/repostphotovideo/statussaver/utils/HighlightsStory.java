package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

public class HighlightsStory {
    public String id;//high light id
    public String cover_media_url;
    public String media_id;
    public String userid;
    public String ranked_position;
    public String media_count;//num stories
    public String highlightTitle;//title of hightlights

}
