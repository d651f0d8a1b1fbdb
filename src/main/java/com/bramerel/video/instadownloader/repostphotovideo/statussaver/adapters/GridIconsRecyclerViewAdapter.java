/*
 * Shows a grid of user profiles, each cell with a picture loaded by Glide, a name and a status
 * line, and opens a MegaActivity profile screen when a cell is tapped. The adapter is its own
 * click listener: each ViewHolder forwards a tap with its adapter position to onClick(View,int).
 * That method rejects private users with a toast and works out from the name the host reports
 * whether it is HomeActivity or SearchUsersActivity. It then shows an interstitial through
 * FBloadads and starts MegaActivity from the callback. The host must implement
 * CommonActivityFunctions, and a tap only navigates when the host reports one of those two names
 * and is that class.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.MyAd.FBloadads;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.HomeActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.MegaActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.SearchUsersActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.CommonActivityFunctions;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.commons.RecyclerViewItemClickListener;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.CommonUserObject;

import java.util.List;

public class GridIconsRecyclerViewAdapter extends RecyclerView.Adapter<GridIconsRecyclerViewAdapter.ViewHolder> implements RecyclerViewItemClickListener {

    /**
     * When true, each cell's status line shows how long ago the story was posted instead of the
     * private badge; it is fixed at construction.
     */
    boolean forStory;
    /**
     * Held by reference, so edits the caller makes to this list show after a notify call; holder
     * positions index straight into it.
     */
    public List<CommonUserObject> items;
    /**
     * Host used for Glide, toasts and starting MegaActivity; onClick casts it to
     * CommonActivityFunctions and then to HomeActivity or SearchUsersActivity.
     */
    Activity act;
    public GridIconsRecyclerViewAdapter(List<CommonUserObject> items, Activity act, boolean forStory) {
        this.act=act;
        this.items=items;
        this.forStory=forStory;
    }




    @Override
    public GridIconsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the adapter itself as the holder's listener, so every tap on a cell reaches this
        // adapter's onClick(View,int).
        return new GridIconsRecyclerViewAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.items_layout, parent, false),this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        System.out.println("onbind called "+position);

        CommonUserObject object=items.get(position);

        // Glide is tied to the activity's lifecycle. The listener only logs failures, and both
        // callbacks return false so Glide still finishes the request itself, setting the image on
        // success.
        Glide.with(act)
                .load(object.profile_pic_url)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        System.out.println("failed to load image with exception "+e.getMessage());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.userImage);

        holder.fullName.setText(object.username);
        // In story mode only the text is set; visibility and colours keep whatever the layout or
        // an earlier bind left on this reused holder. Example: times_ago 5 gives "5 hours ago".
        if(forStory){
            holder.status.setText(object.times_ago+" hours ago");
        }
        else {
            // Both branches set visibility because holders are recycled; without the INVISIBLE
            // branch, a cell last bound to a private user would keep showing "private" for a
            // public one.
            if(object.isPrivate){
                holder.status.setText("private");
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setBackgroundColor(Color.parseColor("#FF03A9F4"));
                holder.status.setTextColor(Color.WHITE);
            }
            else {
                holder.status.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the picture, name and status views once per inflated cell and sends whole-cell taps
     * to the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ImageView userImage;
        public TextView fullName;
        public TextView userName;
        public TextView status;
        public RecyclerViewItemClickListener mListener;
        public ViewHolder(View itemView, RecyclerViewItemClickListener listener) {
            super(itemView);
            userImage=itemView.findViewById(R.id.items_layout_profile_pic);
            fullName=itemView.findViewById(R.id.items_layout_fullname);
            status=itemView.findViewById(R.id.items_layout_status);
            mListener=listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Forwards the holder's current position as reported, so the adapter reads the item
            // now at that index.
            mListener.onClick(v,getAdapterPosition());
        }
    }

    @Override
    public void onClick(View view, int position) {

        // Private users stop here with a toast, so for them no ad is shown and no screen opens.
        CommonUserObject object=items.get(position);
        if (object.isPrivate){
            Toast.makeText(act, "This user is private", Toast.LENGTH_SHORT).show();
            return;
        }
        String otherId=object.userid;
        // Stays -1 when the host's name matches neither case; the callback's switch then matches
        // nothing, so the ad step runs but nothing opens. Example: "HomeActivity" gives 0,
        // "SearchUsersActivity" gives 1.
        int currentActivity=-1;
        String activity_name=((CommonActivityFunctions)act).getActivityName();
        switch (activity_name){
            case "HomeActivity":
                currentActivity=0;
                break;
            case "SearchUsersActivity":
                currentActivity=1;
                break;
        }

        // Copied to an effectively final local so the anonymous callback can capture it.
        int finalCurrentActivity=currentActivity;
        // Navigation happens only inside callbackCall1, so MegaActivity starts whenever FBloadads
        // invokes that callback after its interstitial step.
        FBloadads.getInstance().
                displayInterstitial(act, new FBloadads.MyCallback1()  {
                    @Override
                    public void callbackCall1() {
                        switch (finalCurrentActivity){
                            case 0:
                                // The viewer's own id comes from the HomeActivity host and the
                                // tapped user's id goes as "otherid", with the profile fields
                                // MegaActivity needs to show the user.
                                act.startActivity(new Intent(act, MegaActivity.class)
                                        .putExtra("userid",((HomeActivity)act).userid)
                                        .putExtra("otherid",otherId)
                                        .putExtra("username",object.username)
                                        .putExtra("fullname",object.fullname)
                                        .putExtra("profile_pic_url",object.profile_pic_url)
                                        .putExtra("following",object.following)
                                        .putExtra("followers",object.followers)
                                        .putExtra("posts",object.posts));
                                break;
                            case 1:
                                ((SearchUsersActivity)act).shouldbefocused=false;
                                // Clears the search screen's shouldbefocused flag first, then
                                // sends the same extras as the home case with the id taken from
                                // SearchUsersActivity.
                                act.startActivity(new Intent(act, MegaActivity.class)
                                        .putExtra("userid",((SearchUsersActivity)act).userid)
                                        .putExtra("otherid",otherId)
                                        .putExtra("username",object.username)
                                        .putExtra("fullname",object.fullname)
                                        .putExtra("profile_pic_url",object.profile_pic_url)
                                        .putExtra("following",object.following)
                                        .putExtra("followers",object.followers)
                                        .putExtra("posts",object.posts));
                                break;
                        }
                    }
                });
    }

    @Override
    public void onLongClick(View view, int position) {

    }
}
