/*
 * Reports a checked-state change together with the list position of the item.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons;

import android.widget.CompoundButton;

public interface CustomCheckedItemsListener {
    void onClick(CompoundButton buttonView, boolean isChecked, int position);
}
