/*
 * Turns a button name, delivered as the "button" string extra of a start intent, into a
 * system-wide global action of the accessibility service. onStartCommand reads that extra and
 * passes it to performNamedAction, which matches it case-insensitively against six names and does
 * nothing for any other name. Accessibility events and interrupts are received but ignored.
 */
package com.welvoto.assistivetouch.Services;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

public class GlobalActionBarService extends AccessibilityService {

    public static String TAG = GlobalActionBarService.class.getSimpleName();

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {

    }

    private void performNamedAction(String action) {
        if (action.equalsIgnoreCase("Lock")) {
            // The lock-screen and screenshot global actions exist only from API 28 (P); on older
            // releases these two names return without acting.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
            performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
        } else if (action.equalsIgnoreCase("Recent")) {
            performGlobalAction(GLOBAL_ACTION_RECENTS);
        } else if (action.equalsIgnoreCase("Back")) {
            performGlobalAction(GLOBAL_ACTION_BACK);
        } else if (action.equalsIgnoreCase("Power")) {
            performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
        } else if (action.equalsIgnoreCase("Screenshot")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
            performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
        } else if (action.equalsIgnoreCase("Notification")) {
            performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null, for example when the system restarts the service, so both it and
        // its extras are checked first.
        if (intent != null && intent.getExtras() != null) {
            String button = intent.getExtras().getString("button");
            Log.e(TAG, "onStartCommand: " + button);
            // A missing "button" extra is a no-op, so performNamedAction never sees null.
            if (button != null)
                performNamedAction(button);

        }
        return super.onStartCommand(intent, flags, startId);
    }
}
