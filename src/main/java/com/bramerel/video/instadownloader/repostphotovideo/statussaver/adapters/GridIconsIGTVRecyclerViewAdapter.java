/*
 * Shows video posts as a grid of selectable cells, hosted by either IGTVShowerActivity or
 * MegaIGTVFragment. With a fragment host, binding ticks boxes from the fragment's
 * downloadableMedia set and the adapter's checkedBoxes set of pk strings. A check-box click
 * updates both sets and the fragment's downloadContents visibility. With an activity host, the
 * boxes follow isSelectedAll. A tap elsewhere on the cell shows an interstitial and then plays the
 * post in VideoPlayerActivity. selectAll, unselectall and the check-box branch all read frag,
 * which only the fragment constructor sets.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.MyAd.loadintertialads;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.IGTVShowerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.VideoPlayerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.CustomCheckedItemsListener;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.RecyclerViewItemClickListener;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaIGTVFragment;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.PostFeed;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GridIconsIGTVRecyclerViewAdapter extends RecyclerView.Adapter<GridIconsIGTVRecyclerViewAdapter.ViewHolder> implements RecyclerViewItemClickListener , CustomCheckedItemsListener {
    public Activity act;
    List<PostFeed> items;
    public MegaIGTVFragment frag;
    /**
     * Becomes true only in the fragment constructor, and it picks which source binding uses for
     * each box's state.
     */
    public boolean forfrag=false;
    Set<String> checkedBoxes;
    /**
     * Read by binding only when forfrag is false.
     */
    public boolean isSelectedAll=false;

    public GridIconsIGTVRecyclerViewAdapter(List<PostFeed> items, IGTVShowerActivity act) {
        this.act = act;
        this.items = items;
        this.checkedBoxes=new HashSet<>();
    }
    public GridIconsIGTVRecyclerViewAdapter(List<PostFeed> items, MegaIGTVFragment frag) {
        this.frag = frag;
        this.items = items;
        this.checkedBoxes=new HashSet<>();
        forfrag=true;
        // act is read from the fragment, so the fragment must be attached when the adapter is
        // built. The video-tap path uses act for both kinds of host.
        act=frag.getActivity();
    }
    /**
     * notifyDataSetChanged only schedules rebinding. By the time the cells bind, downloadableMedia
     * holds every item, so every box is ticked in fragment mode.
     */
    public void selectAll(){
        this.isSelectedAll = true;
        notifyDataSetChanged();
        frag.downloadableMedia.addAll(items);
        frag.downloadContents.setVisibility(View.VISIBLE);

    }
    public void unselectall(){
        this.isSelectedAll = false;
        notifyDataSetChanged();
        // A new empty set replaces the fragment's old one rather than clearing it. checkedBoxes is
        // emptied so binding forces no box on.
        frag.downloadableMedia=new HashSet<>();
        checkedBoxes.clear();
        frag.downloadContents.setVisibility(View.GONE);

    }

    @Override
    public GridIconsIGTVRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.items_feeds_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, this, this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final GridIconsIGTVRecyclerViewAdapter.ViewHolder holder, int position) {
        PostFeed data = items.get(position);

        // Glide is bound to act, which both constructors provide.
        Glide.with(act).load(data.image_media_url).into(holder.feed_image);

        if(data.mediaType==2){
            holder.is_video.setVisibility(View.VISIBLE);
        }else{
            holder.is_video.setVisibility(View.GONE);
        }
        // the box shows whether the post is picked for download, on the profile's tab
        boolean picked = forfrag ? frag.downloadableMedia.contains(data) : isSelectedAll;
        if (!picked){

            holder.item_download_check_box.setChecked(false);
        }else{

            holder.item_download_check_box.setChecked(true);
        }
        // This check runs after the picked state is applied, so it can only tick a box and never
        // clear one.
        if (checkedBoxes.contains(data.pk)){
            System.out.println("checked ..");
            holder.item_download_check_box.setChecked(true);
        }

    }




    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view, int position) {
        // A tap on the check box toggles the selection; any other tap plays the video
        if (view.getId()==R.id.item_check_box){
            // CompoundButton flips its state before click listeners run, so this value is the new
            // state.
            Boolean isChecked = ((CompoundButton) view).isChecked();



            PostFeed feed = items.get(position);

            // Any toggle shows the download bar; it is hidden again only when the last picked item
            // is removed.
            if (frag.downloadContents.getVisibility() != View.VISIBLE){
                frag.downloadContents.setVisibility(View.VISIBLE);
            }
            if (!isChecked){
                checkedBoxes.remove(feed.pk);
            }else{
                checkedBoxes.add(feed.pk);
            }
            if (isChecked == false) {
                if (frag.downloadableMedia.contains(items.get(position))){
                    frag.downloadableMedia.remove(items.get(position));
                    // For example, with three items picked, unticking one leaves a size of 2 and
                    // the bar stays. Unticking the other two leaves a size of 0 and the bar turns
                    // INVISIBLE.
                    if (frag.downloadableMedia.isEmpty()){
                        frag.downloadContents.setVisibility(View.INVISIBLE);
                    }
                    System.out.println("size of the selected items "+frag.downloadableMedia.size());
                }
            }else{
                // The contains guard stops a re-ticked item from being added twice.
                if (!frag.downloadableMedia.contains(items.get(position))){
                    frag.downloadableMedia.add(items.get(position));
                    System.out.println("size of the selected items "+frag.downloadableMedia.size());
                }
            }


        }else {
            loadintertialads.getInstance().displayInterstitial(act, new loadintertialads.MyCallback() {
                @Override
                public void callbackCall() {
                    // The item is fetched when the callback runs, using the position captured at
                    // tap time, so the list must still hold that index then.
                    PostFeed feed = items.get(position);
                    String video_media_url=feed.video_media_url;
                    // Every tapped item opens VideoPlayerActivity with its video URL, whatever its
                    // mediaType is.
                    Intent data = new Intent(act, VideoPlayerActivity.class);
                    data.putExtra("type","mp4");
                    data.putExtra("url", video_media_url);
                    data.putExtra("username", feed.username);
                    data.putExtra("fullname",feed.fullname);
                    data.putExtra("media_pk",feed.pk);
                    data.putExtra("thumbnailUrl",feed.image_media_url);
                    act.startActivity(data);
                }
            });



        }

    }



    @Override
    public void onLongClick(View view, int position) {

    }

    /**
     * This method is empty, so check-box changes here take effect only through the click path in
     * onClick(View, int).
     */
    @Override
    public void onClick(CompoundButton button, boolean isChecked, int position) {

    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        public ImageView feed_image, is_video;
        public CheckBox item_download_check_box;
        public RecyclerViewItemClickListener mListener;
        public CustomCheckedItemsListener checkedListener;
        public ViewHolder(@NonNull View itemView, RecyclerViewItemClickListener listener, CustomCheckedItemsListener checkedListener) {
            super(itemView);
            feed_image=itemView.findViewById(R.id.items_feeds_image_view);
            is_video=itemView.findViewById(R.id.items_feeds_is_video);
            item_download_check_box=itemView.findViewById(R.id.item_check_box);
            this.checkedListener = checkedListener;
            this.mListener = listener;
            itemView.setOnClickListener(this);
            // The check box shares the cell's click listener; onClick(View, int) tells them apart
            // by view id.
            item_download_check_box.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            this.mListener.onClick(view,getAdapterPosition());

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            this.checkedListener.onClick(buttonView, isChecked, getAdapterPosition());
        }
    }

}
