/*
 * Shows highlight covers as a grid of circular images with titles, for either an Activity host or
 * a Fragment host chosen by constructor. forAct records which constructor ran and picks the branch
 * in both binding and click handling. A tap starts Single_HighlightShowerActivity with the
 * highlight's id, its owner's user id and a user id read from the host. The activity path needs
 * the host to be a MegaActivity, and the fragment path needs a MegaStoriesFragment, because each
 * casts the host to read userid.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.MegaActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.Single_HighlightShowerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.RecyclerViewItemClickListener;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments.MegaStoriesFragment;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.HighlightsStory;

import java.util.List;

public class GridIconsHighlightsRecyclerViewAdapter extends RecyclerView.Adapter<GridIconsHighlightsRecyclerViewAdapter.ViewHolder> implements RecyclerViewItemClickListener{
    /**
     * Set only by the fragment constructor and read only when forAct is false.
     */
    Fragment frag;
    Activity act;
    boolean forAct = false;
    /**
     * Both constructors store this flag.
     */
    boolean forStory;
    List<HighlightsStory> items;
    public GridIconsHighlightsRecyclerViewAdapter(List<HighlightsStory> items, Activity act, boolean forStory) {
        this.act = act;
        this.items = items;
        this.forStory=forStory;
        // Only this constructor sets forAct, so its false default marks fragment hosts.
        forAct=true;
    }
    public GridIconsHighlightsRecyclerViewAdapter(List<HighlightsStory> items, Fragment frag, boolean forStory) {
        this.frag = frag;
        this.items = items;
        this.forStory=forStory;
    }

    @Override
    public GridIconsHighlightsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.circular_highlight_story_items_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final GridIconsHighlightsRecyclerViewAdapter.ViewHolder holder, int position) {

        if(forAct){
            HighlightsStory data = items.get(position);
            // Activity path: a failed load is only printed, and returning false lets Glide carry
            // on with its default failure handling. No error drawable is set on this path.
            Glide.with(act).load(data.cover_media_url).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    System.out.println("load failed");
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }

            }).into(holder.storyImage);
            holder.story_title.setText(data.highlightTitle);

        }else {
            HighlightsStory data = items.get(position);
            // Fragment path: the Glide request is bound to the fragment, and testing_image
            // replaces a cover that fails to load.
            Glide.with(frag).load(data.cover_media_url).
                    error(R.drawable.testing_image).into(holder.storyImage);
            holder.story_title.setText(data.highlightTitle);
        }
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view, int position) {
        if (forAct){
            HighlightsStory story = items.get(position);

            Intent intent;
            intent = new Intent(act, Single_HighlightShowerActivity.class);

            // othersid carries the highlight owner's id, and userid carries the id read from the
            // host after the cast to MegaActivity.
            intent.putExtra("highlight_id", story.id);
            intent.putExtra("othersid", story.userid);
            intent.putExtra("userid", ((MegaActivity)act).userid);
            act.startActivity(intent);

        }else{
            HighlightsStory story = items.get(position);

            Intent intent;
            // The intent is built with the fragment's context but started through its activity, so
            // both calls need the fragment to be attached.
            intent = new Intent(frag.getContext(), Single_HighlightShowerActivity.class);

            intent.putExtra("highlight_id", story.id);
            intent.putExtra("othersid", story.userid);
            // On this path the host is cast to MegaStoriesFragment to read its userid.
            intent.putExtra("userid", ((MegaStoriesFragment)frag).userid);
            frag.getActivity().startActivity(intent);

        }


    }

    @Override
    public void onLongClick(View view, int position) {

    }
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView storyImage;
        public TextView story_title;
        public RecyclerViewItemClickListener mListener;
        public ViewHolder(@NonNull View itemView, RecyclerViewItemClickListener listener) {
            super(itemView);
            storyImage=itemView.findViewById(R.id.mega_story_fragment_highlights_circular_image_view);
            story_title=itemView.findViewById(R.id.mega_story_fragment_highlights_title_text);
            this.mListener = listener;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition supplies the row's current index, which the adapter's onClick
            // uses in items.get.
            this.mListener.onClick(v,getAdapterPosition());

        }


    }

}
