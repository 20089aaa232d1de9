package com.welvoto.assistivetouch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.welvoto.assistivetouch.Services.AssistiveTouchService;

import io.paperdb.Paper;

/**
 * The launcher. It starts the floating button once the app may draw over other apps, and holds the
 * two menu editors and the way to the gesture screen.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu editors inflated by setContentView read Paper, so it is set up first.
        Paper.init(this);
        setContentView(R.layout.activity_splash);

        findViewById(R.id.gesture_btn).setOnClickListener(view ->
                startActivity(new Intent(SplashActivity.this, GestureActivity.class)));

        if (Settings.canDrawOverlays(this)) {
            startService(new Intent(this, AssistiveTouchService.class));
        } else {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        }
    }
}
