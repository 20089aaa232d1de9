/*
 * Shows two grids of quick-action icons, loaded from Paper storage or built from nine-entry
 * defaults, and runs a system action for each tapped cell. The cell at position 4 of each grid
 * switches to the other grid: forward with a zoom-out then zoom-in animation, back at once. Every
 * other cell is dispatched by its label text to settings screens, the camera, the torch through
 * CameraManager, the volume through AudioManager, auto-rotate and brightness written to system
 * settings, or to SystemsUtils helpers. Brightness swaps both grids for a seek-bar panel until its
 * back button is pressed. The background colour of both grids and the root comes from a colour
 * resource id stored under "default_color".
 */
package com.welvoto.assistivetouch.Services;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welvoto.assistivetouch.Adapter.IconLayoutAdapter;
import com.welvoto.assistivetouch.ChargeDialog.ChargeDialog;
import com.welvoto.assistivetouch.Models.LayoutModel;
import com.welvoto.assistivetouch.R;
import com.welvoto.assistivetouch.Utils.SystemsUtils;

import io.paperdb.Paper;

import java.util.ArrayList;

public class PopupActivity extends AppCompatActivity {

    /**
     * Replaced with a new MyHandler on each flashlight() call and used only to post the torch-on
     * task.
     */
    private Handler mHandler;
    GridView mainGrid, secondGrid;
    IconLayoutAdapter mainAdapter, secondAdapter;
    ArrayList<LayoutModel> mainLayoutList, secondLayoutList;
    SeekBar brightnessBar;
    RelativeLayout brightnessLayout;
    int brightnessLevel;
    ContentResolver contentResolver;

    /**
     * The torch state as last set by flashlight(), not read back from the camera; it starts true,
     * so the first tap tries to turn the torch on.
     */
    Boolean torchOff = true;
    /**
     * Matched in onRequestPermissionsResult to tell the camera permission reply apart.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;
    Runnable flashlightTask;
    /**
     * Holds a colour resource id, not an ARGB value, because it is passed to
     * getResources().getColor; 0 means no colour was stored.
     */
    int defaultColor;
    ImageView backBrightnessButton;
    RelativeLayout mainBackground;

