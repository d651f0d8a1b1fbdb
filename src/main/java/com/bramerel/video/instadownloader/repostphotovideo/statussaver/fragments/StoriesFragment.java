/*
 * Displays one account's current stories in a three-column grid, and hands downloads to the host
 * activity. onCreate reads both ids, loads saved cookies and enqueues the story-feed request,
 * passing this fragment to StoryFragmentInfoResponse. onCreateView builds the grid and registers
 * the fragment with Story_HighlightsShowerActivity. That activity's downloadSelectedFiles runs
 * when the download button is pressed. The host must be a Story_HighlightsShowerActivity and must
 * also implement OnFragmentInteractionListener; otherwise the casts or onAttach throw.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.Story_HighlightsShowerActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters.GridIconsStoryRecyclerViewAdapter;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.Story;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.StoryFragmentCookieJar;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.StoryFragmentInfoResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class StoriesFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "userid";
    private static final String ARG_PARAM2 = "otherid";

    public String userid;
    public String otherid;
    GridIconsStoryRecyclerViewAdapter adapter;
    public SharedPreferences cookies_pref;
    public List<Cookie> cookies;
    public List<Story> stories;
    public RecyclerView rv;
    public ImageView download_btn;
    private OnFragmentInteractionListener mListener;

    public StoriesFragment() {
        // Required empty public constructor
    }

    public static StoriesFragment newInstance(String userid, String otherid) {
        StoriesFragment fragment = new StoriesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, userid);
        args.putString(ARG_PARAM2, otherid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userid = getArguments().getString(ARG_PARAM1);
            otherid = getArguments().getString(ARG_PARAM2);
            cookies = new ArrayList<>();
            stories = new ArrayList<>();
            // The request goes out in onCreate, before any view exists. The adapter is created
            // later in onCreateView.
            String url = "https://i.instagram.com/api/v1/feed/user/"+otherid+"/reel_media/";
            initializeCookies();
            OkHttpClient client = new OkHttpClient.Builder().cookieJar(new StoryFragmentCookieJar(this)).build();
            Request request = new Request.Builder()
                    .url(url)
                    .header("User-Agent", "Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US")
                    .header("Connection","close")
                    .header("language","en")
                    .header("Accept","*/*")
                    .header("X-IG-Capabilities", "3QI=")
                    .header("Content-type","application/x-www-form-urlencoded; charset=UTF-8")
                    .build();
            // Asynchronous, so its response can arrive before or after onCreateView has run.
            client.newCall(request).enqueue(new StoryFragmentInfoResponse(this));
        }
    }

    @Override
    public void onClick( View v) {
        int id=v.getId();
        // The cast fails unless the hosting activity is a Story_HighlightsShowerActivity.
        if(id==R.id.selected_files_download){
            ((Story_HighlightsShowerActivity)getActivity()).downloadSelectedFiles();
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {
        // The same cast publishes this fragment as the activity's storiesFragment, so the activity
        // can reach the fragment's data.
        View rootView = inflater.inflate(R.layout.fragment_stories, container, false);
        download_btn = rootView.findViewById(R.id.selected_files_download);
        download_btn.setOnClickListener(this);
        ((Story_HighlightsShowerActivity)getActivity()).storiesFragment = this;

        rv = rootView.findViewById(R.id.stories_fragment_recycler_view);
        rv.setLayoutManager(new GridLayoutManager(getActivity(),3,RecyclerView.VERTICAL,false));
        // Wraps the stories list created in onCreate. Without arguments that list is never
        // created.
        adapter = new GridIconsStoryRecyclerViewAdapter(stories,this,true);
        rv.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        // Attaching to any context that does not implement OnFragmentInteractionListener throws
        // immediately.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    public void initializeCookies(){
        // Uses the per-user cookie file scheme. "count" gives the number of "N-pref" entries, and
        // -1 means none are saved. Each call appends to cookies.
        cookies_pref = getActivity().getSharedPreferences("COOKIES_PREF"+userid, Context.MODE_PRIVATE);
        if(cookies_pref.getInt("count",-1) != -1){
            System.out.println("reachable code ");
            int count = cookies_pref.getInt("count",-1);
            for(int i = 0; i < count; i++ ){
                String cookie = cookies_pref.getString(i+"-pref",null);
                if(cookie != null){ try {
                    System.out.println("cookie loaded: "+i+"-pref");
                    cookies.add(Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")),cookie));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                }
                else{
                    System.out.println("There is no cookie named as "+i+"-pref");
                }
            }
        }
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
