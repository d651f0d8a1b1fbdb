/*
 * Contract for an activity that runs shared setup and reports its name.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons;

public interface CommonActivityFunctions {
    void doCommonWork();
    String getActivityName();
}
