/*
 * Callback through which a network reply hands a parsed user object to its activity.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.CommonUserObject;

public interface CommonUserDataSharingContract {
   void receiveUserObject(CommonUserObject object);
}
