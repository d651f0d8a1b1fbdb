/*
 * Shows a profile's stories in a grid inside a Fragment, each cell with a thumbnail, a video
 * marker, a time label and a download check box. The viewer image or video opens after an
 * interstitial. Both the cell and its box send clicks to onClick(View,int), which tells them apart
 * by view id. Box clicks update MegaStoriesFragment's downloadableStories and download_btn and
 * this adapter's checkedBoxes set of story ids; other clicks show the ad through loadintertialads
 * and start ImageShowerActivity or VideoPlayerActivity. The box path, selectAll and unselectall
 * cast frag to MegaStoriesFragment and need that host; binding also works with other fragments,
 * falling back to isSelectedAll.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.MyAd.loadintertialads;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.ImageShowerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.VideoPlayerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.CustomCheckedItemsListener;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.RecyclerViewItemClickListener;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaStoriesFragment;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.Story;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GridIconsStoryRecyclerViewAdapter extends RecyclerView.Adapter<GridIconsStoryRecyclerViewAdapter.ViewHolder> implements RecyclerViewItemClickListener,CustomCheckedItemsListener {

    /**
     * Stories in grid order; click positions index into this list.
     */
    public List<Story> items;
    /**
     * Used for Glide's lifecycle, for the ad and intent contexts, and, when it is a
     * MegaStoriesFragment, as the owner of the selection and download_btn.
     */
    public Fragment frag;
    public boolean forStory;
    /**
     * Story ids whose box the user checked. Keying by id rather than by view keeps the mark with
     * the story when holders are recycled.
     */
    Set<String> checkedBoxes;
    /**
     * Taken from the fragment once, at construction; the click paths ask frag for its activity
     * again instead.
     */
    Activity act;
    /**
     * Read by onBindViewHolder only when frag is not a MegaStoriesFragment.
     */
    public boolean isSelectedAll = false;

    public GridIconsStoryRecyclerViewAdapter(List<Story> items, Fragment frag, boolean forStory) {
        this.frag = frag;
        this.items = items;
        this.forStory = forStory;
        checkedBoxes=new HashSet<>();
        act = frag.getActivity();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the adapter as both listeners the holder takes.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_items_layout, parent, false), this,this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Story st = items.get(position);
        // Glide follows the fragment's lifecycle; a failed thumbnail shows
        // R.drawable.testing_image.
        Glide.with(frag).
                load(st.storyThumbnailResource).
                error(R.drawable.testing_image).
                into(holder.storyImage);
        // Both branches set the marker because recycled holders keep the last item's state.
        if(st.isVideo){
            holder.is_video.setVisibility(View.VISIBLE);
        }
        else {
            holder.is_video.setVisibility(View.GONE);
        }
        holder.times_ago.setText(st.timesAgo);

        // the box shows whether the story is picked for download, on the profile's tab
        boolean picked = frag instanceof MegaStoriesFragment
                ? ((MegaStoriesFragment) frag).downloadableStories.contains(st) : isSelectedAll;
        if(!picked){
            holder.item_download_check_box.setChecked(false);
        } else {
            holder.item_download_check_box.setChecked(true);
        }

        // Runs after the check above and can only turn a box on. A story id in checkedBoxes shows
        // checked even when downloadableStories lacks it, which is why unselectall clears both
        // sets.
        if(checkedBoxes.contains(st.storyId)){
            System.out.println("checked ..");
            holder.item_download_check_box.setChecked(true);
        }
    }


    /**
     * Marks every story as picked in the fragment's set and shows download_btn. The rebind runs on
     * a later layout pass, so boxes see the filled set. No ids are added to checkedBoxes.
     */
    public void selectAll() {
        MegaStoriesFragment storiesFragment = (MegaStoriesFragment) frag;
        isSelectedAll = true;
        notifyDataSetChanged();
        storiesFragment.downloadableStories.addAll(items);
        storiesFragment.download_btn.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the fragment's set and checkedBoxes; both are needed, since binding checks a box if
     * either one holds the story. The button is hidden with GONE.
     */
    public void unselectall() {
        MegaStoriesFragment storiesFragment = (MegaStoriesFragment) frag;
        isSelectedAll =false;
        notifyDataSetChanged();
        storiesFragment.downloadableStories.clear();
        checkedBoxes.clear();
        storiesFragment.download_btn.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v,int pos) {

        // Box clicks reach here because the holder gives the box a click listener. A CheckBox
        // toggles before it calls its click listener, so isChecked is already the new state.
        if (v.getId() == R.id.item_check_box){
            Boolean isChecked = ((CheckBox) v).isChecked();
            Story story = items.get(pos);

            MegaStoriesFragment storiesFragment = (MegaStoriesFragment) frag;

            // Any box click shows download_btn, even an uncheck; if that uncheck empties the set,
            // the button is hidden again below.
            if (storiesFragment.download_btn.getVisibility() != View.VISIBLE){
                storiesFragment.download_btn.setVisibility(View.VISIBLE);
            }

            // Keeps checkedBoxes in step with the box, by story id.
            if (!isChecked){
                checkedBoxes.remove(story.storyId);
            }
            else {
                checkedBoxes.add(story.storyId);
            }

            // The fragment's set changes only when it disagrees with the box. Example: checking
            // story A adds it (size 1); unchecking A removes it, empties the set and makes
            // download_btn INVISIBLE.
            if (!isChecked){
                if (storiesFragment.downloadableStories.contains(items.get(pos))){
                    storiesFragment.downloadableStories.remove(items.get(pos));
                    if (storiesFragment.downloadableStories.isEmpty()) {
                        storiesFragment.download_btn.setVisibility(View.INVISIBLE);
                    }
                    System.out.println("size of the selected items "+storiesFragment.downloadableStories.size());
                }
            }
            else{
                if (!storiesFragment.downloadableStories.contains(items.get(pos))){
                    storiesFragment.downloadableStories.add(items.get(pos));
                    System.out.println("size of the selected items "+storiesFragment.downloadableStories.size());
                }
            }
        }
        else {

            // Any click that is not on the box opens the viewer, but only inside the ad callback.
            Story story = items.get(pos);
            boolean isVideo = story.isVideo;
            loadintertialads
                    .getInstance().displayInterstitial(frag.getActivity(), new loadintertialads.MyCallback() {
                @Override
                public void callbackCall() {
                    // Images send storyHDResource as type "img" to ImageShowerActivity, and videos
                    // send storyHDvideoResource as type "mp4" to VideoPlayerActivity, both with
                    // the same user and media extras.
                    if (!isVideo) {
                        String url = story.storyHDResource;
                        Intent intent = new Intent(frag.getContext(), ImageShowerActivity.class);
                        intent.putExtra("type","img");
                        intent.putExtra("url",url);
                        intent.putExtra("username",story.username);
                        intent.putExtra("fullname", story.fullname);
                        intent.putExtra("media_pk", story.storyId);
                        intent.putExtra("thumbnailUrl",story.storyThumbnailResource);
                        frag.getActivity().startActivity(intent);
                    }
                    else {
                        String url = story.storyHDvideoResource;
                        Intent intent = new Intent(frag.getContext(), VideoPlayerActivity.class);
                        intent.putExtra("type","mp4");
                        intent.putExtra("url", url);
                        intent.putExtra("username",story.username);
                        intent.putExtra("fullname", story.fullname);
                        intent.putExtra("media_pk", story.storyId);
                        intent.putExtra("thumbnailUrl",story.storyThumbnailResource);
                        frag.getActivity().startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void onLongClick(View v, int position) {


    }

    @Override
    public void onClick(CompoundButton buttonView, boolean isChecked, int pos) {

    }


    /**
     * Sets click listeners on both the cell and the box, both forwarding to the same adapter
     * method, where the view id separates them. Because the box has no checked-change listener
     * set, setChecked in onBindViewHolder causes no callbacks; only user clicks do.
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
            item_download_check_box.setOnClickListener(this);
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
