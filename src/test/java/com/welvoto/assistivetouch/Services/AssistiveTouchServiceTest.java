/*
 * Each test starts AssistiveTouchService on a cleared Paper store and takes its floating view from
 * a static field. It then drives that view with synthetic touches and main-looper time. The tests
 * check the activities and services it starts, the Paper values it writes, and the window layout
 * of the view. They also cover the restyling done through the bound Messenger, the foreground
 * notification, the restart alarm and the battery broadcasts that open ChargeDialog. Two static
 * helpers set the accessibility and write-settings state that many actions depend on.
 */
package com.welvoto.assistivetouch.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welvoto.assistivetouch.ChargeDialog.ChargeDialog;
import com.welvoto.assistivetouch.R;
import com.welvoto.assistivetouch.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class AssistiveTouchServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AssistiveTouchService service;
    private View button;

    @Before
    public void startService() {
        Paper.init(app);
        Paper.book().destroy();
        // The floating view exists only after create and startCommand, so the static field is read
        // afterwards.
        service = Robolectric.buildService(AssistiveTouchService.class).create().startCommand(0, 1).get();
        button = AssistiveTouchService.mAssistiveTouchView;
    }

    static void enableAccessibilityService(Application app, boolean on) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, on ? 1 : 0);
        // The service list always names GlobalActionBarService; only the enabled flag follows on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.welvoto.assistivetouch/com.welvoto.assistivetouch.Services.GlobalActionBarService");
    }

    static void allowWriteSettings(Application app, boolean allowed) {
        // Sets this app's WRITE_SETTINGS app op for its own uid; MODE_ERRORED stands for "not
        // granted".
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private void touch(int action, float x, float y) {
        // Coordinates are relative to the view, and the event time is the current uptime, so
        // events sent in a row count as immediate.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void tap() {
        // Down and up at the same point with no time between them make a tap.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
    }

    private void idle(long millis) {
        // Advances the main looper's clock and runs the delayed posts that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dragFollowsTheFingerThenSnapsToTheNearestEdge() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        touch(MotionEvent.ACTION_DOWN, 40, 300);
        // Twelve moves of one pixel each take the finger from y 300 to y 311 while x stays at 40.
        for (int i = 0; i < 12; i++) touch(MotionEvent.ACTION_MOVE, 40, 300 + i);
        int followedY = params.y;
        // While dragging, x is the finger x minus half the button width, which keeps the button
        // centred under the finger.
        assertEquals(40 - button.getMeasuredWidth() / 2, params.x);
        touch(MotionEvent.ACTION_UP, 40, 311);
        // After release, 200 ms lets the snap finish: x 40 is near the left edge, so x becomes 0
        // and y keeps its dragged value.
        idle(200);
        assertEquals(0, params.x);
        assertEquals(followedY, params.y);
    }

    @Test
    public void singleTapOpensTheMenuAfterTheDoubleTapInterval() {
        // Granted here, so the default single-tap action opens the menu instead of asking for the
        // permission.
        allowWriteSettings(app, true);
        tap();
        // Nothing starts at once, because a single tap waits for a possible second tap.
        assertNull(nextActivity());
        // After 350 ms the single tap opens PopupActivity and the button hides.
        idle(350);
        assertEquals(PopupActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void doubleTapRunsItsActionAndDropsThePendingSingleTap() {
        enableAccessibilityService(app, true);
        allowWriteSettings(app, true);
        tap();
        // A second tap with no idling in between is a double tap: the default double-tap action,
        // Screenshot, is sent to GlobalActionBarService.
        tap();
        Intent screenshot = shadowOf(app).getNextStartedService();
        assertEquals(GlobalActionBarService.class.getName(), screenshot.getComponent().getClassName());
        assertEquals("Screenshot", screenshot.getStringExtra("button"));
        idle(350);
        // The pending single tap is dropped, so no popup opens after the interval.
        assertNull(nextActivity());
    }

    @Test
    public void longPressRunsTheStoredLongClickAction() throws InterruptedException {
        Paper.book().write("long_click", "Hide button");
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        // A real one-second wait, then a move at the same point; the button is expected to be
        // hidden by that move without idling the looper.
        Thread.sleep(1000);
        touch(MotionEvent.ACTION_MOVE, 5, 5);
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void globalGesturesGoThroughTheAccessibilityServiceWhenItIsOn() {
        enableAccessibilityService(app, true);
        for (String action : new String[]{"Lock", "Power", "Screenshot", "Notification", "Recent", "Back"}) {
            // Each global action goes to GlobalActionBarService as the button extra.
            service.gesture_click(action);
            Intent sent = shadowOf(app).getNextStartedService();
            assertEquals(GlobalActionBarService.class.getName(), sent.getComponent().getClassName());
            assertEquals(action, sent.getStringExtra("button"));
        }
        // With the accessibility service off, the action opens accessibility settings and starts
        // no service.
        enableAccessibilityService(app, false);
        service.gesture_click("Back");
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void gestureActionsForTheDevice() throws Exception {
        allowWriteSettings(app, false);
        // Without write-settings permission, Open Menu asks for it with this app's package URI and
        // keeps the button visible.
        service.gesture_click("Open Menu");
        Intent asked = nextActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:com.welvoto.assistivetouch", asked.getDataString());
        assertEquals(View.VISIBLE, button.getVisibility());
        service.gesture_click("Home");
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        service.gesture_click("Camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextActivity().getAction());
        // None starts nothing.
        service.gesture_click("None");
        assertNull(nextActivity());

        // Declares a flash and adds camera "0", so the flashlight has a torch to switch.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameraManager = app.getSystemService(CameraManager.class);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        service.gesture_click("Flashlight");
        // The first toggle is checked after idling; the second is expected to be seen at once.
        idle(0);
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        service.gesture_click("Flashlight");
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));

        service.gesture_click("Hide button");
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void boundMessengerRestylesTheButton() throws Exception {
        // onBind returns the binder that the editors bind to; messages sent through it restyle the
        // button.
        Messenger messenger = new Messenger(service.onBind(new Intent()));
        ImageView mainButton = button.findViewById(R.id.assistive_btn_main);
        // The five codes are sent in this order with these args. After idling, the checks below
        // expect alpha 0.7, the icon_5 drawable, a 120 by 120 main button and the colour stored
        // under default_color.
        messenger.send(Message.obtain(null, 100, 30, 0));
        messenger.send(Message.obtain(null, 5, 0, 0));
        messenger.send(Message.obtain(null, 200, 20, 0));
        messenger.send(Message.obtain(null, 1000, R.color.deafult, 0));
        messenger.send(Message.obtain(null, 300, 0, 0));
        // Idling delivers all five queued messages in order.
        idle(0);
        assertEquals(0.7f, button.getAlpha(), 0.001f);
        assertEquals(R.drawable.icon_5, shadowOf(mainButton.getDrawable()).getCreatedFromResId());
        assertEquals(120, mainButton.getLayoutParams().width);
        assertEquals(120, mainButton.getLayoutParams().height);
        assertEquals(R.color.deafult, (int) Paper.book().read("default_color", 0));
    }

    @Test
    public void notificationOpensTheAppAndARemovedTaskSchedulesARestart() {
        // The foreground notification's content intent opens SplashActivity.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());

        // Removing the task schedules an ELAPSED_REALTIME alarm whose PendingIntent starts the
        // service again.
        service.onTaskRemoved(new Intent());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AssistiveTouchService.class.getName(), restart.getComponent().getClassName());

        // A button that is not on the screen (its addView was refused) is not removed on destroy.
        app.getSystemService(WindowManager.class).removeView(button);
        idle(0);
        // Called after the view is gone; the test passes as long as onDestroy does not throw.
        service.onDestroy();
    }

    private void battery(int plugged, int status, int level) {
        // Each call sends one battery-changed broadcast and idles the looper so the service
        // handles it. Scale 50, good health, temperature 312 and voltage 4215 are the same every
        // time; only the plug state, status and level change.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 50);
        intent.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 4215);
        app.sendBroadcast(intent);
        idle(0);
    }

    @Test
    public void chargerPlugAndUnplugOpenTheChargeDialog() {
        // The first (sticky) broadcast and the first state seen only set the state.
        battery(BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, 40);
        // An unplug right after the first state still opens nothing.
        battery(0, BatteryManager.BATTERY_STATUS_DISCHARGING, 40);
        assertNull(nextActivity());

        // An AC plug at level 45 of 50 opens ChargeDialog. The stored percent is 45 / 50 × 100 =
        // 90, the temperature of 312 tenths of a degree is stored as "31.2°C", and 4215 mV is
        // stored as "4.215 V".
        battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 45);
        Intent plugged = nextActivity();
        assertEquals(ChargeDialog.class.getName(), plugged.getComponent().getClassName());
        assertEquals("connected", plugged.getStringExtra("status"));
        assertTrue(Paper.book().contains("start_time"));
        assertEquals(90, (int) Paper.book().read("Battery_pct_start"));
        assertEquals("Good", Paper.book().read("Health"));
        assertEquals("31.2°C", Paper.book().read("Temperature"));
        assertEquals("4.215 V", Paper.book().read("Voltage"));
        // Reading with a default of true makes this check fail if for_boost was never written.
        assertFalse(Paper.book().read("for_boost", true));
        // This dialog is the one that the unplug below must close.
        ActivityController<ChargeDialog> openDialog = Robolectric.buildActivity(ChargeDialog.class, plugged).setup();
        // The power-connected broadcast carries no battery extras and changes nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);
        assertNull(nextActivity());
        assertFalse(Paper.book().contains("end_time"));

        // The unplug at level 30 closes the open dialog, opens a disconnected one and writes
        // end_time. Battery_pct_start stays 90, not 30 / 50 × 100 = 60.
        battery(0, BatteryManager.BATTERY_STATUS_DISCHARGING, 30);
        assertTrue(openDialog.get().isFinishing());
        assertEquals("disconnected", nextActivity().getStringExtra("status"));
        assertTrue(Paper.book().contains("end_time"));
        assertEquals(90, (int) Paper.book().read("Battery_pct_start"));
    }
}
