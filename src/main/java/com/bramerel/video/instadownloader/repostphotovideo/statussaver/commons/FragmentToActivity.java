/*
 * Two requests a fragment can make of its host: select all or unselect all.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons;

public interface FragmentToActivity {
    void makeUnselectAll();
    void makeSelectAll();
}
