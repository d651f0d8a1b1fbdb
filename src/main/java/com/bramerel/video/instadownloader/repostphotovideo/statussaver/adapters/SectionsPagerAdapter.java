/*
 * Supplies the three pages of a profile screen: posts, stories and IGTV fragments, each built from
 * the same userid and otherid, with tab titles from string resources. FragmentPagerAdapter calls
 * getItem only when the FragmentManager does not already hold that page's fragment, so the ids
 * reach each fragment when it is created.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaIGTVFragment;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaPostsFragment;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaStoriesFragment;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/page.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Its length sets the page count, and its order must match getItem's switch: index 0 posts, 1
     * stories, 2 IGTV.
     */
    private static final int[] TAB_TITLES = new int[]{R.string.mega_posts_frag, R.string.mega_story_frag, R.string.mega_igtv_frag};
    private final Context mContext;
    /**
     * Passed to each fragment's newInstance; changing it later affects only fragments not yet
     * created.
     */
    public String userid;
    public String otherid;

    public SectionsPagerAdapter(Context context, FragmentManager fm, String userid, String otherid) {
        super(fm);
        this.userid = userid;
        this.otherid =otherid;
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                // Fragment for posts
                return MegaPostsFragment.newInstance(userid, otherid);
            case 1:
                // Fragment for stories
                return MegaStoriesFragment.newInstance(userid, otherid);
            case 2:
                // IGTV fragments
                return MegaIGTVFragment.newInstance(userid, otherid);
            // Positions outside 0 to 2 get null; getCount keeps the pager inside that range.
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the title array directly, so a position outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return TAB_TITLES.length;
    }



}
