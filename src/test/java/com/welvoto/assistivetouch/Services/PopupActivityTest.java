/*
 * Drives the floating menu popup through its two grids of labelled cells. It seeds Paper's store
 * before the activity starts, then clicks cells and inspects what the app did. Each test wipes the
 * store, optionally writes the main grid's labels, launches the popup, and checks started
 * activities and services, toasts, system settings, audio volume, torch state and view visibility.
 * In the default layout, cell 4 of either grid switches to the other grid, and tests that write
 * their own labels keep that cell blank.
 */
package com.welvoto.assistivetouch.Services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.welvoto.assistivetouch.ChargeDialog.ChargeDialog;
import com.welvoto.assistivetouch.Models.LayoutModel;
import com.welvoto.assistivetouch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {

    /**
     * Shared application whose shadow records the activities and services the popup starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PopupActivity popup;

    /**
     * Destroying the book before each test means no stored grids, colour or flags carry over. The
     * popup then falls back to its defaults unless a test writes them.
     */
    @Before
    public void clearStore() {
        Paper.init(app);
        Paper.book().destroy();
    }

    /**
     * Stored labels must be written before setupActivity, because the popup shows them right after
     * it is created. With no labels nothing is written and the default grid appears. Every cell
     * gets the same icon, since only labels are checked.
     */
    private void open(String... mainLabels) {
        if (mainLabels.length > 0) {
            ArrayList<LayoutModel> cells = new ArrayList<>();
            for (String label : mainLabels) cells.add(new LayoutModel(label, R.drawable.plus_icon));
            Paper.book().write("layoutModelArrayList", cells);
        }
        popup = Robolectric.setupActivity(PopupActivity.class);
    }

    private GridView grid(int id) {
        return popup.findViewById(id);
    }

    /**
     * Reads each adapter item's layout name in adapter order, which gives the labels as the grid
     * shows them.
     */
    private String[] labels(GridView grid) {
        String[] labels = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) labels[i] = ((LayoutModel) grid.getAdapter().getItem(i)).getLayout_name();
        return labels;
    }

    private void click(int gridId, int position) {
        GridView grid = grid(gridId);
        // A fresh cell view is built from the adapter, and the position doubles as the item id.
        // This is enough for performItemClick to reach the grid's item click listener.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /**
     * Pops the oldest activity start the application has queued, or null when none is left. Each
     * read consumes one start.
     */
    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Assumes the background is a plain ColorDrawable; any other drawable throws
     * ClassCastException here.
     */
    private int backgroundColor(int id) {
        return ((ColorDrawable) popup.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void defaultGridsInTheDefaultColourSwitchAtCellFour() {
        open();
        // These are the defaults for both grids. The blank label at index 4 in each marks the
        // grid-switch cell.
        assertArrayEquals(new String[]{"Settings", "Flashlight", "Wi-Fi", "Boost", "", "Camera", "Brightness", "Home", "Volume Up"}, labels(grid(R.id.idGVcourses)));
        assertArrayEquals(new String[]{"None", "Location", "None", "Mobile data", "", "Screenshot", "None", "Recording", "None"}, labels(grid(R.id.idGVcourses2)));
        // The resource is named deafult. When nothing is stored, the popup and the main grid both
        // carry that colour.
        int deafult = popup.getResources().getColor(R.color.deafult);
        assertEquals(deafult, backgroundColor(R.id.main_bg));
        assertEquals(deafult, backgroundColor(R.id.idGVcourses));

        click(R.id.idGVcourses, 4);
        // The switch is checked only after the main looper has run a second's worth of posted
        // work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, grid(R.id.idGVcourses).getVisibility());
        assertEquals(View.VISIBLE, grid(R.id.idGVcourses2).getVisibility());
        // Cell 4 of the second grid switches back at once, with no idling needed.
        click(R.id.idGVcourses2, 4);
        assertEquals(View.VISIBLE, grid(R.id.idGVcourses).getVisibility());
        assertEquals(View.GONE, grid(R.id.idGVcourses2).getVisibility());
    }

    @Test
    public void storedGridsAndColourAreShownTouchOutsideClosesAndPauseShowsTheButton() {
        ArrayList<LayoutModel> second = new ArrayList<>();
        for (int i = 0; i < 9; i++) second.add(new LayoutModel("Cell " + i, R.drawable.plus_icon));
        Paper.book().write("layoutModelArrayList_2", second);
        // default_color holds a colour resource id, not a colour value, so the expected colour is
        // resolved through resources below. Once stored, it colours the background and the second
        // grid.
        Paper.book().write("default_color", android.R.color.holo_red_dark);
        // The static floating-button view is hidden here, so the pause at the end can show that
        // leaving the popup makes it visible again.
        AssistiveTouchService.mAssistiveTouchView = new View(app);
        AssistiveTouchService.mAssistiveTouchView.setVisibility(View.GONE);
        open("Lock", "Recent", "Back", "Power", "", "Screenshot", "Notification", "Bluetooth", "Rotation");

        assertEquals("Rotation", labels(grid(R.id.idGVcourses))[8]);
        assertEquals("Cell 3", labels(grid(R.id.idGVcourses2))[3]);
        int red = popup.getResources().getColor(android.R.color.holo_red_dark);
        assertEquals(red, backgroundColor(R.id.main_bg));
        assertEquals(red, backgroundColor(R.id.idGVcourses2));

        // A touch outside the window, at (-10, -10), must finish the popup.
        popup.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        assertTrue(popup.isFinishing());
        // A second popup is built and paused on its own, and its pause alone must restore the
        // button.
        Robolectric.buildActivity(PopupActivity.class).setup().pause();
        assertEquals(View.VISIBLE, AssistiveTouchService.mAssistiveTouchView.getVisibility());
    }

    @Test
    public void settingsCellsOpenTheirScreens() {
        // Label order sets each cell's position. "Mobile data" appears twice so it can be clicked
        // once before and once after activity resolution is switched on.
        open("Settings", "Wi-Fi", "Bluetooth", "Home", "", "None", "Location", "Mobile data", "Mobile data");
        click(R.id.idGVcourses, 0);
        assertEquals(Settings.ACTION_SETTINGS, nextActivity().getAction());
        click(R.id.idGVcourses, 1);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextActivity().getAction());
        click(R.id.idGVcourses, 2);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextActivity().getAction());
        click(R.id.idGVcourses, 3);
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        // A "None" cell starts nothing, so the queue stays empty.
        click(R.id.idGVcourses, 5);
        assertNull(nextActivity());
        click(R.id.idGVcourses, 6);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextActivity().getAction());
        click(R.id.idGVcourses, 7);
        // Mobile data targets a settings component by class name rather than by an action.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", nextActivity().getComponent().getClassName());

        // With resolution checked, the data usage component has no match, so the app shows a toast
        // instead. The toast text ends with a space, which the assertion must keep.
        shadowOf(app).checkActivities(true);
        click(R.id.idGVcourses, 8);
        assertEquals("Feature not supported by device ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void globalActionCellsGoThroughTheAccessibilityService() {
        // The blank at index 4 is the grid-switch cell and is skipped below.
        String[] actions = {"Lock", "Recent", "Back", "Power", "", "Screenshot", "Notification"};
        open(actions);
        // While the accessibility service is enabled, each action cell starts
        // GlobalActionBarService with its label, unchanged, in the "button" extra that the service
        // matches.
        AssistiveTouchServiceTest.enableAccessibilityService(app, true);
        for (int i = 0; i < actions.length; i++) {
            if (i == 4) continue;
            click(R.id.idGVcourses, i);
            Intent sent = shadowOf(app).getNextStartedService();
            assertEquals(GlobalActionBarService.class.getName(), sent.getComponent().getClassName());
            assertEquals(actions[i], sent.getStringExtra("button"));
        }
        // With the service disabled, the same Lock cell opens accessibility settings and starts no
        // service.
        AssistiveTouchServiceTest.enableAccessibilityService(app, false);
        click(R.id.idGVcourses, 0);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void cameraAsksForPermissionsFirst() {
        open();
        // Camera sits at index 5 of the default grid.
        click(R.id.idGVcourses, 5);
        // The camera permission must be the first one requested. Robolectric also records the
        // request as a started activity with the permission-request action.
        ShadowActivity.PermissionsRequest request = shadowOf(popup).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextActivity().getAction());

        // Results follow the requested order. A denial in the first slot, the camera, is enough on
        // its own to refuse with a toast and start nothing.
        popup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0});
        assertEquals("Please grant camera permission to use the feature", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());
        // All zeros, which is PERMISSION_GRANTED, opens the image capture screen.
        popup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0, 0});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextActivity().getAction());

        // Once the app already holds the permissions, the next activity a tap starts is image
        // capture.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        click(R.id.idGVcourses, 5);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextActivity().getAction());
    }

    @Test
    public void brightnessPanelWritesTheLevelWhenTheDragEnds() {
        // Seeds the current brightness so the bar's starting position can be checked against it.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        AssistiveTouchServiceTest.allowWriteSettings(app, true);
        open();
        // Brightness is index 6 by default. Opening it hides the main grid behind the brightness
        // panel.
        click(R.id.idGVcourses, 6);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.brightness_main).getVisibility());
        assertEquals(View.GONE, grid(R.id.idGVcourses).getVisibility());
        SeekBar bar = popup.findViewById(R.id.BrightBar);
        // The bar spans 0 to 255 and starts at the stored level, 100.
        assertEquals(255, bar.getMax());
        assertEquals(100, bar.getProgress());

        // Nothing is written while dragging, and setProgress alone does not fire the stop-tracking
        // call, so it is invoked by hand. A level of 5 is stored as 20, while 200 is stored as it
        // is.
        bar.setProgress(5);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(20, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        bar.setProgress(200);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

        // Without write permission, 150 is not stored and the level stays 200. The screen for
        // granting that permission opens instead.
        AssistiveTouchServiceTest.allowWriteSettings(app, false);
        bar.setProgress(150);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextActivity().getAction());

        // The back button closes the panel and returns to the main grid, not the second one.
        popup.findViewById(R.id.back_btn_bright).performClick();
        assertEquals(View.GONE, popup.findViewById(R.id.brightness_main).getVisibility());
        assertEquals(View.VISIBLE, grid(R.id.idGVcourses).getVisibility());
        assertEquals(View.GONE, grid(R.id.idGVcourses2).getVisibility());
    }

    @Test
    public void volumeFlashlightAndRotationCells() {
        // Music volume starts at 5, and a flash feature plus camera "0" are registered so the
        // flashlight cell has a torch to toggle.
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameraManager = app.getSystemService(CameraManager.class);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Rotation writes a system setting, so write permission is granted first.
        AssistiveTouchServiceTest.allowWriteSettings(app, true);
        open("Volume Up", "Volume down", "Flashlight", "Rotation", "");

        // Volume up raises music by one step, from 5 to 6. Two volume-down taps then lower it to
        // 4.
        click(R.id.idGVcourses, 0);
        assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.idGVcourses, 1);
        click(R.id.idGVcourses, 1);
        assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        click(R.id.idGVcourses, 2);
        // The first flashlight tap is checked only after the main looper idles. The second tap,
        // which turns the torch off, is checked at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        click(R.id.idGVcourses, 2);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));

        // Rotation toggles ACCELEROMETER_ROTATION to 1, then to 0. Each read's default is the
        // opposite of the expected value, so a missing setting would fail the check.
        click(R.id.idGVcourses, 3);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        click(R.id.idGVcourses, 3);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1));
        // Without permission, a third tap leaves 0 in place and opens the screen for granting it.
        AssistiveTouchServiceTest.allowWriteSettings(app, false);
        click(R.id.idGVcourses, 3);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void recordingAsksForConsentThenRecordsUntilTheNextTap() {
        open();
        // Recording is index 7 of the second grid. Each tap without consent asks for it with
        // request code 2, and a cancelled answer leaves the next tap asking again.
        click(R.id.idGVcourses2, 7);
        ShadowActivity.IntentForResult consent = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(2, consent.requestCode);
        shadowOf(popup).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        click(R.id.idGVcourses2, 7);
        consent = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(2, consent.requestCode);

        // A granted result carries a Binder under the media projection extra key.
        Intent granted = new Intent();
        granted.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(popup).receiveResult(consent.intent, Activity.RESULT_OK, granted);
        // Consent starts recording, so this tap stops it instead of asking. No new request is
        // made, and a toast names the saved file as Recording_ followed by digits and .mp4.
        click(R.id.idGVcourses2, 7);
        assertNull(shadowOf(popup).getNextStartedActivityForResult());
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Recording saved: Recording_\\d+\\.mp4"));
        // After saving, the next tap asks for consent again.
        click(R.id.idGVcourses2, 7);
        assertEquals(2, shadowOf(popup).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void boostOpensTheBoostDialogAndClosesThePopup() {
        open();
        // Boost, index 3 of the default grid, starts ChargeDialog, stores for_boost as true and
        // finishes the popup.
        click(R.id.idGVcourses, 3);
        assertEquals(ChargeDialog.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(Paper.book().read("for_boost", false));
        assertTrue(popup.isFinishing());
    }
}
