/*
 * Lets the user choose which action sits in each cell of a nine-entry grid and keeps those choices
 * across launches. onCreateView loads the list of LayoutModel entries from Paper storage under the
 * key layoutModelArrayList_2, or builds a default list when nothing is stored, and hands it to a
 * LayoutAdapter on the GridView. Tapping any cell other than position 4 opens a dialog whose
 * buttons overwrite that cell's name and image, save the whole list back under the same key and
 * redraw the grid. After each pick, layout_icon messages the bound AssistiveTouchService through a
 * Messenger that the ServiceConnection sets and clears.
 */
package com.welvoto.assistivetouch.CustomizeMenu;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.welvoto.assistivetouch.Adapter.LayoutAdapter;
import com.welvoto.assistivetouch.Models.LayoutModel;
import com.welvoto.assistivetouch.R;
import com.welvoto.assistivetouch.Services.AssistiveTouchService;

import io.paperdb.Paper;

import java.util.ArrayList;

public class LayoutTwoFragment extends Fragment {

    /**
     * Built in onCreateView from the list held in layoutModels. The dialog buttons edit entries of
     * that list and then call notifyDataSetChanged on this adapter.
     */
    LayoutAdapter adapter;
    /**
     * One LayoutModel per grid cell, indexed by grid position. It is either the stored list or the
     * nine defaults, and every dialog button writes the whole list back to storage, not just the
     * changed entry.
     */
    ArrayList<LayoutModel> layoutModels;
    GridView gridView;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected. layout_icon
     * reads it only while bound is true.
     */
    Messenger serviceMessenger = null;
    /**
     * bindService returns before the connection is made, so this stays false for a short time
     * after onCreateView. A pick made then is saved and drawn but sends no message to the service.
     */
    boolean bound;
    View rootView;

