/*
 * Backs a two-tab pager. Position 0 builds a stories fragment and every other position builds a
 * highlights fragment, and both get the same two ids that were passed to the constructor. Tab
 * titles come from the string resources in TAB_TITLES, and the page count is that array's length,
 * so pages and titles stay in step only while it has one entry per page.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.HighlightsFragment;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.StoriesFragment;

public class StoriesSectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Order matters: index 0 titles the stories page and index 1 titles the highlights page.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_2};
    private final Context mContext;

    public String userid,otherid;


    public StoriesSectionsPagerAdapter(Context context, FragmentManager fm,String userid,String otherid) {
        super(fm);
        this.userid = userid;
        this.otherid = otherid;
        mContext = context;




    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        if(position==0)
            return StoriesFragment.newInstance(userid,otherid);
        else
            return HighlightsFragment.newInstance(userid,otherid);
    }
    @Override

        public CharSequence getPageTitle(int position) {
            return mContext.getResources().getString(TAB_TITLES[position]);

    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