    /**
     * Finds both grids, colours them, loads or builds both lists, binds the adapters and installs
     * the animation and click listeners. It looks views up by id, so it must run after
     * setContentView.
     */
    private void inflateViewListener() {

        mainGrid = findViewById(R.id.idGVcourses);
        secondGrid = findViewById(R.id.idGVcourses2);

        // The default of 0 is returned when the key is missing, which selects R.color.deafult
        // below.
        defaultColor = Paper.book().read("default_color", 0);
        if (defaultColor != 0) {
            mainGrid.setBackgroundColor(getResources().getColor(defaultColor));
            secondGrid.setBackgroundColor(getResources().getColor(defaultColor));
        } else {
            mainGrid.setBackgroundColor(getResources().getColor(R.color.deafult));
            secondGrid.setBackgroundColor(getResources().getColor(R.color.deafult));
        }

        brightnessLayout = findViewById(R.id.brightness_main);

        // The saved list wins, and the defaults are only built when nothing is stored under this
        // key.
        mainLayoutList = Paper.book().read("layoutModelArrayList", null);
        if (mainLayoutList == null) {

            // The default main list has exactly nine entries, so positions 0 to 8 are valid.
            mainLayoutList = new ArrayList<>();
            mainLayoutList.add(new LayoutModel("Settings", R.drawable.settings_icon_fix));
            mainLayoutList.add(new LayoutModel("Flashlight", R.drawable.flashlight_icon));
            mainLayoutList.add(new LayoutModel("Wi-Fi", R.drawable.wifi_unselected_icon));
            mainLayoutList.add(new LayoutModel("Boost", R.drawable.boost_icon));
            // Index 4 holds the empty-named switch cell; the click listener finds it by position,
            // so only its icon matters.
            mainLayoutList.add(new LayoutModel("", R.drawable.chung_right1));
            mainLayoutList.add(new LayoutModel("Camera", R.drawable.camera_icon));
            mainLayoutList.add(new LayoutModel("Brightness", R.drawable.brightness_icon));
            mainLayoutList.add(new LayoutModel("Home", R.drawable.home_icon));
            mainLayoutList.add(new LayoutModel("Volume Up", R.drawable.ic_high_volume));
        }


        mainAdapter = new IconLayoutAdapter(PopupActivity.this, mainLayoutList);
        mainGrid.setAdapter(mainAdapter);

        //Animation goes here
        Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        // zoomOut chains into zoomIn: when the main grid finishes zooming out it is hidden, and
        // the second grid is shown and zoomed in.
        Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);


        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainGrid.setVisibility(View.GONE);
                secondGrid.setVisibility(View.VISIBLE);
                secondGrid.startAnimation(zoomIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The end of zoomIn sets the same visibility once more, leaving only the second grid
        // shown.
        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mainGrid.setVisibility(View.GONE);
                secondGrid.setVisibility(View.VISIBLE);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



        mainGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position test runs before any label test, so whatever a saved list stores at
                // index 4 always acts as the switch cell and its action is never run.
                if (position == 4)///to switch to second grid view
                {

                    // The grids are swapped in zoomOut's end listener, so the main grid stays
                    // visible until the animation finishes.
                    mainGrid.startAnimation(zoomOut);

                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Home")) {
                    // Every other cell dispatches on its label, compared case-insensitively; a
                    // label with no branch, such as the "None" placeholders, makes the tap do
                    // nothing.
                    SystemsUtils.go_home(PopupActivity.this);
                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Camera")) {

                    opencamera();
                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Wi-Fi")) {
                    SystemsUtils.wifi(PopupActivity.this);

                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Flashlight")) {
                    // Each tap toggles the torch, based on torchOff.
                    flashlight();
                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Mobile data")) {
                    // Opens the data usage screen by naming its settings activity directly; where
                    // a device has no such activity, startActivity throws and the toast is shown.
                    Intent dataUsageIntent = new Intent(Intent.ACTION_MAIN);
                    dataUsageIntent.setComponent(new ComponentName(
                            "com.android.settings",
                            "com.android.settings.Settings$DataUsageSummaryActivity"));
                    // The flags start it in a new task and clear activities above any existing
                    // instance of it.
                    dataUsageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);


                    try {
                        startActivity(dataUsageIntent);
                    } catch (Exception e) {
                        Toast.makeText(PopupActivity.this, "Feature not supported by device ", Toast.LENGTH_SHORT).show();
                    }

                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Bluetooth")) {
                    SystemsUtils.bluetooth(PopupActivity.this);
                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Location")) {
                    location();
                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Brightness")) {
                    // Both grids are hidden while the brightness panel is shown; its back button
                    // shows the main grid again.
                    brightnessLayout.setVisibility(View.VISIBLE);
                    mainGrid.setVisibility(View.GONE);
                    secondGrid.setVisibility(View.GONE);
                    showBrightnessDialog();
                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Settings")) {
                    SystemsUtils.open_settings(PopupActivity.this);
                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Lock")) {
                    // Lock, Recent, Back, Power, Screenshot and Notification pass the same names
                    // that GlobalActionBarService.performNamedAction matches.
                    SystemsUtils.open_Accesibility("Lock", PopupActivity.this);
                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Recent")) {
                    SystemsUtils.open_Accesibility("Recent", PopupActivity.this);
                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Back")) {
                    SystemsUtils.open_Accesibility("Back", PopupActivity.this);
                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Power")) {
                    SystemsUtils.open_Accesibility("Power", PopupActivity.this);
                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Screenshot")) {
                    SystemsUtils.open_Accesibility("Screenshot", PopupActivity.this);
                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Volume Up")) {

                    final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // Moves the music stream up one step and shows the system volume UI; "Volume
                    // down" below moves it down one step the same way.
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, +1, AudioManager.FLAG_SHOW_UI);

                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Volume down")) {

