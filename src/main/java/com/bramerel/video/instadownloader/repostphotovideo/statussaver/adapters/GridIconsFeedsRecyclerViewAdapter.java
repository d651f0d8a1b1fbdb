/*
 * Shows a profile's posts as a grid of selectable cells and keeps the hosting MegaPostsFragment's
 * download selection in step with the check boxes. Binding decides each box's state from two sets:
 * the fragment's downloadablePosts and the adapter's checkedBoxes, which holds pk strings. A
 * check-box click updates both sets and shows or hides the fragment's downloadContents view. A tap
 * elsewhere on the cell shows an interstitial and then opens an image or video viewer. selectAll
 * and unselectall change the whole selection at once. Binding, selection and the viewer launch all
 * read frag, which only the MegaPostsFragment constructor sets.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.MyAd.loadintertialads;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.ImageShowerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.VideoPlayerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.CustomCheckedItemsListener;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.RecyclerViewItemClickListener;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaPostsFragment;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.PostFeed;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GridIconsFeedsRecyclerViewAdapter extends RecyclerView.Adapter<GridIconsFeedsRecyclerViewAdapter.ViewHolder> implements RecyclerViewItemClickListener, CustomCheckedItemsListener {
    public List<PostFeed> items;
    Activity act;
    MegaPostsFragment frag;
    /**
     * Holds the pk strings of posts whose box was ticked by hand. Binding treats membership as a
     * forced tick, and only unselectall empties the set completely.
     */
    Set<String> checkedBoxes;
    public boolean isSelectedAll=false;


    /**
     * This constructor sets act but leaves frag unset.
     */
    public GridIconsFeedsRecyclerViewAdapter(Activity act,List<PostFeed> items) {
        this.act = act;
        this.items = items;
        this.checkedBoxes=new HashSet<>();
    }
    public GridIconsFeedsRecyclerViewAdapter(MegaPostsFragment frag,List<PostFeed> items) {
        this.frag = frag;
        this.items = items;
        this.checkedBoxes=new HashSet<>();
        // act is read from the fragment when the adapter is built, so the fragment must already be
        // attached; otherwise getActivity returns null.
        act=frag.getActivity();
    }

    @Override
    public GridIconsFeedsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.items_feeds_layout, parent, false);
        // The adapter is passed twice, once as the click listener and once as the checked-change
        // listener.
        ViewHolder viewHolder = new ViewHolder(view, this, this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final GridIconsFeedsRecyclerViewAdapter.ViewHolder holder, int position) {
        PostFeed data = items.get(position);
        // Glide is tied to the fragment's activity. Both callbacks return false, which lets Glide
        // go on with its default handling; a failure is only printed, and no error drawable is
        // set.
        Glide.with(frag.getActivity()).
                load(data.image_media_url).
                addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        System.out.println("load failed");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                }).into(holder.feed_image);

        if(data.mediaType==2){
            holder.is_video.setVisibility(View.VISIBLE);
        }else{
            holder.is_video.setVisibility(View.GONE);
        }
        // the box shows whether the post is picked for download
        if (!frag.downloadablePosts.contains(data)){

            // The box is set both ways because holders are recycled; otherwise a tick left from an
            // earlier row would stay.
            holder.item_download_check_box.setChecked(false);
        }else{

            holder.item_download_check_box.setChecked(true);
        }

        // This can only turn a box on. A pk left in checkedBoxes keeps the box ticked even if the
        // post is no longer in downloadablePosts.
        if (checkedBoxes.contains(data.pk)){
            System.out.println("checked ..");
            holder.item_download_check_box.setChecked(true);
        }


    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Does the same update as the check-box branch of onClick(View, int), using the new checked
     * state passed by ViewHolder.onCheckedChanged.
     */
    @Override
    public void onClick(CompoundButton button, boolean isChecked, int position) {


        PostFeed feed = items.get(position);

        // Any toggle, on or off, first makes the download bar visible. The removal branch hides it
        // again only once the selection is empty.
        if (frag.downloadContents.getVisibility() != View.VISIBLE){
            frag.downloadContents.setVisibility(View.VISIBLE);
        }
        if (!isChecked){
            checkedBoxes.remove(feed.pk);
        }else{
            checkedBoxes.add(feed.pk);
        }
        if (isChecked == false) {
            if (frag.downloadablePosts.contains(items.get(position))){
                frag.downloadablePosts.remove(items.get(position));
                // For example, with two posts picked, unticking one leaves a size of 1 and the bar
                // stays. Unticking the last leaves a size of 0 and the bar turns INVISIBLE.
                if (frag.downloadablePosts.isEmpty()){
                    frag.downloadContents.setVisibility(View.INVISIBLE);
                }
                System.out.println("size of the selected items "+frag.downloadablePosts.size());

            }
        }else{
            // The contains check keeps a post from being added twice when its box is ticked again.
            if (!frag.downloadablePosts.contains(items.get(position))){
                frag.downloadablePosts.add(items.get(position));
                System.out.println("size of the selected items "+frag.downloadablePosts.size());
            }
        }
    }

    @Override
    public void onClick(View view, int position) {
        // A tap on the check box toggles the selection; any other tap opens the post
        if (view.getId()==R.id.item_check_box){

            // CompoundButton flips its checked state before it calls click listeners, so this
            // value is the state after the tap.
            Boolean isChecked = ((CompoundButton) view).isChecked();



            PostFeed feed = items.get(position);

            if (frag.downloadContents.getVisibility() != View.VISIBLE){
                frag.downloadContents.setVisibility(View.VISIBLE);
            }
            if (!isChecked){
                checkedBoxes.remove(feed.pk);
            }else{
                checkedBoxes.add(feed.pk);
            }
            if (isChecked == false) {
                if (frag.downloadablePosts.contains(items.get(position))){
                    frag.downloadablePosts.remove(items.get(position));
                    if (frag.downloadablePosts.isEmpty()){
                        frag.downloadContents.setVisibility(View.INVISIBLE);
                    }
                    System.out.println("size of the selected items "+frag.downloadablePosts.size());
                }
            }else{
                if (!frag.downloadablePosts.contains(items.get(position))){
                    frag.downloadablePosts.add(items.get(position));
                    System.out.println("size of the selected items "+frag.downloadablePosts.size());
                }
            }


        }else {

            // The post is read now, before the ad, so the callback uses the post that was tapped.
            final PostFeed postFeed = items.get(position);
            int mediaType=postFeed.mediaType;
            // The viewer is started from inside the callback handed to displayInterstitial, so it
            // opens only when that callback runs.
            loadintertialads.getInstance().displayInterstitial(act, new loadintertialads.MyCallback() {
                @Override
                public void callbackCall() {

                    // mediaType 1 opens ImageShowerActivity with the HD image URL. Any other
                    // value, not just 2, opens VideoPlayerActivity with the video URL. Both paths
                    // pass the same username, fullname, pk and thumbnail extras.
                    if (mediaType==1){

                        String url=postFeed.hd_image_media_url;
                        Intent data = new Intent(frag.getActivity(), ImageShowerActivity.class);
                        data.putExtra("type", "img");
                        data.putExtra("url", url);
                        data.putExtra("username", postFeed.username);
                        data.putExtra("fullname",postFeed.fullname);
                        data.putExtra("media_pk",postFeed.pk);
                        data.putExtra("thumbnailUrl",postFeed.image_media_url);
                        frag.getActivity().startActivity(data);

                    }else{
                        String url=postFeed.video_media_url;
                        Intent data = new Intent(frag.getActivity(), VideoPlayerActivity.class);

                        data.putExtra("type","mp4");
                        data.putExtra("url", url);
                        data.putExtra("username", postFeed.username);
                        data.putExtra("fullname",postFeed.fullname);
                        data.putExtra("media_pk",postFeed.pk);
                        data.putExtra("thumbnailUrl",postFeed.image_media_url);
                        frag.getActivity().startActivity(data);
                    }

                }
            });


        }
    }

    @Override
    public void onLongClick(View view, int position) {

    }
    /**
     * notifyDataSetChanged only schedules a rebind for a later layout pass. By the time the cells
     * bind, downloadablePosts already holds every item, so every box is ticked.
     */
    public void selectAll(){

        this.isSelectedAll = true;
        notifyDataSetChanged();
        frag.downloadablePosts.addAll(items);
        frag.downloadContents.setVisibility(View.VISIBLE);

    }
    public void unselectall(){
        this.isSelectedAll = false;
        notifyDataSetChanged();
        // The fragment's set is replaced with a new empty one rather than cleared, so any other
        // holder of the old set keeps its entries. checkedBoxes is also cleared, so binding forces
        // no box on.
        frag.downloadablePosts=new HashSet<>();
        checkedBoxes.clear();
        // Uses GONE, unlike the INVISIBLE used when the last box is unticked, so the bar also
        // gives up its layout space.
        frag.downloadContents.setVisibility(View.GONE);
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
            // The check box shares the cell's click listener; onClick(View, int) tells the two
            // apart by view id.
            item_download_check_box.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            this.mListener.onClick(view,getAdapterPosition());

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The position passed is getAdapterPosition, so the index matches the current list.
            this.checkedListener.onClick(buttonView, isChecked,getAdapterPosition());

        }
    }

}
