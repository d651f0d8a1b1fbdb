package com.bramerel.video.instadownloader.repostphotovideo.statussaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.HomeActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.InitActivity;
import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.WebInstaLoginActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

/** The host's part of a run: the stand-in server, the browser's sign-in, the launcher's intents. */
public final class AppHost {
    private AppHost() {
    }

    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for answers that may still be on their way, then runs what they posted to the main looper. */
    public static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idleUntil(() -> true);
    }

    /** The item view at a position of a list, laid out as on a screen. */
    public static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the activity an intent names, as the system would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " but got " + intent.getComponent());
        }
        System.out.println("screen: " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The browser's part: submits the sign-in form and returns the cookies it got, as name=value. */
    public static List<String> submitSignInForm(String username, String password) throws Exception {
        Request request = new Request.Builder().url("https://www.instagram.com/accounts/login/")
                .post(new FormBody.Builder().add("username", username).add("password", password).build()).build();
        List<String> cookies = new ArrayList<>();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            for (String header : response.headers("Set-Cookie")) cookies.add(header.split(";")[0]);
        }
        return cookies;
    }

    /** Signs in on the login page: the page's cookies go to CookieManager, then the page finishes. */
    public static void signInOnPage(WebInstaLoginActivity login, String username, String password) throws Exception {
        String url = "https://www.instagram.com/";
        for (String cookie : submitSignInForm(username, password)) CookieManager.getInstance().setCookie(url, cookie);
        WebView webView = login.browser;
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** From the launcher to the home screen of a signed-in account. */
    public static HomeActivity launchSignedIn(String username, String password) throws Exception {
        startServer();
        open(InitActivity.class, new Intent(RuntimeEnvironment.getApplication(), InitActivity.class));
        open(MainActivity.class, nextStarted());
        WebInstaLoginActivity login = open(WebInstaLoginActivity.class, nextStarted());
        signInOnPage(login, username, password);
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextStarted()) != null);
        open(InitActivity.class, started[0]);
        return open(HomeActivity.class, nextStarted());
    }
}
