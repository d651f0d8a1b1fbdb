/*
 * Receives short and long taps on a list item, with its view and adapter position.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons;

import android.view.View;

public interface RecyclerViewItemClickListener {
    void onClick(View view,int position);
    void onLongClick(View view, int position);
}
