/*
 * Before each test Paper holds one stored charge. Each test builds ChargeDialog through its full
 * lifecycle and reads the title and info views. The tests cover both charge modes, boost mode
 * against a shadowed ActivityManager, and the two ways the dialog closes.
 */
package com.welvoto.assistivetouch.ChargeDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welvoto.assistivetouch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Collections;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class ChargeDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storeACharge() {
        Paper.init(app);
        // Clears values left by earlier tests, so each test sees only what is written below.
        Paper.book().destroy();
        Paper.book().write("start_time", "10:05");
        Paper.book().write("end_time", "11:40");
        // Stored as an Integer, to check that non-String values print as text.
        Paper.book().write("Battery_pct_start", 42);
        Paper.book().write("Health", "Good");
        Paper.book().write("Voltage", "4.2 V");
        // Temperature is not written, so its line is expected to be empty.
        Paper.book().write("for_boost", false);
    }

    private ChargeDialog open(String status) {
        // setup runs create, start and resume, so the mode choice in onCreate has already
        // happened.
        return Robolectric.buildActivity(ChargeDialog.class, new Intent(app, ChargeDialog.class).putExtra("status", status)).setup().get();
    }

    private String text(ChargeDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void chargeModeShowsTheStoredValues() {
        ChargeDialog connected = open("connected");
        assertEquals("Charger connected", text(connected, R.id.charge_title));
        // Connected mode leaves out the end time. "Temperature: " ends at the colon because that
        // key is missing.
        assertEquals("Start time: 10:05\nBattery at start: 42 %\nHealth: Good\nTemperature: \nVoltage: 4.2 V", text(connected, R.id.charge_info));

        ChargeDialog disconnected = open("disconnected");
        assertEquals("Charger disconnected", text(disconnected, R.id.charge_title));
        // Only the start is checked: the end-time line sits between the start time and the battery
        // line.
        assertTrue(text(disconnected, R.id.charge_info).startsWith("Start time: 10:05\nEnd time: 11:40\n"));
    }

    @Test
    public void boostFreesOtherAppsMemoryAndShowsWhatIsFree() {
        // Overrides the false written in @Before, so this dialog takes the boost branch.
        Paper.book().write("for_boost", true);
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        ShadowActivityManager shadowManager = shadowOf(activityManager);
        // One process whose only package differs from the app's package, so the boost asks to kill
        // it.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other", 2, new String[]{"com.other.app"});
        shadowManager.setProcesses(Collections.singletonList(other));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 512 × 1024 × 1024 bytes, expected to show as 512 MB.
        memoryInfo.availMem = 512L * 1024 * 1024;
        shadowManager.setMemoryInfo(memoryInfo);

        ChargeDialog dialog = Robolectric.buildActivity(ChargeDialog.class).setup().get();
        // The shadow records the package passed to killBackgroundProcesses.
        assertEquals("com.other.app", shadowManager.getBackgroundPackage());
        assertEquals("Free memory: 512 MB", text(dialog, R.id.charge_info));
    }

    @Test
    public void closesOnTheCloseBroadcastOrItsButton() {
        ChargeDialog older = open("connected");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.durga.action.close"));
        // Local broadcasts are delivered through the main looper, so it is idled before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(older.isFinishing());

        // Opened after the broadcast, so this dialog must still be open until its button is
        // clicked.
        ChargeDialog newer = open("disconnected");
        assertFalse(newer.isFinishing());
        newer.findViewById(R.id.close_btn).performClick();
        assertTrue(newer.isFinishing());
    }
}
