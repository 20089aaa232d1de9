/*
 * The static helpers start system screens, forward global actions and measure the display. Each
 * launcher sets FLAG_ACTIVITY_NEW_TASK, so a service context can call it. Recording spans two
 * activity calls. start_recordings asks for consent under RECORDING_REQUEST_CODE, and the activity
 * must pass its result to on_recording_result, which fills the four static fields. The next
 * start_recordings finds mediaRecorder set and tears the recording down.
 */
package com.welvoto.assistivetouch.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.welvoto.assistivetouch.R;
import com.welvoto.assistivetouch.Services.AssistiveTouchService;
import com.welvoto.assistivetouch.Services.GlobalActionBarService;

import java.io.File;
import java.io.IOException;

/**
 * Helpers shared by the service and the popup. The screen recording lives here, across popups: one
 * tap of the Recording cell starts it and the next one stops it.
 */
public class SystemsUtils {

    /**
     * The request code that the consenting activity's result handler has to match before it calls
     * on_recording_result.
     */
    public static final int RECORDING_REQUEST_CODE = 2;
    /**
     * These four fields are set together, only after the recorder has started; a null
     * mediaRecorder means that nothing is recording.
     */
    private static MediaProjection mediaProjection;
    private static VirtualDisplay virtualDisplay;
    private static MediaRecorder mediaRecorder;
    private static File recordingFile;

    public static DisplayMetrics getScreenSize(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics reports the whole physical display, including the system bar areas, so
        // the recording covers the full screen.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A device that defines no such platform dimen gets 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void go_home(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(home);
    }

    /**
     * Starts an activity for any action string, camera or not, from any context.
     */
    public static void start_cam(String action, Context context) {
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void wifi(Context context) {
        start_cam(Settings.ACTION_WIFI_SETTINGS, context);
    }

    public static void bluetooth(Context context) {
        start_cam(Settings.ACTION_BLUETOOTH_SETTINGS, context);
    }

    public static void open_settings(Context context) {
        start_cam(Settings.ACTION_SETTINGS, context);
    }

    /**
     * Sends the global action to GlobalActionBarService while this app's accessibility service is
     * on; otherwise opens the accessibility settings so that the user can turn it on.
     */
    public static void open_Accesibility(String action, Context context) {
        if (AssistiveTouchService.isAccessibilitySettingsOn(context)) {
            Intent intent = new Intent(context, GlobalActionBarService.class);
            intent.putExtra("button", action);
            context.startService(intent);
        } else {
            start_cam(Settings.ACTION_ACCESSIBILITY_SETTINGS, context);
        }
    }

    /**
     * Asks for screen-capture consent while nothing records, and stops and saves the recording
     * otherwise. The consent comes back through on_recording_result.
     */
    public static void start_recordings(Activity activity) {
        // mediaRecorder alone decides between asking for consent and stopping.
        if (mediaRecorder == null) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), RECORDING_REQUEST_CODE);
            return;
        }
        // The recorder is stopped before the display and projection that feed it are released.
        // Resetting only mediaRecorder to null is enough to make the next tap ask for consent
        // again; the other fields are overwritten on the next start.
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;
        virtualDisplay.release();
        mediaProjection.stop();
        Toast.makeText(activity, activity.getString(R.string.recording_saved, recordingFile.getName()), Toast.LENGTH_LONG).show();
    }

    /**
     * Records the screen into an .mp4 in the app's Movies folder once the user has consented; a
     * refusal records nothing.
     */
    public static void on_recording_result(Activity activity, int resultCode, Intent data) {
        MediaProjectionManager projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // getMediaProjection returns null when the user refused, so nothing is created in that
        // case.
        MediaProjection projection = projectionManager.getMediaProjection(resultCode, data);
        if (projection == null) return;
        DisplayMetrics displayMetrics = getScreenSize(activity);
        // The millisecond timestamp in the name gives each recording its own file in the app's
        // external Movies directory.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Recording_" + System.currentTimeMillis() + ".mp4");
        MediaRecorder recorder = new MediaRecorder();
        // MediaRecorder requires this order: source before output format, format before encoder
        // and size, and all of these before prepare.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
        recorder.setVideoFrameRate(30);
        recorder.setVideoEncodingBitRate(6000000);
        recorder.setOutputFile(file.getAbsolutePath());
        // On a failed prepare the recorder and projection are released, and the static fields stay
        // as they were, so the next tap asks for consent again.
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            projection.stop();
            return;
        }
        // Newer platforms refuse to capture for a projection that has no callback.
        projection.registerCallback(new MediaProjection.Callback() {
        }, null);
        // The virtual display mirrors the screen at full size and density into the recorder's
        // surface, which exists only after prepare.
        virtualDisplay = projection.createVirtualDisplay("Recording", displayMetrics.widthPixels, displayMetrics.heightPixels,
                displayMetrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
        // The fields are set only after start returns, so a start that throws leaves the state
        // idle.
        mediaProjection = projection;
        mediaRecorder = recorder;
        recordingFile = file;
    }
}
