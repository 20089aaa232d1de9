/*
 * Lets the user fill the cells of a menu grid with shortcut entries, keep the choice across
 * launches and tell a bound service each time it changes. onCreateView binds to
 * AssistiveTouchService, loads the saved list of LayoutModel entries from the Paper store or
 * builds a default one, and shows it through LayoutAdapter in a GridView. A tap on any cell except
 * index 4 opens the dialog from select_icon. Picking one of its entries rewrites that cell's name
 * and image, saves the whole list under the key layoutModelArrayList and calls layout_icon, which
 * sends a message through the Messenger obtained in the connection callback. The binding state in
 * serviceBound and serviceMessenger is shared by the connection callbacks, layout_icon and
 * onDestroyView.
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

public class LayoutOneFragment extends Fragment {
    GridView gridView;
    /**
     * Entries shown in the grid, indexed by grid position; select_icon changes them in place and
     * writes the whole list back to the store.
     */
    ArrayList<LayoutModel> layoutModels;
    LayoutAdapter adapter;
    View rootView;
    /**
     * Set true in onServiceConnected and false on disconnect or in onDestroyView; layout_icon
     * reads it to decide whether serviceMessenger can be used.
     */
    boolean serviceBound;
    /**
     * Wraps the binder the service returns and stays null until the first connection;
     * onDestroyView does not clear it, so serviceBound rather than a null check gates its use.
     */
    Messenger serviceMessenger = null;


    /**
     * The system runs these callbacks after bindService; onServiceDisconnected fires only when the
     * service is lost unexpectedly, not after unbindService, which is why onDestroyView clears
     * serviceBound itself.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The Messenger delivers Message objects to the Handler behind the service's binder,
            // which is how layout_icon reaches the service.
            serviceMessenger = new Messenger(iBinder);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceMessenger = null;
            serviceBound = false;
        }
    };


    /**
     * Tells the service that the saved layout changed by sending an asynchronous message with what
     * set to 300 and both arguments 0. Every caller in select_icon calls it only after the list
     * has been written, so the store already holds the new choice when the message goes out.
     */
    public void layout_icon() {
        // Nothing is sent until onServiceConnected has run, so a choice made before binding
        // completes, or after the connection drops, is saved but not signalled to the service.
        if (serviceBound) {
            Message message = Message.obtain(null, 300, 0, 0);
            try {
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_layout_one, container, false);
        // The binding is made in onCreateView and released in onDestroyView, so it lasts as long
        // as the view, also while the fragment is stopped and shown again.
        getActivity()
                .bindService(new Intent(getActivity(), AssistiveTouchService.class), mConnection, Context.BIND_AUTO_CREATE);

        // The grid must be looked up on rootView, because the fragment's own view is not set until
        // onCreateView returns.
        gridView = rootView.findViewById(R.id.idGVcourses);
        // read returns the null default when no layout was ever saved, which the next check
        // handles.
        layoutModels = Paper.book().read("layoutModelArrayList",null);
        // With no saved list, nine default entries are built in grid order. Nothing is written to
        // the store until the user first picks an entry, so these defaults are rebuilt on each
        // view creation until then.
        if (layoutModels == null) {
            layoutModels = new ArrayList<LayoutModel>();
            layoutModels.add(new LayoutModel("Settings", R.drawable.settings_icon_fix));
            layoutModels.add(new LayoutModel("Flashlight", R.drawable.flashlight_icon));
            layoutModels.add(new LayoutModel("Wi-Fi", R.drawable.wifi_unselected_icon));
            layoutModels.add(new LayoutModel("Boost", R.drawable.boost_icon));
            // Index 4 gets an empty name and its own drawable; the click listener below ignores
            // that index, so select_icon can never replace this entry.
            layoutModels.add(new LayoutModel("", R.drawable.chung_right1));
            layoutModels.add(new LayoutModel("Camera", R.drawable.camera_icon));
            layoutModels.add(new LayoutModel("Brightness", R.drawable.brightness_icon));
            layoutModels.add(new LayoutModel("Home", R.drawable.home_icon));
            layoutModels.add(new LayoutModel("Volume up", R.drawable.ic_high_volume));
        }
        // LayoutAdapter gets the activity as its context and the list to display; the
        // notifyDataSetChanged calls in select_icon rely on this adapter drawing from that list.
        adapter = new LayoutAdapter(getActivity(), layoutModels);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position is the index into layoutModels that select_icon will change. For
                // example, a tap on the sixth cell passes 5 and rewrites layoutModels.get(5),
                // while a tap on index 4 does nothing.
                if (position != 4)
                    select_icon(position);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView bound the connection, so it is released here even when it has not
        // connected yet or has dropped: the binding stays registered until unbindService.
        getActivity().unbindService(mConnection);
        // unbindService does not call onServiceDisconnected, so the flag is cleared here to stop
        // layout_icon from sending through a stale Messenger if it runs after the view is gone.
        serviceBound = false;
    }

    /**
     * Shows a dialog of 21 entries for the cell at position. Each entry's listener overwrites that
     * cell's name and image, refreshes the grid, saves the list, closes the dialog and notifies
     * the service. Because the LayoutModel is changed only inside those listeners, closing the
     * dialog without a choice leaves the list, the store and the service untouched.
     */
    public void select_icon(int position) {

        final Dialog dialog = new Dialog(getActivity());
        // FEATURE_NO_TITLE has to be requested before setContentView; Android throws if it is
        // requested after the window's content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the shapes drawn by menu_layout_dialog show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelable, so back or a tap outside closes the dialog without choosing anything.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.menu_layout_dialog);
        dialog.findViewById(R.id.icon_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures position from the enclosing call, so each dialog changes
                // only the cell that opened it. This first entry resets the cell to a placeholder
                // named None with the plus image.
                layoutModels.get(position).setLayout_name("None");
                layoutModels.get(position).setLayout_image(R.drawable.plus_icon);
                adapter.notifyDataSetChanged();
                // Paper serializes the whole list under the same key that onCreateView reads, so
                // the next view creation loads this edited layout instead of the defaults.
                Paper.book().write("layoutModelArrayList", layoutModels);
                dialog.dismiss();
                layout_icon();
            }
        });
        dialog.findViewById(R.id.icon_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutModels.get(position).setLayout_name("Lock");
                layoutModels.get(position).setLayout_image(R.drawable.lock_icon);
                // Here the write comes before the adapter refresh, the reverse of the entry above.
                // Both run on the main thread before the dialog closes, so the visible result is
                // the same.
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                layout_icon();
            }
        });
        dialog.findViewById(R.id.icon_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No check stops an entry that another cell already holds, so the list can end up
                // with the same name and image in several cells.
                layoutModels.get(position).setLayout_name("Camera");
                layoutModels.get(position).setLayout_image(R.drawable.camera_icon);
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                layout_icon();
            }
        });
        dialog.findViewById(R.id.icon_17).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entries are not tied to a position. For example, choosing Settings for index 0
                // puts back the same name and image that the default list gives that cell.
                layoutModels.get(position).setLayout_name("Settings");
                layoutModels.get(position).setLayout_image(R.drawable.settings_icon_fix);
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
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
                Paper.book().write("layoutModelArrayList", layoutModels);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                layout_icon();
            }
        });
        dialog.findViewById(R.id.icon_21).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last dialog entry, icon_21, follows the same write, refresh, dismiss and
                // notify sequence as the others.
                layoutModels.get(position).setLayout_name("Boost");
                layoutModels.get(position).setLayout_image(R.drawable.boost_icon);
                Paper.book().write("layoutModelArrayList", layoutModels);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                layout_icon();
            }
        });
        // show returns at once; the listeners above run later on the main thread, when the user
        // taps an entry.
        dialog.show();
    }
}
