/*
 * Provides a screen for calling a few i.instagram.com endpoints with the signed-in user's saved
 * session. onCreate takes the user id from the launching intent, and initializeCookies then
 * rebuilds that user's cookies and csrf token from a per-user preferences file. Each button tap
 * reads an endpoint number and a target id, builds the matching GET request or, for 3, a form POST
 * in initiateRequest, and sends it asynchronously through a fresh OkHttp client with an
 * ApiTestingCookieJar. The reply is handed to an ApiTestingResponse that receives this activity,
 * and initializeText is the setter for the output view.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.R;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.ApiTestingCookieJar;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils.ApiTestingResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ApiTestingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Id of the signed-in user from the launching intent. It names the cookie preferences file and
     * is sent as _uid in the POST.
     */
    String userid;
    EditText editText;
    EditText otherid;
    Button go;
    TextView textView;
    /**
     * Filled once by initializeCookies, one entry per stored cookie string, in stored index order.
     */
    public List<Cookie> cookies;
    /**
     * Holds the raw stored cookie string until initiateRequest strips it down to the bare token
     * value.
     */
    String csrftoken="";
    SharedPreferences cookies_pref;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api_testing);
        // This must be read before initializeCookies, because the preferences file name is built
        // from it.
        userid=getIntent().getStringExtra("userid");
        // The list must exist before initializeCookies appends to it.
        cookies=new ArrayList<>();
        editText=findViewById(R.id.api_testing_editText);
        otherid=findViewById(R.id.api_testing_userid);
        textView=findViewById(R.id.api_test_data);
        go=findViewById(R.id.api_testing_button);
        initializeCookies();
        go.setOnClickListener(this);
    }

    /**
     * Loads cookie strings stored under keys "0-pref", "1-pref", and so on up to the stored
     * "count", parsing each one as a cookie for the i.instagram.com host.
     */
    public void initializeCookies(){
        // Java string concatenation makes this "COOKIES_PREFnull" when no user id was passed.
        String ID="COOKIES_PREF"+userid;
        cookies_pref=getSharedPreferences(ID, MODE_PRIVATE);
        // A count of -1 stands for "nothing saved", and in that case the list stays empty.
        if(cookies_pref.getInt("count", -1)!=-1){
            System.out.println("reachable code ");
            int count=cookies_pref.getInt("count", -1);
            String str="";
            for(int i=0; i<count; i++){
                // A missing index is logged and skipped, so the list can hold fewer entries than
                // count.
                str=cookies_pref.getString(i+"-pref", null);
                if(str!=null){
                    try {
                        System.out.println("cookie "+i+"-pref");
                        // If several strings contain "csrftoken", the last one read is kept.
                        if(str.contains("csrftoken")){
                            csrftoken=str;
                        }
                        Cookie cookie=Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), str);
                        cookies.add(cookie);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    System.out.println("There is no cookie named as "+i+"-pref");
                }
            }
        }
    }

    public void initializeText(String str){
        textView.setText(str);
    }
    @Override
    public void onClick(View view) {
        // Field holding the endpoint number: 0 is the user feed, 1 is reel media, 2 is user info
        // and 3 is the channel POST. An empty field clears the output and sends nothing.
        String endpoint=editText.getText().toString();
        if(endpoint.equals("")){
            textView.setText("");
            return;
        }
        String url="";
        // The field must hold a whole number, because Integer.parseInt throws
        // NumberFormatException on anything else.
        int num=Integer.parseInt(endpoint);
        switch (num){
            case 0:
            {
                if(otherid.getText().toString().equals("")){
                    Toast.makeText(ApiTestingActivity.this, "invalid userid", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: target id 123 gives "123_" followed by a new random UUID, so each
                // request carries a different rank token.
                String rank_token = otherid.getText().toString() + "_" + UUID.randomUUID().toString();
                url="https://i.instagram.com/api/v1/feed/user/"+otherid.getText().toString()+"/?max_id=2130952335965304877_1388449624&min_timestamp=&rank_token="+rank_token+"&ranked_content=true";
                System.out.println(url);
                // Each request builds its own client and cookie jar, so no connection or cookie
                // state is shared between taps.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .cookieJar(new ApiTestingCookieJar(this))
                        .build();
                // header() replaces any earlier value of the same name, so each header is sent
                // once.
                Request request = new Request.Builder()
                        .url(url)
                        .header("User-Agent", "Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US")
                        .header("Connection", "close")
                        .header("language","en")
                        .header("Accept","*/*")
                        .header("X-IG-Capabilities","3QI=")
                        .header("Content-type","application/x-www-form-urlencoded; charset=UTF-8")
                        .build();
                // enqueue returns at once, and OkHttp calls the callback on its own background
                // thread, not the UI thread.
                okHttpClient.newCall(request).enqueue(new ApiTestingResponse(this));
                break;
            }
            case 1:
            {
                if(otherid.getText().toString().equals("")){
                    Toast.makeText(ApiTestingActivity.this, "invalid userid", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reel media endpoint for the target id, sent with the same headers as case 0.
                url="https://i.instagram.com/api/v1/feed/user/"+otherid.getText().toString()+"/reel_media/";
                System.out.println(url);
                System.out.println(url);
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .cookieJar(new ApiTestingCookieJar(this))
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .header("User-Agent", "Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US")
                        .header("Connection", "close")
                        .header("language","en")
                        .header("Accept","*/*")
                        .header("X-IG-Capabilities","3QI=")
                        .header("Content-type","application/x-www-form-urlencoded; charset=UTF-8")
                        .build();
                okHttpClient.newCall(request).enqueue(new ApiTestingResponse(this));
                break;
            }
            case 2:
            {
                if(otherid.getText().toString().equals("")){
                    Toast.makeText(ApiTestingActivity.this, "invalid userid", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The info endpoint for the target id, sent with the same headers as case 0.
                url="https://i.instagram.com/api/v1/users/"+otherid.getText().toString()+"/info";
                System.out.println(url);
                System.out.println(url);
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .cookieJar(new ApiTestingCookieJar(this))
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .header("User-Agent", "Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US")
                        .header("Connection", "close")
                        .header("language","en")
                        .header("Accept","*/*")
                        .header("X-IG-Capabilities","3QI=")
                        .header("Content-type","application/x-www-form-urlencoded; charset=UTF-8")
                        .build();
                okHttpClient.newCall(request).enqueue(new ApiTestingResponse(this));
                break;
            }
            case 3:
            {

                if(otherid.getText().toString().equals("")){
                    Toast.makeText(ApiTestingActivity.this, "invalid userid", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only this case sends a POST. The target id is still checked here, because
                // initiateRequest builds its channel id from it.
                initiateRequest();
                break;
            }

            default:
            {
                Toast.makeText(ApiTestingActivity.this, "this is invalid api endpoint", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Sends a form POST to the channel endpoint, carrying the target channel, a fresh random uuid,
     * the signed-in user id and the csrf token value.
     */
    public void initiateRequest(){
        String uuid=UUID.randomUUID().toString();
        String other=otherid.getText().toString();
        // Example: target id 123 gives channel id "user_123".
        String channelId="user_"+other;

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(new ApiTestingCookieJar(this))
                .build();
        // Strips a stored "csrftoken=abc; path=/" down to "abc". Only these two substrings are
        // removed, and a second call changes nothing because the field already holds the bare
        // value.
        csrftoken=csrftoken.replace("csrftoken=", "");
        csrftoken=csrftoken.replace("; path=/","");
        FormBody requestBody = new FormBody.Builder()
                .add("id",channelId)
                .add("_uuid",uuid)
                .add("_uid", userid)
                .add("_csrftoken",csrftoken)
                .build();
        String url_Feed = "https://i.instagram.com/api/v1/igtv/channel/";
        System.out.println("url_Feed :"+url_Feed);
        // addHeader appends rather than replaces. Unlike the GET cases, this request sends
        // Accept-Language and no X-IG-Capabilities header.
        Request request = new Request.Builder()
                .url(url_Feed)
                .post(requestBody)
                .addHeader("User-Agent", "Instagram 10.3.2 Android (18/4.3; 320dpi; 720x1280; Xiaomi; HM 1SW; armani; qcom; en_US")
                .addHeader("Connection", "close")
                .addHeader("Accept-Language","en-US")
                .addHeader("language","en")
                .addHeader("Accept","*/*")
                .addHeader("Content-type","application/x-www-form-urlencoded; charset=UTF-8")
                .build();
        okHttpClient.newCall(request).enqueue(new ApiTestingResponse(this));
    }

}
