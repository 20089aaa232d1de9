/*
 * The tests cover GestureActivity. They check the default actions for single, double and long
 * press, then that each of the twelve picker choices is stored in Paper under the gesture's key
 * and shown in its text view. They also check that the back button finishes the activity and that
 * the banner hides when no ad arrives.
 */
package com.welvoto.assistivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class GestureActivityTest {

    /**
     * The picker's choice ids in display order; icon_12 to icon_19 are not among them.
     * PICKER_LABELS matches this array index by index.
     */
    private static final int[] PICKER_IDS = {R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4, R.id.icon_5, R.id.icon_6,
            R.id.icon_7, R.id.icon_8, R.id.icon_9, R.id.icon_10, R.id.icon_11, R.id.icon_20};
    private static final String[] PICKER_LABELS = {"None", "Lock", "Screenshot", "Power", "Camera", "Open Menu",
            "Flashlight", "Recent", "Back", "Home", "Hide button", "Notification"};

    @Before
    public void clearStore() {
        Paper.init(RuntimeEnvironment.getApplication());
        // An empty store makes the activity show its default actions.
        Paper.book().destroy();
    }

    private String text(GestureActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDefaultsAndStoresEachPickedAction() {
        GestureActivity activity = Robolectric.setupActivity(GestureActivity.class);
        assertEquals("Open Menu", text(activity, R.id.single_text));
        assertEquals("Screenshot", text(activity, R.id.double_text));
        assertEquals("None", text(activity, R.id.long_text));

        int[] buttons = {R.id.single_btn, R.id.double_btn, R.id.long_btn};
        int[] texts = {R.id.single_text, R.id.double_text, R.id.long_text};
        String[] keys = {"single_click", "double_click", "long_click"};
        // 3 gestures × 12 choices give 36 picks, each made in a freshly opened picker.
        for (int gesture = 0; gesture < 3; gesture++) {
            for (int i = 0; i < PICKER_IDS.length; i++) {
                activity.findViewById(buttons[gesture]).performClick();
                Dialog picker = ShadowDialog.getLatestDialog();
                TextView choice = picker.findViewById(PICKER_IDS[i]);
                assertEquals(PICKER_LABELS[i], choice.getText().toString());
                choice.performClick();
                // Choosing an action closes its picker.
                assertFalse(picker.isShowing());
                assertEquals(PICKER_LABELS[i], Paper.book().read(keys[gesture]));
                assertEquals(PICKER_LABELS[i], text(activity, texts[gesture]));
            }
        }
        activity.findViewById(R.id.long_btn).performClick();
        // The choices share one parent, whose 12 children match PICKER_IDS, so the picker offers
        // no other choice.
        ViewGroup pickerList = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.icon_1).getParent());
        assertEquals(12, pickerList.getChildCount());

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAdIsServedSoTheBannerGoesAndTheLoadingDialogCloses() {
        GestureActivity activity = Robolectric.setupActivity(GestureActivity.class);
        // Idling lets the ad request fail and its callbacks run.
        shadowOf(Looper.getMainLooper()).idle();
        // The newest dialog is the loading dialog, which must have been dismissed.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.bannerAd).getVisibility());
    }
}
