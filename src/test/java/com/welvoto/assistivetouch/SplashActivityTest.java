/*
 * Launches the splash screen and checks what it does with and without overlay permission. With
 * permission, the floating-button service is started, runs in the foreground and adds its button
 * view to the window manager. Without it, the overlay settings screen for this package is
 * requested. A third test checks that the screen hosts both menu-editor fragments and that the
 * gesture button opens the gesture screen.
 */
package com.welvoto.assistivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.welvoto.assistivetouch.CustomizeMenu.LayoutOneFragment;
import com.welvoto.assistivetouch.CustomizeMenu.LayoutTwoFragment;
import com.welvoto.assistivetouch.Services.AssistiveTouchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Wiping Paper's store keeps values written by other tests out of the splash screen and the
     * service.
     */
    @Before
    public void clearStore() {
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
    }

    @Test
    public void withOverlayPermissionTheFloatingButtonStartsAtTheRightEdge() {
        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);

        // Bindings from the menu editors show up among the started-service intents. Exactly one
        // start beyond them is expected, and the first queued one must be the floating-button
        // service.
        assertEquals(shadowOf(activity.getApplication()).getBoundServiceConnections().size() + 1, shadowOf(activity).getAllStartedServices().size());
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(AssistiveTouchService.class.getName(), started.getComponent().getClassName());
        // The captured intent is replayed into a service built here, which runs through create and
        // one start command.
        AssistiveTouchService service = Robolectric.buildService(AssistiveTouchService.class, started).create().startCommand(0, 1).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Assistive Touch", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Touch to open", notification.extras.getString(Notification.EXTRA_TEXT));
        // The button view must be registered with the window manager's shadow and must contain the
        // main button.
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(WindowManager.class));
        assertTrue(windowManager.getViews().contains(AssistiveTouchService.mAssistiveTouchView));
        assertNotNull(AssistiveTouchService.mAssistiveTouchView.findViewById(R.id.assistive_btn_main));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) AssistiveTouchService.mAssistiveTouchView.getLayoutParams();
        DisplayMetrics screen = new DisplayMetrics();
        service.getSystemService(WindowManager.class).getDefaultDisplay().getRealMetrics(screen);
        // With left gravity, x equal to the full screen width puts the button's left edge on the
        // right edge of the screen, at half the height. On a 480 by 800 display that gives x 480
        // and y 400.
        assertEquals(screen.widthPixels, params.x);
        assertEquals(screen.heightPixels / 2, params.y);
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
    }

    @Test
    public void withoutOverlayPermissionItAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);

        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The request targets this app through a package URI.
        assertEquals("package:com.welvoto.assistivetouch", asked.getDataString());
        // The menu editors only bind the service; nothing starts it.
        assertEquals(shadowOf(activity.getApplication()).getBoundServiceConnections().size(), shadowOf(activity).getAllStartedServices().size());
    }

    @Test
    public void theScreenHoldsBothMenuEditorsAndLeadsToTheGestures() {
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_one_container) instanceof LayoutOneFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_two_container) instanceof LayoutTwoFragment);

        // Discards the activity start the launch itself may have queued, so the next read is the
        // gesture button's start.
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.gesture_btn).performClick();
        assertEquals(GestureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
