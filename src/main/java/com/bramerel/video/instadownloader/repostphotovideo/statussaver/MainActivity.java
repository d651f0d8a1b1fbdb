package com.bramerel.video.instadownloader.repostphotovideo.statussaver;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.video.instadownloader.repostphotovideo.statussaver.activites.WebInstaLoginActivity;

// The start for a user who is not signed in: it forwards to the web sign-in page.
public class MainActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(MainActivity.this, WebInstaLoginActivity.class));
        finish();
    }
}
