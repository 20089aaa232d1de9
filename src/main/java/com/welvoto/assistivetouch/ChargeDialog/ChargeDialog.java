/*
 * On create the activity fills its two text views from one of two sources, chosen by the stored
 * "for_boost" flag: Paper values read through stored(), or the ActivityManager after the boost.
 * The close receiver lives exactly as long as the activity. It is registered in onCreate before
 * either mode runs and unregistered in onDestroy. Charge values that were never written show as
 * empty text rather than failing.
 */
package com.welvoto.assistivetouch.ChargeDialog;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welvoto.assistivetouch.R;

import io.paperdb.Paper;

/**
 * Shows what was stored about the last charger plug or unplug, or, when "for_boost" is stored
 * true, frees memory and shows what is free. A newer dialog closes this one through the local
 * broadcast "com.durga.action.close".
 */
public class ChargeDialog extends AppCompatActivity {

    TextView titleText, infoText;
    /**
     * Kept in a final field so that onDestroy unregisters the same instance that onCreate
     * registered.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_dialog);
        titleText = findViewById(R.id.charge_title);
        infoText = findViewById(R.id.charge_info);
        findViewById(R.id.close_btn).setOnClickListener(view -> finish());
        // Only broadcasts sent through this process's LocalBroadcastManager reach the receiver;
        // system-wide broadcasts do not.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.durga.action.close"));

        // A flag that was never written reads as false, so charge mode is the default.
        if (Paper.book().read("for_boost", false)) {
            boost();
        } else {
            // Any status other than exactly "connected", including a missing extra, shows the
            // disconnected text. Calling equals on the literal keeps a null extra from throwing.
            showChargeInfo("connected".equals(getIntent().getStringExtra("status")));
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    private void showChargeInfo(boolean connected) {
        titleText.setText(connected ? R.string.charger_connected : R.string.charger_disconnected);
        StringBuilder info = new StringBuilder(getString(R.string.start_time, stored("start_time")));
        // The end time is shown only for an unplug.
        if (!connected) {
            info.append('\n').append(getString(R.string.end_time, stored("end_time")));
        }
        info.append('\n').append(getString(R.string.battery_start, stored("Battery_pct_start")))
                .append('\n').append(getString(R.string.health, stored("Health")))
                .append('\n').append(getString(R.string.temperature, stored("Temperature")))
                .append('\n').append(getString(R.string.voltage, stored("Voltage")));
        infoText.setText(info);
    }

    /** A value never stored reads as empty. */
    private String stored(String key) {
        // Reading as Object accepts a value of any stored type, and String.valueOf turns it into
        // text, so a stored Integer 42 shows as "42".
        return String.valueOf(Paper.book().<Object>read(key, ""));
    }

    private void boost() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            for (String packageName : process.pkgList) {
                // Each package of each running process is asked to stop, except this app's own
                // package.
                if (!packageName.equals(getPackageName())) {
                    activityManager.killBackgroundProcesses(packageName);
                }
            }
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        titleText.setText(R.string.boost_done);
        // availMem is in bytes, and the long division drops the remainder: 536870912 bytes show as
        // 512.
        infoText.setText(getString(R.string.free_memory, memoryInfo.availMem / (1024 * 1024)));
    }
}
