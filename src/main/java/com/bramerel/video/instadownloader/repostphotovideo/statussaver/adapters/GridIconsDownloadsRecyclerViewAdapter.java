/*
 * Shows downloaded media as a grid in which each Download supplies a thumbnail URL, a media type
 * and a username for its cell. Each ViewHolder forwards taps on its cell to the adapter through
 * the RecyclerViewItemClickListener it was built with, and the adapter passes the tapped Download
 * to DownloadsActivity.showDialogs. The list is held by reference, so whoever changes it must call
 * one of the adapter's notify methods before the grid shows the change.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.DownloadsActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.RecyclerViewItemClickListener;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.Download;

import java.util.List;

public class GridIconsDownloadsRecyclerViewAdapter extends RecyclerView.Adapter<GridIconsDownloadsRecyclerViewAdapter.ViewHolder> implements RecyclerViewItemClickListener{
    DownloadsActivity act;
    List<Download> items;
    public GridIconsDownloadsRecyclerViewAdapter(List<Download> items, DownloadsActivity act) {
        this.act = act;
        this.items = items;
    }

    @Override
    public GridIconsDownloadsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.items_download, parent, false);
        // The adapter itself is the listener, so a tap on any row ends in onClick below with that
        // row's position.
        ViewHolder viewHolder = new ViewHolder(view, this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final GridIconsDownloadsRecyclerViewAdapter.ViewHolder holder, int position) {
        Download download = items.get(position);
        // If the thumbnail fails to load, Glide shows the testing_image drawable, so a broken URL
        // still leaves a filled cell.
        Glide.with(act).load(download.image_media_url).error(R.drawable.testing_image).into(holder.feed_image);
        // Only mediaType 2 shows the video badge. The else branch must hide it again because a
        // recycled holder may still show it from an earlier video row.
        if(download.mediaType==2){
            holder.is_video.setVisibility(View.VISIBLE);
        }else{
            holder.is_video.setVisibility(View.GONE);
        }
        // The username of the Download is shown in the view held as fullname.
        holder.fullname.setText(download.username);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view, int position) {
        // The position comes from getAdapterPosition at tap time, so it indexes the list as it is
        // now.
        act.showDialogs(items.get(position));
    }

    @Override
    public void onLongClick(View view, int position) {

    }
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView feed_image, is_video;
        public TextView fullname;
        RecyclerViewItemClickListener listener;
        public ViewHolder(@NonNull View itemView, RecyclerViewItemClickListener listener) {
            super(itemView);
            feed_image=itemView.findViewById(R.id.items_feeds_image_view);
            is_video=itemView.findViewById(R.id.items_feeds_is_video);
            fullname=itemView.findViewById(R.id.downloads_activity_downloaded_from);
            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            this.listener.onClick(v,getAdapterPosition());
        }
    }

}
