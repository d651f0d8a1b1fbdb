/*
 * Fragment that shows one account's story highlights in a three-column grid. The two ids arrive as
 * arguments. onCreate first loads the cookies saved under userid into cookieList. It then builds
 * an OkHttp client whose cookie jar is given this fragment, and enqueues a request for the
 * highlights tray of otherid, which HighlightsStoryResponse handles. onCreateView hands the
 * highlights list created in onCreate to the grid adapter, so onCreate must run first. Without
 * arguments, no list, cookies or request are created.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.adapters.GridIconsHighlightsRecyclerViewAdapter;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.HighlightsFragmentCookieJar;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.HighlightsStory;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.HighlightsStoryResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

///Highlights Story Fragment
public class HighlightsFragment extends Fragment {

    /**
     * These bundle keys are shared by newInstance and onCreate; if only one side changes, the ids
     * read back as null.
     */
    private static final String ARG_PARAM1 = "userid";
    private static final String ARG_PARAM2 = "otherid";


    public SharedPreferences cookies_pref;
    /**
     * initializeCookies fills this list before the HTTP client is built, so anything handed this
     * fragment sees the restored cookies once the request is enqueued.
     */
    public List<Cookie> cookieList;

    public String userid,otherid;


    private OnFragmentInteractionListener mListener;


    public HighlightsFragment() {
        // Required empty public constructor
    }


    /**
     * Passing the ids as arguments, not as fields, keeps them when the system recreates the
     * fragment.
     */
    public static HighlightsFragment newInstance(String param1, String param2) {
        HighlightsFragment fragment = new HighlightsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1,param1);
        args.putString(ARG_PARAM2,param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created empty in onCreate and handed to the grid adapter in onCreateView.
     */
    public List<HighlightsStory> highlights;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userid = getArguments().getString(ARG_PARAM1);
            otherid = getArguments().getString(ARG_PARAM2);

            // Both lists are new on every onCreate, so a recreated fragment starts with no cookies
            // and no items.
            cookieList = new ArrayList<>();

            highlights = new ArrayList<>();

            // The tray is requested for otherid, while the cookies come from the preferences
            // stored for userid.
            String url = "https://i.instagram.com/api/v1/highlights/" + otherid + "/highlights_tray/";


            // Runs before the request is enqueued, so cookieList is complete before any network
            // code can read it.
            initializeCookies();

            OkHttpClient client = new OkHttpClient.Builder()
                    .cookieJar(new HighlightsFragmentCookieJar(this))
                    .build();

            // Connection: close asks the server to end the connection after this reply.
            Request request = new Request.Builder()
                    .url(url)
                    .header("User-Agent", "Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US")
                    .header("Connection", "close")
                    .header("language", "en")
                    .header("Accept", "*/*")
                    .header("X-IG-Capabilities", "3QI=")
                    .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")

                    .build();

            // enqueue returns at once; the reply comes later on an OkHttp thread, possibly before
            // or after the view exists.
            client.newCall(request).enqueue(new HighlightsStoryResponse(this));

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_stories, container, false);

        rv = view.findViewById(R.id.stories_fragment_recycler_view);
        // Three columns, scrolling vertically, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3,GridLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);

        // highlights is still null here if the fragment had no arguments, because only the
        // argument branch of onCreate creates it.
        adapter = new GridIconsHighlightsRecyclerViewAdapter(highlights, this,true);
        rv.setAdapter(adapter);

        return view;
    }

    /**
     * Does nothing while mListener is null, and onDetach resets it to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
       
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
       
        void onFragmentInteraction(Uri uri);
    }



    GridIconsHighlightsRecyclerViewAdapter adapter;
    public RecyclerView rv;

    public void initializeCookies()
    {
        // One preferences file per userid keeps each account's cookies apart. It holds an int
        // count and one string per index, so a count of 3 reads 0-pref, 1-pref and 2-pref.
        cookies_pref=getActivity().getSharedPreferences("COOKIES_PREF"+userid,Context.MODE_PRIVATE);

        // A count of -1 marks a file that was never written, and then no cookies are loaded.
        if((cookies_pref.getInt("count",-1))!=-1)
        {System.out.println("reachable code ");
            int current_count=cookies_pref.getInt("count",-1);

            for(int index=0;index<current_count;index++)
            {
                String got_cookies=cookies_pref.getString(index+"-pref",null);

                // A missing entry is logged and skipped, so a gap does not stop the later indexes
                // from loading.
                if(got_cookies!=null) {
                    try {

                        System.out.println("cookie " + index + "-pref");
                        // Each stored string is parsed as a Set-Cookie value scoped to the
                        // i.instagram.com host.
                        cookieList.add(Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), got_cookies));

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                else System.out.println("There is no cookie named as "+index+"-pref");

            }

        }


    }





}
