/*
 * Handles the reply to an OkHttp call made for an ApiTestingActivity: it reads the body as text,
 * logs it, and, if it parses as a JSON object with a "tray" or "items" array, logs each element.
 * The raw text is then handed to the activity on its UI thread whether or not it parsed; failed
 * calls do nothing.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.ApiTestingActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiTestingResponse implements Callback {
    public ApiTestingActivity act;

    @Override
    public void onFailure(Call call, IOException e) {
    }

    public ApiTestingResponse(ApiTestingActivity act) {
        this.act = act;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so the text is kept for both the logging and the UI
        // step.
        String jsonData = response.body().string();
        response.body().close();
        System.out.println(jsonData);
        try {
            JSONObject obj = new JSONObject(jsonData);
            // "tray" is checked first, so a reply holding both keys logs only the tray.
            if (obj.has("tray")) {
                JSONArray mediaArray = obj.getJSONArray("tray");
                System.out.println("tray array length " + mediaArray.length());
                for (int i = 0; i < mediaArray.length(); i++) {
                    System.out.println(" this is tray element" + i + "   " + mediaArray.getJSONObject(i).toString());
                }
            } else if (obj.has("items")) {
                JSONArray items = obj.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    System.out.println("this is items " + i + " :" + items.getJSONObject(i).toString(2));
                }
            }
        } catch (JSONException e) {
            // A body that is not a JSON object only skips the logging; the text still reaches the
            // activity below.
            e.printStackTrace();
        }
        // OkHttp callbacks run off the main thread, so the view update is posted to the UI thread.
        this.act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                act.initializeText(jsonData);
            }
        });
    }
}
