/*
 * Shows the stories of one highlight in a grid for Single_HighlightShowerActivity, each cell with
 * a thumbnail, a video marker, a time label and a download check box. A tap on a cell reaches
 * onClick(View,int), which shows an interstitial through loadintertialads and then opens
 * ImageShowerActivity or VideoPlayerActivity with the story's URL and details. A check box change
 * reaches onClick(CompoundButton,boolean,int), which adds the story to or removes it from the
 * activity's downloadableMedia set and shows or hides its downloadContents view. selectAll and
 * unselectall do the same for every item at once. The selection lives in the activity, and
 * onBindViewHolder reads it to set each box.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.MyAd.loadintertialads;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.ImageShowerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.Single_HighlightShowerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.VideoPlayerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.CustomCheckedItemsListener;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.RecyclerViewItemClickListener;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.Story;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GridIconsSingleHighlightsShowerRecyclerViewAdapter extends RecyclerView.Adapter<GridIconsSingleHighlightsShowerRecyclerViewAdapter.ViewHolder>
implements RecyclerViewItemClickListener, CustomCheckedItemsListener {

    /**
     * Stories in grid order; positions coming from holders index into this list.
     */
    List<Story> items;
    /**
     * Owns the shared selection (downloadableMedia) and the downloadContents view that this
     * adapter shows and hides.
     */
    Single_HighlightShowerActivity act;
    boolean forStory;
    /**
     * Holds CheckBox views, not stories; each change event flips a box's membership regardless of
     * isChecked. Since holders are recycled, one box stands for different stories over time.
     */
    Set<CheckBox> checkedBoxes;
    /**
     * Set by selectAll and unselectall; binding does not read it, because the boxes follow
     * downloadableMedia.
     */
    public boolean isSelectedAll = false;

    public GridIconsSingleHighlightsShowerRecyclerViewAdapter(List<Story> items, Single_HighlightShowerActivity act, boolean forStory) {
        this.act = act;
        this.items = items;
        this.forStory = forStory;
        checkedBoxes=new HashSet<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the adapter twice, once as the tap listener and once as the check listener.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_items_layout, parent, false), this,this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Story st = items.get(position);
        // A failed thumbnail load shows R.drawable.testing_image instead.
        Glide.with(act).
                load(st.storyThumbnailResource)
                .error(R.drawable.testing_image).
                into(holder.storyImage);
        // Both branches set the video marker because a recycled holder keeps the previous item's
        // state.
        if(st.isVideo){
            holder.is_video.setVisibility(View.VISIBLE);
        }
        else {
            holder.is_video.setVisibility(View.GONE);
        }
        holder.times_ago.setText(st.timesAgo);

        // the box shows whether the story is picked for download
        if(!act.downloadableMedia.contains(st)){
            holder.item_download_check_box.setChecked(false);
        } else {
            holder.item_download_check_box.setChecked(true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v, int position) {
        System.out.println("reachable at line 65 GridIconsSingleHighlightts adapter");
        // The story and its video flag are captured in locals so the ad callback can use them
        // later.
        Story story = items.get(position);
        boolean isVideo = story.isVideo;
        // The viewer opens only once loadintertialads invokes callbackCall.
        loadintertialads
                .getInstance().displayInterstitial(act, new loadintertialads.MyCallback() {
            @Override
            public void callbackCall() {
                // Images send storyHDResource with type "img" to ImageShowerActivity, and videos
                // send storyHDvideoResource with type "mp4" to VideoPlayerActivity. Both carry
                // username, fullname, storyId as "media_pk" and the thumbnail URL.
                if (!isVideo){
                    String url = story.storyHDResource;
                    Intent intent = new Intent(act, ImageShowerActivity.class);
                    intent.putExtra("type","img");
                    intent.putExtra("url",url);
                    intent.putExtra("username",story.username);
                    intent.putExtra("fullname", story.fullname);
                    intent.putExtra("media_pk", story.storyId);
                    intent.putExtra("thumbnailUrl",story.storyThumbnailResource);
                    act.startActivity(intent);
                }
                else {
                    String url = story.storyHDvideoResource;
                    Intent intent = new Intent(act, VideoPlayerActivity.class);
                    intent.putExtra("type","mp4");
                    intent.putExtra("url",url);
                    intent.putExtra("username",story.username);
                    intent.putExtra("fullname", story.fullname);
                    intent.putExtra("media_pk", story.storyId);
                    intent.putExtra("thumbnailUrl",story.storyThumbnailResource);
                    act.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onLongClick(View v, int position) {

    }

    /**
     * The set is filled after notifyDataSetChanged, but rebinding runs on a later layout pass, so
     * by then downloadableMedia holds every item and all boxes show checked.
     */
    public void selectAll() {
        isSelectedAll = true;
        notifyDataSetChanged();
        act.downloadableMedia.addAll(items);
        act.downloadContents.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the activity's set with a new empty HashSet rather than clearing it, so code still
     * holding the old set keeps the earlier picks. The rebind then unchecks every box, since none
     * is in the new set.
     */
    public void unselectall() {
        isSelectedAll =false;
        notifyDataSetChanged();
        act.downloadableMedia = new HashSet<Story>();
        act.downloadContents.setVisibility(View.GONE);
    }

    /**
     * Runs on every checked change of a holder's box, from user taps and from setChecked during
     * binding. The set changes only when it disagrees with isChecked, so repeated events for the
     * same state do nothing to it.
     */
    @Override
    public void onClick(CompoundButton buttonView, boolean isChecked, int pos) {

        // a box unchecked, even by a rebind, does not bring the download button back
        if (isChecked && act.downloadContents.getVisibility() != View.VISIBLE){
            act.downloadContents.setVisibility(View.VISIBLE);
        }

        if (checkedBoxes.contains(buttonView)){
            checkedBoxes.remove(buttonView);
        }
        else {
            checkedBoxes.add((CheckBox)buttonView);
        }

        // Emptying the set hides downloadContents with INVISIBLE, which keeps its space, while
        // unselectall uses GONE. Example: unchecking the only picked story removes it, leaves size
        // 0 and hides the view.
        if (!isChecked){
            if (act.downloadableMedia.contains(items.get(pos))){
                act.downloadableMedia.remove(items.get(pos));
                if (act.downloadableMedia.isEmpty()) {
                    act.downloadContents.setVisibility(View.INVISIBLE);
                }
                System.out.println("size of the selected items "+act.downloadableMedia.size());
            }
        }
        else{
            // contains is checked first so that a story already picked by selectAll or a rebind is
            // not added twice.
            if (!act.downloadableMedia.contains(items.get(pos))){
                act.downloadableMedia.add(items.get(pos));
                System.out.println("size of the selected items "+act.downloadableMedia.size());
            }
        }
    }

    /**
     * Registers a checked-change listener on the box, so a programmatic setChecked in
     * onBindViewHolder reaches the adapter as well as user taps.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
        public ImageView storyImage;
        public TextView times_ago;
        public ImageView is_video;
        public CheckBox item_download_check_box;

        public RecyclerViewItemClickListener mListener;
        public CustomCheckedItemsListener checkedListener;

        public ViewHolder(View itemView, RecyclerViewItemClickListener listener, CustomCheckedItemsListener checkedListener) {
            super(itemView);
            storyImage = itemView.findViewById(R.id.fragment_items_layout_image_view);
            times_ago = itemView.findViewById(R.id.fragment_items_layout_times_ago);
            is_video =itemView.findViewById(R.id.fragment_items_layout_is_video);

            item_download_check_box = itemView.findViewById(R.id.item_check_box);

            this.checkedListener = checkedListener;
            mListener = listener;
            itemView.setOnClickListener(this);
            item_download_check_box.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {

            mListener.onClick(v, getAdapterPosition());
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            checkedListener.onClick(buttonView, isChecked, getAdapterPosition());
        }
    }
}