    /**
     * Sends a message with what 300, both args 0 and no replyTo. When not bound it does nothing
     * and nothing is queued for later, and a failed send is only printed.
     */
    public void layout_icon() {

        if (bound) {
            try {
                // asks the service to refresh the layout icons
                serviceMessenger.send(Message.obtain(null, 300, 0, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both callbacks run on the main thread, as do the click handlers that call layout_icon, so
     * bound and serviceMessenger are read and written on a single thread.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            serviceMessenger = new Messenger(service);
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceMessenger = null;
            bound = false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_layout_two, container, false);

        // BIND_AUTO_CREATE starts the service if it is not running. This runs on every
        // onCreateView, and the matching unbind is in onDestroyView.
        getActivity().bindService(new Intent(getActivity(),
                        AssistiveTouchService.class), mConnection,
                Context.BIND_AUTO_CREATE);

        gridView = rootView.findViewById(R.id.idGVcourses);
        // Returns the null default while the key has never been written, which lasts until the
        // user's first pick, since the defaults below are not saved here.
        layoutModels = Paper.book().read("layoutModelArrayList_2", null);

        // Default layout of nine entries. Position 4 holds an empty label and the chung_left
        // drawable, and it is the position the click listener skips. These defaults stay only in
        // memory until a dialog button saves the list.
        if (layoutModels == null) {
            layoutModels = new ArrayList<>();
            layoutModels.add(new LayoutModel("None", R.drawable.plus_icon));
            layoutModels.add(new LayoutModel("Location", R.drawable.location_icon));
            layoutModels.add(new LayoutModel("None", R.drawable.plus_icon));
            layoutModels.add(new LayoutModel("Mobile data", R.drawable.data_icon));
            layoutModels.add(new LayoutModel("", R.drawable.chung_left));
            layoutModels.add(new LayoutModel("Screenshot", R.drawable.screenshot_icon));
            layoutModels.add(new LayoutModel("None", R.drawable.plus_icon));
            layoutModels.add(new LayoutModel("Recording", R.drawable.screen_recordinh_icon));
            layoutModels.add(new LayoutModel("None", R.drawable.plus_icon));
        }

        // getActivity is non-null here because onCreateView runs only while the fragment is
        // attached.
        adapter = new LayoutAdapter(getActivity(), layoutModels);
        gridView.setAdapter(adapter);

        // position is the adapter index of the tapped cell and is passed on to select_icon as the
        // index into layoutModels.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // the center cell is fixed and cannot be changed
                if (position != 4) {
                    select_icon(position);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinds whether or not the connection was made or has dropped, since the binding from
        // onCreateView stays registered until then. The flag is cleared here as well as in
        // onServiceDisconnected, which is not called for a normal unbind.
        getActivity().unbindService(mConnection);
        bound = false;
    }

    /**
     * Opens a picker for one cell; each of its 21 buttons assigns a fixed name and drawable to
     * layoutModels.get(position). The method itself does not check position, since the guard for 4
     * sits in the grid listener. Nothing checks whether the chosen action already sits in another
     * cell, so the same action can appear in several cells.
     */
    public void select_icon(final int position) {

        final Dialog dialog = new Dialog(getActivity());
        // Must come before setContentView, because window features cannot be requested after
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only what menu_layout_dialog draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back closes the dialog with no change to the cell, no save and no message to the
        // service.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.menu_layout_dialog);

        // Every handler does the same steps: change the entry, save the list, refresh the grid,
        // dismiss, then call layout_icon. This one resets the cell to the None label with the plus
        // icon, matching the unassigned defaults. It refreshes before saving while the others save
        // first; both steps finish on the main thread before dismiss, so the order makes no
        // visible difference.
        dialog.findViewById(R.id.icon_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("None");
                layoutModels.get(position).setLayout_image(R.drawable.plus_icon);
                adapter.notifyDataSetChanged();

                // Paper serializes the whole list and replaces whatever was stored under this key,
                // synchronously on the main thread.
                Paper.book().write("layoutModelArrayList_2", layoutModels);

                dialog.dismiss();
                // Called after the write, so storage already holds the new entry when the message
                // is sent.
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Lock");
                layoutModels.get(position).setLayout_image(R.drawable.lock_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Screenshot");
                layoutModels.get(position).setLayout_image(R.drawable.screenshot_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Power");
                layoutModels.get(position).setLayout_image(R.drawable.power_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Camera");
                layoutModels.get(position).setLayout_image(R.drawable.camera_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Wi-Fi");
                layoutModels.get(position).setLayout_image(R.drawable.wifi_unselected_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Flashlight");
                layoutModels.get(position).setLayout_image(R.drawable.flashlight_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Recent");
                layoutModels.get(position).setLayout_image(R.drawable.recent_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Back");
                layoutModels.get(position).setLayout_image(R.drawable.back_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Home");
                layoutModels.get(position).setLayout_image(R.drawable.home_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Brightness");
                layoutModels.get(position).setLayout_image(R.drawable.brightness_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Mobile data");
                layoutModels.get(position).setLayout_image(R.drawable.data_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_13).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Bluetooth");
                layoutModels.get(position).setLayout_image(R.drawable.bluetooth_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_14).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Location");
                layoutModels.get(position).setLayout_image(R.drawable.location_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Volume Up");
                layoutModels.get(position).setLayout_image(R.drawable.ic_high_volume);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Rotation");
                layoutModels.get(position).setLayout_image(R.drawable.screen_rotate_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_17).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Settings");
                layoutModels.get(position).setLayout_image(R.drawable.settings_icon_fix);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_18).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Recording");
                layoutModels.get(position).setLayout_image(R.drawable.screen_recordinh_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_19).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Volume down");
                layoutModels.get(position).setLayout_image(R.drawable.ic_low_volume);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        dialog.findViewById(R.id.icon_20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Notification");
                layoutModels.get(position).setLayout_image(R.drawable.ic_notification);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        // Last of the 21 buttons. findViewById returns null for an id the dialog layout lacks, and
        // setOnClickListener would then throw, so every id from icon_1 to icon_21 must exist in
        // menu_layout_dialog.
        dialog.findViewById(R.id.icon_21).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutModels.get(position).setLayout_name("Boost");
                layoutModels.get(position).setLayout_image(R.drawable.boost_icon);

                Paper.book().write("layoutModelArrayList_2", layoutModels);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
                layout_icon();
            }
        });

        // Shown only after every listener is attached. Each listener captures the final position
        // parameter, so a dialog edits only the cell it was opened for.
        dialog.show();
    }
}
