/*
 * Checks that a started request naming a button makes the accessibility service perform one
 * matching global action, and that anything else performs none. Each case builds a fresh service,
 * sends one intent through onStartCommand, and reads back the actions Robolectric's shadow
 * recorded.
 */
package com.welvoto.assistivetouch.Services;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_POWER_DIALOG;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalActionBarServiceTest {

    /**
     * A new service per call keeps the actions recorded for one request out of the next. Flags 0
     * and start id 1 are arbitrary values.
     */
    private List<Integer> performedFor(Intent intent) {
        GlobalActionBarService service = Robolectric.buildService(GlobalActionBarService.class).create().get();
        service.onStartCommand(intent, 0, 1);
        return shadowOf(service).getGlobalActionsPerformed();
    }

    private Intent named(String button) {
        return new Intent().putExtra("button", button);
    }

    @Test
    public void performsTheNamedGlobalActionIgnoringCase() {
        // Names pair with actions by index. Their mixed case ("BACK", "recent", "Lock") shows that
        // matching ignores case, and each name must yield a one-element list.
        String[] names = {"Lock", "recent", "BACK", "Power", "Screenshot", "Notification"};
        Integer[] actions = {GLOBAL_ACTION_LOCK_SCREEN, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_BACK,
                GLOBAL_ACTION_POWER_DIALOG, GLOBAL_ACTION_TAKE_SCREENSHOT, GLOBAL_ACTION_NOTIFICATIONS};
        for (int i = 0; i < names.length; i++) {
            assertEquals(Arrays.asList(actions[i]), performedFor(named(names[i])));
        }
    }

    @Test
    public void unknownMissingOrNullRequestsDoNothing() {
        // An unknown name, the label under another key, an intent with no extras and a null intent
        // each leave the recorded list empty.
        assertTrue(performedFor(named("Home")).isEmpty());
        assertTrue(performedFor(new Intent().putExtra("other", "Lock")).isEmpty());
        assertTrue(performedFor(new Intent()).isEmpty());
        assertTrue(performedFor(null).isEmpty());
    }
}