                    final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, -1, AudioManager.FLAG_SHOW_UI);


                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Notification")) {
                    SystemsUtils.open_Accesibility("Notification", PopupActivity.this);

                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Recording")) {
                    SystemsUtils.start_recordings(PopupActivity.this);


                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Rotation")) {

                    changeScreenOrientation();


                } else if (mainLayoutList.get(position).getLayout_name().equalsIgnoreCase("Boost")) {
                    // Boost opens ChargeDialog, records "for_boost" as true in Paper and closes
                    // this popup.
                    startActivity(new Intent(PopupActivity.this, ChargeDialog.class));
                    Paper.book().write("for_boost", true);
                    finish();
                }

            }
        });

        // The second grid's list is loaded and defaulted the same way as the main list, under its
        // own key.
        secondLayoutList = Paper.book().read("layoutModelArrayList_2", null);
        if (secondLayoutList == null) {

            secondLayoutList = new ArrayList<>();

            // The default second list has four "None" placeholders with a plus icon, and its
            // switch cell at index 4 again has an empty name.
            secondLayoutList.add(new LayoutModel("None", R.drawable.plus_icon));
            secondLayoutList.add(new LayoutModel("Location", R.drawable.location_icon));
            secondLayoutList.add(new LayoutModel("None", R.drawable.plus_icon));
            secondLayoutList.add(new LayoutModel("Mobile data", R.drawable.data_icon));
            secondLayoutList.add(new LayoutModel("", R.drawable.chung_left));
            secondLayoutList.add(new LayoutModel("Screenshot", R.drawable.screenshot_icon));
            secondLayoutList.add(new LayoutModel("None", R.drawable.plus_icon));
            secondLayoutList.add(new LayoutModel("Recording", R.drawable.screen_recordinh_icon));
            secondLayoutList.add(new LayoutModel("None", R.drawable.plus_icon));

        }

        secondAdapter = new IconLayoutAdapter(PopupActivity.this, secondLayoutList);
        secondGrid.setAdapter(secondAdapter);


        secondGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Going back to the main grid only swaps visibility, with no animation.
                if (position == 4)///to switch back to main grid view
                {

                    mainGrid.setVisibility(View.VISIBLE);
                    secondGrid.setVisibility(View.GONE);

                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Home")) {
                    // The remaining branches repeat the main grid's dispatch over
                    // secondLayoutList, so a label does the same thing in either grid.
                    SystemsUtils.go_home(PopupActivity.this);
                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Camera")) {

                    opencamera();
                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Wi-Fi")) {
                    SystemsUtils.wifi(PopupActivity.this);

                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Flashlight")) {
                    flashlight();
                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Mobile data")) {
                    Intent dataUsageIntent = new Intent(Intent.ACTION_MAIN);
                    dataUsageIntent.setComponent(new ComponentName(
                            "com.android.settings",
                            "com.android.settings.Settings$DataUsageSummaryActivity"));
                    dataUsageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);


                    try {
                        startActivity(dataUsageIntent);
                    } catch (Exception e) {
                        Toast.makeText(PopupActivity.this, "Feature not supported by device ", Toast.LENGTH_SHORT).show();
                    }

                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Bluetooth")) {
                    SystemsUtils.bluetooth(PopupActivity.this);
                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Location")) {
                    location();
                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Brightness")) {
                    brightnessLayout.setVisibility(View.VISIBLE);
                    mainGrid.setVisibility(View.GONE);
                    secondGrid.setVisibility(View.GONE);
                    showBrightnessDialog();
                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Settings")) {
                    SystemsUtils.open_settings(PopupActivity.this);
                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Lock")) {
                    SystemsUtils.open_Accesibility("Lock", PopupActivity.this);
                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Recent")) {
                    SystemsUtils.open_Accesibility("Recent", PopupActivity.this);
                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Back")) {
                    SystemsUtils.open_Accesibility("Back", PopupActivity.this);
                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Power")) {
                    SystemsUtils.open_Accesibility("Power", PopupActivity.this);
                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Screenshot")) {
                    SystemsUtils.open_Accesibility("Screenshot", PopupActivity.this);
                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Volume Up")) {

                    final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, +1, AudioManager.FLAG_SHOW_UI);

                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Volume down")) {

                    final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, -1, AudioManager.FLAG_SHOW_UI);


                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Notification")) {
                    SystemsUtils.open_Accesibility("Notification", PopupActivity.this);

                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Recording")) {
                    SystemsUtils.start_recordings(PopupActivity.this);


                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Rotation")) {

                    changeScreenOrientation();


                } else if (secondLayoutList.get(position).getLayout_name().equalsIgnoreCase("Boost")) {
                    startActivity(new Intent(PopupActivity.this, ChargeDialog.class));
                    Paper.book().write("for_boost", true);
                    finish();
                }
            }
        });
    }

    public void changeScreenOrientation() {
        // Flips auto-rotate. "Open Menu" opens this popup only once system settings may be written,
        // but that access can be taken back while the popup stays open.
        if (!canWriteSettings()) return;
        int autoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // A stored 1 becomes 0; any other value, including the default 0 used when the key is
        // missing, becomes 1.
        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, autoRotate == 1 ? 0 : 1);
    }

    /**
     * True when system settings may be written. Otherwise it opens the screen that grants that
     * access, as "Open Menu" does, and returns false.
     */
    private boolean canWriteSettings() {
        // Below API 23 (M) there is no per-app write permission to check, so this returns true at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) return true;
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The "package:" data URI opens the write-settings screen at this app's own entry.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        return false;
    }

    /**
     * Turns the torch on or off through CameraManager, choosing by torchOff. Below API 23 (M)
     * neither branch changes the torch or torchOff.
     */
    public void flashlight() {
        // A Handler built with no looper argument uses the current thread's looper; flashlight()
        // is called from click listeners, so the posted task runs on the main thread after the
        // click returns.
        mHandler = new MyHandler();

        if (torchOff) {
            flashlightTask = new Runnable() {
                @Override
                public void run() {
                    // The flash check is made only when turning on; with no flash torchOff stays
                    // true, so the next tap checks again.
                    if (!getApplication().getPackageManager().hasSystemFeature(
                            PackageManager.FEATURE_CAMERA_FLASH)) {
                        Toast.makeText(getApplicationContext(), "Flash not Availble", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            CameraManager cameraManager = (CameraManager)  getSystemService(Context.CAMERA_SERVICE);
                            try {
                                // The first camera id in the list is used. torchOff changes only
                                // after setTorchMode returns, so on a CameraAccessException it
                                // stays true and the next tap tries to turn the torch on again.
                                String cameraId = cameraManager.getCameraIdList()[0];
                                cameraManager.setTorchMode(cameraId, true);
                                torchOff = false;
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                }
            };
            mHandler.post(flashlightTask);

        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                try {
                    CameraManager cameraManager = (CameraManager)  getSystemService(Context.CAMERA_SERVICE);
                    if( cameraManager !=null ){
                        String cameraId = cameraManager.getCameraIdList()[0];
                        // Turning off uses the same first camera id that turning on used.
                        cameraManager.setTorchMode(cameraId, false);
                        torchOff = true;
                    }


                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Adds nothing to Handler: handleMessage only calls the parent, and flashlight() uses it only
     * to post a Runnable.
     */
    public class MyHandler extends Handler {
        private MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Reports true when Camera.open throws. On success the camera is released at once so that the
     * capture screen can open it; a null result, returned when there is no back-facing camera,
     * also counts as not in use.
     */
    public boolean isCameraUsebyApp() {
        // Opening the camera fails while another app holds it
        try {
            Camera camera = Camera.open();
            if (camera != null) {
                camera.release();
            }
        } catch (RuntimeException e) {
            return true;
        }
        return false;
    }

    public void location() {
        // Hands the location settings action to SystemsUtils.start_cam, the helper opencamera uses
        // with the image-capture action.
        SystemsUtils.start_cam(Settings.ACTION_LOCATION_SOURCE_SETTINGS, PopupActivity.this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds the content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_popup);
        // A touch outside the popup window finishes the activity.
        setFinishOnTouchOutside(true);
        // On API 26 (O) exactly, no orientation is requested; on every other level the popup is
        // held in sensor portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        mainBackground = findViewById(R.id.main_bg);

        // Same colour rule as for the grids: a stored resource id, or R.color.deafult when 0.
        defaultColor = Paper.book().read("default_color", 0);
        if (defaultColor != 0) {
            mainBackground.setBackgroundColor(getResources().getColor(defaultColor));
        } else {
            mainBackground.setBackgroundColor(getResources().getColor(R.color.deafult));
        }

        // The grids are set up last, once the layout and background exist.
        inflateViewListener();
    }


    @Override
    protected void onPause() {


        // Shows the service's floating view again whenever the popup leaves the foreground; the
        // null check covers a service that holds no view.
        if (AssistiveTouchService.mAssistiveTouchView != null) {
            AssistiveTouchService.mAssistiveTouchView.setVisibility(View.VISIBLE);
        }
        super.onPause();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // grantResults[0] is the CAMERA result, since CAMERA is first in the request array;
            // the other three results are not checked, and capture starts without the in-use test.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                SystemsUtils.start_cam(MediaStore.ACTION_IMAGE_CAPTURE, PopupActivity.this);

            } else {

                Toast.makeText(this, "Please grant camera permission to use the feature", Toast.LENGTH_SHORT).show();

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for the recording request are forwarded with their result code and data to
        // SystemsUtils.
        if (requestCode == SystemsUtils.RECORDING_REQUEST_CODE) {
            SystemsUtils.on_recording_result(this, resultCode, data);
        }
    }

    /**
     * Starts image capture only when all four permissions are held and no other app holds the
     * camera. If the camera is in use the popup just finishes; if any permission is missing, all
     * four are requested and the reply arrives in onRequestPermissionsResult.
     */
    public void opencamera() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_GRANTED) {
            if (!isCameraUsebyApp()) {
                SystemsUtils.start_cam(MediaStore.ACTION_IMAGE_CAPTURE, PopupActivity.this);
            } else {
                finish();
            }

        } else {

            String[] permissionRequest = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};
            ActivityCompat.requestPermissions(this, permissionRequest, CAMERA_PERMISSION_REQUEST_CODE);

        }

    }

    /**
     * Looks up the panel's views and sets their listeners again on each open, then loads the
     * current system brightness into the seek bar.
     */
    public void showBrightnessDialog() {
        brightnessBar = findViewById(R.id.BrightBar);
        contentResolver = getContentResolver();
        backBrightnessButton = findViewById(R.id.back_btn_bright);


        // Back shows the main grid, one grid at a time as the switch cell does.
        backBrightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brightnessLayout.setVisibility(View.GONE);
                mainGrid.setVisibility(View.VISIBLE);
                secondGrid.setVisibility(View.GONE);
            }
        });

        // A maximum of 255 matches the 0 to 255 range of SCREEN_BRIGHTNESS; each key press moves
        // the bar one step.
        brightnessBar.setMax(255);
        brightnessBar.setKeyProgressIncrement(1);

        try {

            // If the setting is missing, brightnessLevel keeps its previous value, 0 on the first
            // open, and the bar shows that.
            brightnessLevel = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }
        brightnessBar.setProgress(brightnessLevel);

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // Keep the brightness at 20 or above
                if (progress <= 20) {
                    // For example, dragging to 5 stores 20 and dragging to 120 stores 120; the bar
                    // still shows the position it was dragged to.
                    brightnessLevel = 20;

                } else {
                    brightnessLevel = progress;

                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // The brightness is only written when the drag ends. Writing it needs the app to
                // have system-settings write access, which may have been taken back since.
                if (canWriteSettings())
                    Settings.System.putInt(contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS, brightnessLevel);

            }
        });
    }
}
