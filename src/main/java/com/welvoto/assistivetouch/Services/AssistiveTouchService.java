/*
 * Runs a foreground service that draws a draggable floating button over other apps and turns
 * touches on it into actions. Touches are sorted into drags, single taps, double taps and long
 * presses; each kind looks up an action name stored with Paper, and gesture_click sends it to the
 * accessibility service, PopupActivity, the torch, the camera or the home screen. A battery
 * receiver writes charge start and end times and battery data, and opens ChargeDialog when
 * charging starts or stops. Bound clients send Messenger messages to change the button's
 * transparency, icon, size and stored colour. onCreate must run init before
 * createAssistiveTouchView, because init creates the view and window manager that it uses.
 */
package com.welvoto.assistivetouch.Services;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welvoto.assistivetouch.ChargeDialog.ChargeDialog;
import com.welvoto.assistivetouch.R;
import com.welvoto.assistivetouch.SplashActivity;
import com.welvoto.assistivetouch.Utils.SystemsUtils;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class AssistiveTouchService extends Service {
    /**
     * Milliseconds within which a second tap, measured from the previous tap's ACTION_UP, counts
     * as a double tap. The same delay holds back the single-tap action so that a second tap can
     * still cancel it.
     */
    private static final long DOUBLE_PRESS_INTERVAL = 350;
    /**
     * Milliseconds since the gesture's first ACTION_DOWN after which the long-press action fires.
     * The elapsed time is checked only when an ACTION_MOVE arrives.
     */
    private static final int MIN_CLICK_DURATION = 1000;
    public static String TAG = "accessibility_permission";
    /**
     * Static handle on the overlay view; init replaces it with a fresh inflation each time the
     * service is created.
     */
    public static View mAssistiveTouchView;
    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id";
    private AlertDialog.Builder mBuilder;
    private AlertDialog mAlertDialog;
    private Handler mHandler;
    private WindowManager.LayoutParams mParams;
    private WindowManager mWindowManager;
    private Timer mTimer;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Position before snapping to an edge, used as the start point of the snap animation.
     */
    private int lastAssistiveTouchViewX;
    private int lastAssistiveTouchViewY;
    private LayoutInflater mInflater;
    private int mStatusBarHeight;
    /**
     * Becomes the return value of the touch listener: true once the finger has moved, false after
     * DOWN or CANCEL.
     */
    private boolean isMoving;
    Runnable flashlightTask;
    ImageView mainButton;
    private float rawX;
    private float rawY;
    /**
     * Set true after a delayed single-tap action runs; the long-press action fires only while it
     * is false.
     */
    boolean singleClickDone;
    /**
     * Wall-clock time of the previous tap's ACTION_UP, compared against the next tap to detect a
     * double tap.
     */
    private long lastPressTime;
    private long startClickTime;
    /**
     * Changes only after setTorchMode succeeds, so a failed camera call leaves the next toggle
     * heading the same way.
     */
    Boolean torchOff = true;
    Context appContext;
    /**
     * The plug tracking below keeps exactly one of these two true after its first update.
     */
    boolean chargerConnected = false;
    boolean chargerDisconnected = false;
    /**
     * True only until the first broadcast this service instance receives; re-registering in a
     * later onStartCommand does not reset it.
     */
    boolean firstBatteryEvent = true;
    /**
     * Set by onStartCommand so the broadcast delivered at registration skips the plug tracking
     * once.
     */
    boolean ignoreBatteryEvent = false;
    /**
     * Both start true, so the first status-bearing broadcast after the skipped one only records
     * the state. A dialog opens only after an opposite reading has cleared one of the flags.
     */
    boolean isCharging = true;
    boolean isDischarging = true;
    /**
     * Does two separate jobs on each broadcast: a charging/discharging state machine that opens
     * ChargeDialog on a transition, and plug tracking based only on the plug extra.
     */
    private final BroadcastReceiver batteryChangeReceiver = new BroadcastReceiver() {
        @SuppressLint("WrongConstant")
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first broadcast this receiver gets never opens a dialog. The sticky battery
            // broadcast is delivered as soon as the receiver is registered, so that first event is
            // just the current state, not a change. The power connected / disconnected broadcasts
            // carry no battery extras, so only a broadcast with a status changes the state.
            if (!firstBatteryEvent && intent.hasExtra(BatteryManager.EXTRA_STATUS)) {
                // Missing extras default to -1, which matches no status or plug constant.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
                // FULL counts as charging, so a full battery that stays plugged in does not
                // trigger the disconnected dialog.
                boolean batteryCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
                boolean isConnected = (usbCharge || acCharge);
                // The device counts as charging only when plugged into USB or AC and the status is
                // CHARGING or FULL. A wireless plug, or a missing plug extra (-1), counts as
                // discharging.
                if (!isConnected || !batteryCharging) {
                    // Only a change from charging opens the dialog; later discharging broadcasts,
                    // such as level drops, find isDischarging true and do nothing. Example: while
                    // charging, an unplug broadcast with plug 0 makes isConnected false, and
                    // because isDischarging is false the end time is stored and the dialog opens.
                    if (!isDischarging) {
                        // Stored as local hour and minute, for example 14:05.
                        Paper.book().write("end_time", new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
                        // Passing false keeps the stored starting percentage; health, temperature
                        // and voltage are still refreshed.
                        updateBatteryData(intent, false);
                        LocalBroadcastManager.getInstance(AssistiveTouchService.this).sendBroadcast(new Intent("com.durga.action.close"));
                        Intent charge = new Intent(AssistiveTouchService.this, ChargeDialog.class);
                        charge.putExtra("status", "disconnected");
                        Paper.book().write("for_boost", false);
                        // NEW_TASK is required to start an activity from a Service context.
                        charge.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        AssistiveTouchService.this.startActivity(charge);
                    }
                    isDischarging = true;
                    isCharging = false;
                } else {
                    // Mirror of the discharging branch: acts only when the previous reading was
                    // not charging.
                    if (!isCharging) {
                        Paper.book().write("start_time", new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
                        // Passing true also stores the current percentage as Battery_pct_start.
                        updateBatteryData(intent, true);
                        LocalBroadcastManager.getInstance(AssistiveTouchService.this).sendBroadcast(new Intent("com.durga.action.close"));
                        Intent charge = new Intent(AssistiveTouchService.this, ChargeDialog.class);
                        charge.putExtra("status", "connected");
                        Paper.book().write("for_boost", false);
                        charge.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        AssistiveTouchService.this.startActivity(charge);
                    }
                    isCharging = true;
                    isDischarging = false;
                }
            }
            // Cleared whether or not the first broadcast carried a status, so every later
            // broadcast is evaluated.
            firstBatteryEvent = false;
            if (!ignoreBatteryEvent) {
                // Are we charging / charged?
                int charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // Wireless charging and a missing plug extra both fall to the remove branch here.
                if (charging == BatteryManager.BATTERY_PLUGGED_AC || charging == BatteryManager.BATTERY_PLUGGED_USB) {
                    Log.e("Charger", "start");
                    if (!chargerConnected) {
                        chargerConnected = true;
                        chargerDisconnected = false;
                    }
                } else {
                    Log.e("Charger", "remove");
                    if (!chargerDisconnected) {
                        chargerDisconnected = true;
                        chargerConnected = false;
                    }
                }
            } else {
                ignoreBatteryEvent = false;
            }
        }
    };
    /**
     * Its binder is what onBind returns; messages from bound clients are handled by
     * IncomingHandler on the thread that created the service.
     */
    final Messenger messenger = new Messenger(new IncomingHandler());
    /**
     * Counts ACTION_DOWN and ACTION_MOVE events in the current gesture and is reset on ACTION_UP.
     * At 12 or more the gesture is treated as a drag.
     */
    int touchCount = 0;
    private NotificationManager mNotificationManager;
    /**
     * Set when the second tap of a double tap lands, so the pending single-tap handler skips its
     * action.
     */
    private boolean mHasDoubleClicked = false;
    /**
     * True from the gesture's first ACTION_DOWN until ACTION_UP, or until the long press fires.
     */
    boolean clickTimerStarted = false;

    /**
     * Must run before createAssistiveTouchView, which places the button using these sizes; the
     * snap logic also uses them.
     */
    private void calculateForMyPhone() {
        DisplayMetrics dm = SystemsUtils.getScreenSize(this);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mStatusBarHeight = SystemsUtils.getStatusBarHeight(this);

    }

    /**
     * After sending the user home, posts what 0 to mHandler 126 ms later from the timer thread;
     * MyHandler routes 0 to its default branch.
     */
    private void go_home() {
        SystemsUtils.go_home(this);

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 126);
    }

    /**
     * Creates the timer, handler, window manager and inflated view that the rest of the service
     * relies on, so it runs before any view or timer use.
     */
    private void init() {
        mTimer = new Timer();
        mHandler = new MyHandler();
        mBuilder = new AlertDialog.Builder(this);
        mAlertDialog = mBuilder.create();
        mParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mInflater = LayoutInflater.from(this);
        // Inflated with no parent; its window layout comes from mParams when addView attaches it.
        mAssistiveTouchView = mInflater.inflate(R.layout.assistive_touch_layout, null);
        mainButton = mAssistiveTouchView.findViewById(R.id.assistive_btn_main);
    }

    /**
     * Reports on when accessibility is enabled and the enabled-services list contains this package
     * name, ignoring case, so any service from this package qualifies.
     */
    public static boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        final String service = mContext.getPackageName();

        try {
            // If the setting is missing, the exception is logged and accessibilityEnabled stays 0,
            // so the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            Log.i(TAG, e.getMessage());
        }

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    mContext.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                return settingValue.toLowerCase().contains(service.toLowerCase());
            }
        }
        return false;
    }

    /**
     * Builds, but does not start, a 100 ms decelerating animation of two int values. Each frame is
     * written into mParams and pushed to the window manager, moving the overlay window itself.
     */
    private ValueAnimator myAssitiveTouchAnimator(int startX, int endX, int startY, int endY, boolean isMoveToToolBar) {
        PropertyValuesHolder xValuesHolder = PropertyValuesHolder.ofInt("X", startX, endX);
        PropertyValuesHolder yValuesHolder = PropertyValuesHolder.ofInt("Y", startY, endY);
        ValueAnimator positionAnimator = ValueAnimator.ofPropertyValuesHolder(xValuesHolder, yValuesHolder);

        positionAnimator.setDuration(100);
        positionAnimator.setInterpolator(new DecelerateInterpolator());
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The holders were built with ofInt, so the animated values are Integers.
                mParams.x = (int) animation.getAnimatedValue("X");
                mParams.y = (int) animation.getAnimatedValue("Y");
                mWindowManager.updateViewLayout(mAssistiveTouchView, mParams);
            }
        });

        positionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });

        return positionAnimator;
    }

    @SuppressLint("WrongConstant")
    private void open_Accesibility(String action) {
        boolean isAccessibilitySettingsOn = isAccessibilitySettingsOn(getApplicationContext());
        if (!isAccessibilitySettingsOn) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, GlobalActionBarService.class);
            intent.putExtra("button", action);
            startService(intent);
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 0);

    }

    @SuppressLint("WrongConstant")
    private Notification prepareNotification() {
        // Create the required Notification channel if it's not present.
        // Note that this isn't required on older versions of Android (lower than API26)
        // as the channels haven't been introduced yet.
        int currentapiVersion = Build.VERSION.SDK_INT;

        if (currentapiVersion >= Build.VERSION_CODES.O) {
            // You only need to create the channel on API 26+ devices

            if (mNotificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(FOREGROUND_CHANNEL_ID, "name", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(false);
                mNotificationManager.createNotificationChannel(channel);
            }
        }

        // Prepare intent which is triggered if the
        // notification is selected
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        // On every API level this service can run on, the check passes, so tapping clears the task
        // and starts SplashActivity fresh.
        notificationIntent.setFlags(currentapiVersion >= Build.VERSION_CODES.HONEYCOMB ? Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK : Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent service_intent = new Intent(this, SplashActivity.class);
        PendingIntent pending_intent = PendingIntent.getService(this, 0, service_intent, PendingIntent.FLAG_UPDATE_CURRENT);


// Build the notification
        NotificationCompat.Builder builder;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        // setContentIntent is called twice; the builder keeps the later value, so a tap fires the
        // activity PendingIntent built from notificationIntent.
        builder.setContentTitle("Assistive Touch") // required
                .setContentText("Touch to open")  // required
                .setSmallIcon(R.drawable.app_icon) // required
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setContentIntent(pending_intent)
                .setAutoCancel(true)
                .setContentIntent(intent);


        //SET PUBLIC VISIBILITY
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // Public visibility lets the full notification content show on the lock screen.
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        return builder.build();
    }

    @SuppressLint("WrongConstant")
    private void start_cam(String app) {
        Intent open_app = new Intent(app);
        open_app.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(open_app);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 626);
    }

    /**
     * Attaches the button as an overlay window and installs the touch handling that turns gestures
     * into actions.
     */
    public void createAssistiveTouchView() {

        int mAssistiveTouchViewType;

        // From API 26, overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use
        // TYPE_PHONE.
        if (android.os.Build.VERSION.SDK_INT
                >= android.os.Build.VERSION_CODES.O)
            mAssistiveTouchViewType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            mAssistiveTouchViewType = WindowManager.LayoutParams.TYPE_PHONE;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The flags and format given here are overwritten a few lines down: flags become
        // FLAG_NOT_FOCUSABLE alone and format becomes RGBA_8888.
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, mAssistiveTouchViewType, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 0);
        // Starts at x equal to the screen width and y at half the screen height, measured from the
        // top-left because of the gravity set next.
        mParams.x = mScreenWidth;
        mParams.y = mScreenHeight / 2;
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        try {
            // Failures, for example when the overlay permission is missing, are only logged; the
            // view then has no parent, which onDestroy checks before removing it.
            mWindowManager.addView(mAssistiveTouchView, mParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Consumes long clicks, which the view can see when the touch listener returns false, so
        // the view's own long-click handling does nothing.
        mAssistiveTouchView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mAssistiveTouchView.setOnTouchListener(new View.OnTouchListener() {
            private static final String DEBUG_TAG = "Velocity";
            private VelocityTracker mVelocityTracker = null;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw coordinates are screen-absolute, which stay stable while the window under
                // the finger is being moved.
                rawX = event.getRawX();
                rawY = event.getRawY();
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The start time is taken only on the first ACTION_DOWN of a gesture, so
                        // extra pointers going down do not restart the long-press timer.
                        if (!clickTimerStarted) {
                            clickTimerStarted = true;
                            startClickTime = Calendar.getInstance().getTimeInMillis();
                        }
                        touchCount++;
                        Log.d(DEBUG_TAG, "X velocity: ACTION_DOWN  " + String.valueOf(touchCount));
                        isMoving = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (clickTimerStarted) {
                            // Example: ACTION_DOWN at 0 ms and a move at 1200 ms give 1200, which
                            // is at least 1000, so the long-press action runs.
                            long millis = Calendar.getInstance().getTimeInMillis() - startClickTime;
                            if (millis >= MIN_CLICK_DURATION) {
                                //LongClick
                                if (!singleClickDone) {
                                    String longPress = Paper.book().read("long_click", "None");
                                    gesture_click(longPress);
                                }
                                if (singleClickDone && !mHasDoubleClicked) {
                                    singleClickDone = false;
                                }
                                // Clearing the flag here makes the long press fire at most once
                                // per gesture.
                                clickTimerStarted = false;
                            }
                        }
                        touchCount++;
                        Log.d(DEBUG_TAG, "X velocity: ACTION_MOVE  " + String.valueOf(touchCount));
                        isMoving = true;
                        // Centres the button under the finger; the status bar height is taken off
                        // y because the raw y includes it. Example: rawY 900, height 100, status
                        // bar 60 gives y 790.
                        mParams.x = (int) (rawX - mAssistiveTouchView.getMeasuredWidth() / 2);
                        mParams.y = (int) (rawY - mAssistiveTouchView.getMeasuredHeight() / 2 - mStatusBarHeight);
                        // The window follows the finger only once 12 events have been counted (the
                        // DOWN plus 11 moves), so small jitter during a tap does not move it.
                        if (touchCount >= 12) {
                            mWindowManager.updateViewLayout(mAssistiveTouchView, mParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(DEBUG_TAG, "X velocity: ACTION_UP");
                        // Only drags are snapped to an edge.
                        if (touchCount >= 12) {
                            setAssitiveTouchViewAlign();
                        }
                        clickTimerStarted = false;
                        // Counts from 1 to 12 are taps, so a count of exactly 12 is both snapped
                        // and treated as a tap. A count of 0, an UP with no counted DOWN, is
                        // ignored.
                        if (touchCount <= 12 && touchCount >= 1) {
                            Log.d(DEBUG_TAG, "X velocity: ACTION_UP  " + String.valueOf(touchCount));
                            long pressTime = System.currentTimeMillis();

                            // Example: previous tap up at 1000 ms and this one at 1300 ms give
                            // 300, which is at most 350, so the double-tap action runs (default
                            // Screenshot).
                            if (pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL) {
                                String singleClick = Paper.book().read("double_click", "Screenshot");
                                gesture_click(singleClick);
                                mHasDoubleClicked = true;
                            } else {     // not a double click so wait
                                mHasDoubleClicked = false;
                                // Each tap that is not a double gets its own main-thread handler.
                                // Its message runs 350 ms later and fires the single-tap action
                                // only if no second tap set mHasDoubleClicked in the meantime.
                                Handler myHandler = new Handler() {
                                    public void handleMessage(Message m) {
                                        if (!mHasDoubleClicked) {
                                            String singleClick = Paper.book().read("single_click", "Open Menu");
                                            gesture_click(singleClick);
                                            Log.e(TAG, "before single click  " + singleClickDone);
                                            singleClickDone = true;
                                            Log.e(TAG, "after single click  " + singleClickDone);
                                        }
                                    }
                                };
                                myHandler.sendMessageDelayed(new Message(), DOUBLE_PRESS_INTERVAL);
                            }
                            // Updated after double taps too, so taps at 0, 300 and 600 ms fire the
                            // double-tap action twice.
                            lastPressTime = pressTime;
                        }
                        touchCount = 0;
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        Log.d(DEBUG_TAG, "X velocity: ACTION_CANCEL");
                        isMoving = false;
                        break;
                    default:

                        break;
                }
                // Returns false for DOWN and UP without movement, letting the view's own handling
                // see them.
                return isMoving;
            }

        });
    }

    /**
     * Toggles the torch on the first camera id, and only on API 23 and above. Turning on is posted
     * to mHandler and turning off runs directly; torchOff flips only when setTorchMode succeeds.
     */
    public void flashlight() {
        if (torchOff) {
            flashlightTask = new Runnable() {
                public void run() {
                    boolean isFlashAvailable = getApplication().getPackageManager()
                            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                    if (!isFlashAvailable) {

                        Toast.makeText(getApplicationContext(), "Flash not Availble",
                                Toast.LENGTH_SHORT).show();

                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                            String cameraId = null;
                            try {
                                // Uses whichever camera is listed first.
                                cameraId = camManager.getCameraIdList()[0];
                                camManager.setTorchMode(cameraId, true);
                                torchOff = false;
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            // torchOff changes only when the runnable runs, so two calls before it runs both post
            // an on request.
            mHandler.post(flashlightTask);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                    if (camManager != null) {
                        String cameraId = camManager.getCameraIdList()[0];
                        camManager.setTorchMode(cameraId, false);
                        torchOff = true;
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    public void gesture_click(String action) {
        if (!action.equalsIgnoreCase("None")) {
            if (action.equalsIgnoreCase("Lock")) {
                open_Accesibility("Lock");
            } else if (action.equalsIgnoreCase("Power")) {
                open_Accesibility("Power");
            } else if (action.equalsIgnoreCase("Screenshot")) {
                open_Accesibility("Screenshot");
            } else if (action.equalsIgnoreCase("Notification")) {
                open_Accesibility("Notification");
            } else if (action.equalsIgnoreCase("Recent")) {
                open_Accesibility("Recent");
            } else if (action.equalsIgnoreCase("Back")) {
                open_Accesibility("Back");
            } else if (action.equalsIgnoreCase("Open Menu")) {
                // Settings.System.canWrite exists from API 23, so below that Open Menu does
                // nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
                if (Settings.System.canWrite(getApplicationContext())) {
                    // The button is hidden before PopupActivity starts.
                    mAssistiveTouchView.setVisibility(View.GONE);
                    Intent intent = new Intent(this, PopupActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                } else {
                    // open page to enable write system permission in settings
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The package: URI opens the write-settings page for this app.
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else if (action.equalsIgnoreCase("Flashlight")) {
                flashlight();
            } else if (action.equalsIgnoreCase("Home")) {
                go_home();
            } else if (action.equalsIgnoreCase("Hide button")) {
                mAssistiveTouchView.setVisibility(View.GONE);
            } else if (action.equalsIgnoreCase("Camera")) {
                opencamera();
            }
        }
    }

    /**
     * Tries to open the legacy camera; a RuntimeException is taken to mean it is in use. The
     * camera is released in finally, so the check never keeps it open. Camera.open returns null
     * when there is no back camera, which gives false.
     */
    public boolean isCameraUsebyApp() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            return true;
        } finally {
            if (camera != null) camera.release();
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        appContext = getApplicationContext();
        Paper.init(this);
        init();
        calculateForMyPhone();
        createAssistiveTouchView();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException if onStartCommand never registered
        // the receiver, so the call is guarded. The button is removed only if addView attached it.
        super.onDestroy();
        // Cancelling the timer drops any pending delayed messages to mHandler.
        mTimer.cancel();
        try {
            if (batteryChangeReceiver != null)
                unregisterReceiver(batteryChangeReceiver);
        } catch (Exception e) {
        }
        if (mAssistiveTouchView.getParent() != null)
            mWindowManager.removeView(mAssistiveTouchView);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called first on every start command so the service runs in the foreground before any
        // other work.
        startForeground(300, prepareNotification());
        // A later start command registers the receiver afresh, not a second time.
        try {
            unregisterReceiver(batteryChangeReceiver);
        } catch (IllegalArgumentException e) {
        }
        // The sticky BATTERY_CHANGED broadcast arrives right after registration; this makes it
        // skip the plug tracking.
        ignoreBatteryEvent = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        registerReceiver(batteryChangeReceiver, filter);

        // START_STICKY asks the system to recreate the service after killing it; the intent
        // argument is not read here.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() +
                        1000,
                PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, 1));
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Starts the image-capture intent only when the camera can be opened; otherwise it just posts
     * what 0 after 626 ms, as start_cam does.
     */
    public void opencamera() {
        boolean camera_in_use = isCameraUsebyApp();
        if (!camera_in_use) {
            start_cam(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            }, 626);
        }
    }

    /**
     * Moves the button to the nearest screen edge by comparing the distances from its centre to
     * each edge. Example: screen 1080x1920, button 100x100 at x 900, y 800 gives up 850, left 950,
     * right 130, down 1070, so x becomes 980 and y stays. Equal distances can snap to two edges,
     * such as a corner.
     */
    public void setAssitiveTouchViewAlign() {
        int assistiveTouchWidth = mAssistiveTouchView.getMeasuredWidth();
        int assistiveTouchHeight = mAssistiveTouchView.getMeasuredHeight();
        int assistiveTouchCenterX = assistiveTouchWidth / 2;
        int assistiveTouchCenterY = assistiveTouchHeight / 2;
        int up = mParams.y + assistiveTouchCenterY;
        int left = mParams.x + assistiveTouchCenterX;
        int right = mScreenWidth - mParams.x - assistiveTouchCenterX;
        int down = mScreenHeight - mParams.y - assistiveTouchCenterY;
        int xySumMin = Math.min(Math.min(left, right), Math.min(up, down));
        lastAssistiveTouchViewX = mParams.x;
        lastAssistiveTouchViewY = mParams.y;
        if (xySumMin == up) {
            mParams.y = 0;
        }
        if (xySumMin == left) {
            mParams.x = 0;
        }
        if (xySumMin == right) {
            mParams.x = mScreenWidth - assistiveTouchWidth;
        }
        if (xySumMin == down) {
            mParams.y = mScreenHeight - assistiveTouchHeight;
        }

        myAssitiveTouchAnimator(lastAssistiveTouchViewX, mParams.x, lastAssistiveTouchViewY, mParams.y, false).start();

    }

    /**
     * Saves battery details from a battery intent; the starting percentage is stored only when
     * when is true.
     */
    public void updateBatteryData(Intent intent, boolean when) {
        String health = "";

        // checking the health of the battery
        switch (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                health = "Cold";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                health = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                health = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                health = "OverHeat";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                health = "Over Voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                health = "Unspecified Failure";
                break;
        }

        if (!health.equals(""))
            Paper.book().write("Health", health);

        // checking the battery level
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level != -1 && scale != -1) {
            // Example: level 199 and scale 200 give 99.5, which is truncated to 99.
            int batteryPct = (int) ((level / (float) scale) * 100f);
            if (when) {
                Paper.book().write("Battery_pct_start", batteryPct);
            }
        }

        // Checking the temperature of battery
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // The extra is in tenths of a degree: 312 is stored as "31.2°C"; zero or below is skipped.
        if (temperature > 0) {
            Paper.book().write("Temperature", (temperature / 10f) + "°C");
        }

        // Checking the voltage of the battery
        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

        if (voltage > 0) {
            // The extra is in millivolts: 4200 is stored as "4.2 V".
            Paper.book().write("Voltage", (voltage / 1000f) + " V");
        }
    }

    /**
     * Handles client messages by what: 100 sets transparency from arg1 as a percent, 1 to 16 pick
     * an icon, 200 resizes the button, 1000 stores arg1 as default_color, and 300 is ignored.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Example: arg1 30 gives alpha 0.7; arg1 100 makes the button fully
                    // transparent.
                    mAssistiveTouchView.setAlpha((float) ((100 - msg.arg1) / 100.0));
                    break;
                case 1:
                    mainButton.setImageResource(R.drawable.icon_1);
                    break;
                case 2:
                    mainButton.setImageResource(R.drawable.icon_2);
                    break;
                case 3:
                    mainButton.setImageResource(R.drawable.icon_3);
                    break;
                case 4:
                    mainButton.setImageResource(R.drawable.icon_4);
                    break;
                case 5:
                    mainButton.setImageResource(R.drawable.icon_5);
                    break;
                case 6:
                    mainButton.setImageResource(R.drawable.icon_6);
                    break;
                case 7:
                    mainButton.setImageResource(R.drawable.icon_7);
                    break;
                case 8:
                    mainButton.setImageResource(R.drawable.icon_8);
                    break;
                case 9:
                    mainButton.setImageResource(R.drawable.icon_9);
                    break;
                case 10:
                    mainButton.setImageResource(R.drawable.icon_10);
                    break;
                case 11:
                    mainButton.setImageResource(R.drawable.icon_11);
                    break;
                case 12:
                    mainButton.setImageResource(R.drawable.icon_12);
                    break;
                case 13:
                    mainButton.setImageResource(R.drawable.icon_13);
                    break;
                case 14:
                    mainButton.setImageResource(R.drawable.icon_14);
                    break;
                case 15:
                    mainButton.setImageResource(R.drawable.icon_15);
                    break;
                case 16:
                    mainButton.setImageResource(R.drawable.icon_16);
                    break;
                case 200:
                    // Example: arg1 20 gives a 120-pixel square.
                    int newSize = 100 + msg.arg1;
                    mainButton.requestLayout();
                    // The sizes are changed after requestLayout, but the layout pass runs later on
                    // the looper, so it still uses them.
                    mainButton.getLayoutParams().height = newSize;
                    mainButton.getLayoutParams().width = newSize;
                    break;
                case 1000:
                    Paper.book().write("default_color", msg.arg1);
                    break;
                case 300:
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Created in init on the service's main thread; what 1 shows a toast and 2 dismisses the
     * dialog, while other codes, including the 0 sent by the timers, fall to default.
     */
    public class MyHandler extends Handler {
        private MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(AssistiveTouchService.this, "Screen shot taken", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    mAlertDialog.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
