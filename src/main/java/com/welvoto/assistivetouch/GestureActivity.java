/*
 * Lets the user assign an action to each of three gestures: single tap, double tap and long press.
 * The choices live in Paper under the keys single_click, double_click and long_click as plain
 * label strings, and onCreate reads them into three TextViews, with defaults when nothing is
 * stored. Tapping a gesture row calls select_icon with that row's key; the dialog it opens writes
 * the tapped action's label under the key and mirrors it into the matching TextView. onCreate also
 * requests a banner and an interstitial through AdAdmob.
 */
package com.welvoto.assistivetouch;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.paperdb.Paper;

public class GestureActivity extends AppCompatActivity {
/**
 * These show the current action label for each gesture and are updated by select_icon's handlers.
 * That works because onCreate assigns them before any button listener is wired.
 */
TextView singleTextView,doubleTextView,longTextView;
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gesture);

        // A new AdAdmob is made on every onCreate, so each time the activity is created, including
        // recreation, a banner is requested and the interstitial loading dialog appears again.
        AdAdmob adAdmob=new AdAdmob(this);
        // The generic findViewById is inferred as RelativeLayout here, so the bannerAd view in the
        // layout must be a RelativeLayout or this cast throws ClassCastException.
        adAdmob.BannerAd(findViewById(R.id.bannerAd),this);
        adAdmob.FullscreenAd(this);
        singleTextView=findViewById(R.id.single_text);
        doubleTextView=findViewById(R.id.double_text);
        longTextView=findViewById(R.id.long_text);

        // The back button only finishes the activity; each choice is already written when it is
        // made, so nothing is lost.
        findViewById(R.id.back_btn).setOnClickListener(view -> {
            finish();
        });
        // Paper returns the second argument when the key has never been written, so on first
        // launch the rows read Open Menu, Screenshot and None. After a choice, the stored label is
        // shown instead.
        singleTextView.setText(Paper.book().read("single_click","Open Menu"));
        doubleTextView.setText(Paper.book().read("double_click","Screenshot"));
        longTextView.setText(Paper.book().read("long_click","None"));

        // Each row passes its gesture key, which select_icon uses both as the Paper key and to
        // pick which TextView to update.
        findViewById(R.id.single_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_icon("single_click");
            }
        });
        findViewById(R.id.double_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_icon("double_click");
            }
        });
        findViewById(R.id.long_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_icon("long_click");
            }
        });
    }
    /**
     * Builds a new dialog on each call. Every handler writes one fixed label under key, copies it
     * into the TextView that matches key, and dismisses. A key other than the three gesture keys
     * is still written to storage, but no label on screen changes, since the equalsIgnoreCase
     * chain matches none of its branches.
     */
    public void select_icon(String key){
        Dialog dialog=new Dialog(this);
        // requestWindowFeature must come before setContentView, or Android throws because the
        // window's features are fixed once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.gesture_layout_dialog);

        dialog.findViewById(R.id.icon_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Icon ids do not follow the order of actions: icon_5 is Camera and icon_6 is Open
                // Menu. Find an action by its handler's label, not by the id number. The stored
                // value and the displayed text are always the same string.
                Paper.book().write(key,"None");
                if(key.equalsIgnoreCase("single_click")) {
                    singleTextView.setText("None");
                } else if(key.equalsIgnoreCase("double_click")) {
                    doubleTextView.setText("None");
                } else if(key.equalsIgnoreCase("long_click")) {
                    longTextView.setText("None");
                }

                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.icon_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paper.book().write(key,"Lock");
                // Whether dismiss runs before or after the label update varies between handlers.
                // It makes no difference, since both happen in the same click callback on the UI
                // thread.
                dialog.dismiss();
                if(key.equalsIgnoreCase("single_click")) {
                    singleTextView.setText("Lock");
                } else if(key.equalsIgnoreCase("double_click")) {
                    doubleTextView.setText("Lock");
                } else if(key.equalsIgnoreCase("long_click")) {
                    longTextView.setText("Lock");
                }
            }
        });
        dialog.findViewById(R.id.icon_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paper.book().write(key,"Screenshot");
                dialog.dismiss();
                if(key.equalsIgnoreCase("single_click")) {
                    singleTextView.setText("Screenshot");
                } else if(key.equalsIgnoreCase("double_click")) {
                    doubleTextView.setText("Screenshot");
                } else if(key.equalsIgnoreCase("long_click")) {
                    longTextView.setText("Screenshot");
                }
            }
        });
        dialog.findViewById(R.id.icon_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Paper.book().write(key,"Power");
                dialog.dismiss();
                if(key.equalsIgnoreCase("single_click")) {
                    singleTextView.setText("Power");
                } else if(key.equalsIgnoreCase("double_click")) {
                    doubleTextView.setText("Power");
                } else if(key.equalsIgnoreCase("long_click")) {
                    longTextView.setText("Power");
                }

            }
        });
        dialog.findViewById(R.id.icon_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paper.book().write(key,"Open Menu");
                dialog.dismiss();
                if(key.equalsIgnoreCase("single_click")) {
                    singleTextView.setText("Open Menu");
                } else if(key.equalsIgnoreCase("double_click")) {
                    doubleTextView.setText("Open Menu");
                } else if(key.equalsIgnoreCase("long_click")) {
                    longTextView.setText("Open Menu");
                }


            }
        });
        dialog.findViewById(R.id.icon_11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paper.book().write(key,"Hide button");
                dialog.dismiss();
                if(key.equalsIgnoreCase("single_click")) {
                    singleTextView.setText("Hide button");
                } else if(key.equalsIgnoreCase("double_click")) {
                    doubleTextView.setText("Hide button");
                } else if(key.equalsIgnoreCase("long_click")) {
                    longTextView.setText("Hide button");
                }
            }
        });
        dialog.findViewById(R.id.icon_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Paper.book().write(key,"Flashlight");

                if(key.equalsIgnoreCase("single_click")) {
                    singleTextView.setText("Flashlight");
                } else if(key.equalsIgnoreCase("double_click")) {
                    doubleTextView.setText("Flashlight");
                } else if(key.equalsIgnoreCase("long_click")) {
                    longTextView.setText("Flashlight");
                }
                dialog.dismiss();

            }
        });
        dialog.findViewById(R.id.icon_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Paper.book().write(key,"Recent");
                if(key.equalsIgnoreCase("single_click")) {
                    singleTextView.setText("Recent");
                } else if(key.equalsIgnoreCase("double_click")) {
                    doubleTextView.setText("Recent");
                } else if(key.equalsIgnoreCase("long_click")) {
                    longTextView.setText("Recent");
                }
                dialog.dismiss();

            }
        });
        dialog.findViewById(R.id.icon_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Paper.book().write(key,"Back");
                if(key.equalsIgnoreCase("single_click")) {
                    singleTextView.setText("Back");
                } else if(key.equalsIgnoreCase("double_click")) {
                    doubleTextView.setText("Back");
                } else if(key.equalsIgnoreCase("long_click")) {
                    longTextView.setText("Back");
                }
                dialog.dismiss();

            }
        });
        dialog.findViewById(R.id.icon_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paper.book().write(key,"Camera");
                if(key.equalsIgnoreCase("single_click")) {
                    singleTextView.setText("Camera");
                } else if(key.equalsIgnoreCase("double_click")) {
                    doubleTextView.setText("Camera");
                } else if(key.equalsIgnoreCase("long_click")) {
                    longTextView.setText("Camera");
                }
                dialog.dismiss();

            }
        });
        dialog.findViewById(R.id.icon_10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paper.book().write(key,"Home");
                if(key.equalsIgnoreCase("single_click")) {
                    singleTextView.setText("Home");
                } else if(key.equalsIgnoreCase("double_click")) {
                    doubleTextView.setText("Home");
                } else if(key.equalsIgnoreCase("long_click")) {
                    longTextView.setText("Home");
                }
                dialog.dismiss();

            }
        });
        dialog.findViewById(R.id.icon_20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paper.book().write(key,"Notification");
                if(key.equalsIgnoreCase("single_click")) {
                    singleTextView.setText("Notification");
                } else if(key.equalsIgnoreCase("double_click")) {
                    doubleTextView.setText("Notification");
                } else if(key.equalsIgnoreCase("long_click")) {
                    longTextView.setText("Notification");
                }
                dialog.dismiss();

            }
        });
        // Nothing is saved until an icon is tapped. Cancelling the dialog with back leaves the
        // stored action and the label as they were.
        dialog.show();
    }
}
