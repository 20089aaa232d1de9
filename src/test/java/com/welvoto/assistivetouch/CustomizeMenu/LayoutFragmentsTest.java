/*
 * The tests drive the two menu-editor fragments inside SplashActivity. Binding to
 * AssistiveTouchService is routed to a fake Messenger that records each message's what code. Each
 * edit clicks a grid cell, clicks a choice in the newest dialog and idles the looper. The tests
 * then check the shown label, the stored Paper list, the message sent to the service, and what a
 * fresh PopupActivity shows.
 */
package com.welvoto.assistivetouch.CustomizeMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.widget.GridView;
import android.widget.TextView;

import com.welvoto.assistivetouch.Models.LayoutModel;
import com.welvoto.assistivetouch.R;
import com.welvoto.assistivetouch.Services.AssistiveTouchService;
import com.welvoto.assistivetouch.Services.PopupActivity;
import com.welvoto.assistivetouch.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class LayoutFragmentsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The what codes received by the fake service, in order of arrival.
     */
    private final List<Integer> messagesToService = new ArrayList<>();
    private SplashActivity splash;

    @Before
    public void openTheEditors() {
        Paper.init(app);
        Paper.book().destroy();
        // The handler runs on the main looper, so messages arrive only when the looper is idled,
        // as pick does.
        Messenger service = new Messenger(new Handler(Looper.getMainLooper(), message -> messagesToService.add(message.what)));
        // Every bindService call for AssistiveTouchService gets this binder, so the editors talk
        // to the recorder instead of a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AssistiveTouchService.class), service.getBinder());
        // Paper is cleared before the activity is created, so both editors start from their
        // default cells.
        splash = Robolectric.setupActivity(SplashActivity.class);
    }

    private GridView editor(int containerId) {
        // The fragment's root view is the GridView itself, hence the cast.
        return (GridView) splash.getSupportFragmentManager().findFragmentById(containerId).getView();
    }

    private String shownLabel(GridView grid, int position) {
        // Builds a new cell view through the adapter, so the label reflects the adapter's current
        // list.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_name)).getText().toString();
    }

    private void pick(GridView grid, int position, int choiceId) {
        grid.performItemClick(null, position, position);
        ShadowDialog.getLatestDialog().findViewById(choiceId).performClick();
        // Idling delivers the queued Messenger message to the fake handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String[] popupLabels(int gridId) {
        // A new PopupActivity reads the stored lists, so its labels show whether the edit was
        // persisted and not only held in memory.
        GridView grid = Robolectric.setupActivity(PopupActivity.class).findViewById(gridId);
        String[] labels = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) labels[i] = ((LayoutModel) grid.getAdapter().getItem(i)).getLayout_name();
        return labels;
    }

    @Test
    public void firstGridEditIsStoredShownSignalledAndSeenByThePopup() {
        GridView grid = editor(R.id.layout_one_container);
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals("Settings", shownLabel(grid, 0));

        // Applies the choices icon_1 to icon_21 to cell 0 in turn, looking each id up by name.
        // Each time, the cell must show the text of the chosen view.
        for (int i = 1; i <= 21; i++) {
            int choiceId = app.getResources().getIdentifier("icon_" + i, "id", app.getPackageName());
            pick(grid, 0, choiceId);
            String word = ((TextView) ShadowDialog.getLatestDialog().findViewById(choiceId)).getText().toString();
            assertEquals(word, shownLabel(grid, 0));
        }
        ArrayList<LayoutModel> stored = Paper.book().read("layoutModelArrayList");
        // After the loop, the last choice, icon_21, is the one stored: Boost with boost_icon.
        assertEquals("Boost", stored.get(0).getLayout_name());
        assertEquals(R.drawable.boost_icon, stored.get(0).getLayout_image());
        // Each pick sends one message, 21 in all, and each carries what 300.
        assertEquals(21, messagesToService.size());
        assertEquals(300, (int) messagesToService.get(20));
        assertEquals("Boost", popupLabels(R.id.idGVcourses)[0]);

        Dialog lastPicker = ShadowDialog.getLatestDialog();
        // Clicking cell 4 opens no picker: the newest dialog is still the last one from the loop.
        grid.performItemClick(null, 4, 4);
        assertSame(lastPicker, ShadowDialog.getLatestDialog());
    }

    @Test
    public void secondGridEditIsStoredShownSignalledAndSeenByThePopup() {
        GridView grid = editor(R.id.layout_two_container);
        // Cell 1 of the second grid starts as Location; choosing icon_16 makes it Rotation.
        assertEquals("Location", shownLabel(grid, 1));
        pick(grid, 1, R.id.icon_16);

        assertEquals("Rotation", shownLabel(grid, 1));
        ArrayList<LayoutModel> stored = Paper.book().read("layoutModelArrayList_2");
        assertEquals("Rotation", stored.get(1).getLayout_name());
        assertEquals(R.drawable.screen_rotate_icon, stored.get(1).getLayout_image());
        assertEquals(300, (int) messagesToService.get(0));
        assertEquals("Rotation", popupLabels(R.id.idGVcourses2)[1]);
    }

    @Test
    public void editorsStillSignalTheServiceAfterTheScreenStopsAndComesBack() {
        // A second SplashActivity replaces the one from @Before and goes through a stop and
        // restart before any edit.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        splash = controller.get();
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        pick(editor(R.id.layout_one_container), 0, R.id.icon_2);
        pick(editor(R.id.layout_two_container), 0, R.id.icon_2);
        // Exactly one message per editor, so both editors still reach the service after the
        // restart.
        assertEquals(Arrays.asList(300, 300), messagesToService);
    }
}
