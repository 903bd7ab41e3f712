/*
 * Shows a 24-hour on/off schedule as checkboxes and keeps them in step with the shared array
 * BlueSettings.macSch.BT_HourlySchedule, which is read and written in place with no local copy.
 * onCreateView inflates the layout, binds the All Hours button and one checkbox per hour, and
 * gives each box a click listener that writes 1 or 0 into its own slot, from slot 0 for 12a up to
 * slot 23 for 11p. It then calls getCurrentSettings, which ticks every box whose slot is nonzero.
 * The checkbox and button fields are static, so getCurrentSettings and selectAllHours act on
 * whichever view was bound most recently, and they need onCreateView to have run first. alertExit
 * shows a one-button dialog that can also close the hosting activity.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.util.BlueSettings;

import java.util.Arrays;

//Display current advertising (BT) custom schedule
public class BlueBTSch extends Fragment {
    /**
     * Holds the inflated layout; every findViewById lookup in onCreateView goes through it.
     */
    View rootView ;
    /**
     * One box per hour, named by clock hour plus a or p; the listeners and getCurrentSettings map
     * cb12a to slot 0, cb1a through cb11a to slots 1 to 11, cb12p to slot 12 and cb1p through
     * cb11p to slots 13 to 23. Being static, these are null until onCreateView binds them, and a
     * later onCreateView replaces them for every instance.
     */
    static CheckBox cb12a,cb1a,cb2a,cb3a,cb4a,cb5a,cb6a,cb7a,cb8a,cb9a,cb10a,cb11a,cb12p,cb1p,cb2p,cb3p,cb4p,cb5p,cb6p,cb7p,cb8p,cb9p,cb10p,cb11p ;
    /**
     * Static like the checkboxes, so it refers to the button of the most recently created view.
     */
    static Button btnAllHours ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment framework, not here.
        rootView = inflater.inflate(R.layout.fragment_bt_sch, container, false);
        btnAllHours = (Button) rootView.findViewById(R.id.btnAllHours);
        // The button only ever passes true, so it can tick every hour but never clear them;
        // unticking goes box by box.
        btnAllHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllHours(true);
            }
        });
        cb12a = (CheckBox) rootView.findViewById(R.id.cb12a);
        // A click listener runs after the box has already toggled, so isChecked() gives the new
        // state; ticking cb12a stores 1 in slot 0, unticking stores 0. The same pattern repeats
        // for all 24 boxes, each with its own fixed index.
        cb12a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot only ever holds 1 or 0 from this path, while getCurrentSettings treats
                // any nonzero byte as on.
                if (cb12a.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[0] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[0] = 0;
                }
            }
        });
        cb1a = (CheckBox) rootView.findViewById(R.id.cb1a);
        cb1a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb1a.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[1] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[1] = 0;
                }
            }
        });
        cb2a = (CheckBox) rootView.findViewById(R.id.cb2a);
        cb2a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb2a.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[2] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[2] = 0;
                }
            }
        });
        cb3a = (CheckBox) rootView.findViewById(R.id.cb3a);
        cb3a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb3a.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[3] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[3] = 0;
                }
            }
        });
        cb4a = (CheckBox) rootView.findViewById(R.id.cb4a);
        cb4a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb4a.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[4] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[4] = 0;
                }
            }
        });
        cb5a = (CheckBox) rootView.findViewById(R.id.cb5a);
        cb5a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb5a.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[5] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[5] = 0;
                }
            }
        });
        cb6a = (CheckBox) rootView.findViewById(R.id.cb6a);
        cb6a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb6a.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[6] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[6] = 0;
                }
            }
        });
        cb7a = (CheckBox) rootView.findViewById(R.id.cb7a);
        cb7a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb7a.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[7] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[7] = 0;
                }
            }
        });
        cb8a = (CheckBox) rootView.findViewById(R.id.cb8a);
        cb8a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb8a.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[8] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[8] = 0;
                }
            }
        });
        cb9a = (CheckBox) rootView.findViewById(R.id.cb9a);
        cb9a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb9a.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[9] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[9] = 0;
                }
            }
        });
        cb10a = (CheckBox) rootView.findViewById(R.id.cb10a);
        cb10a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb10a.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[10] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[10] = 0;
                }
            }
        });
        cb11a = (CheckBox) rootView.findViewById(R.id.cb11a);
        cb11a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb11a.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[11] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[11] = 0;
                }
            }
        });
        // Noon is slot 12 and midnight (cb12a) is slot 0, so the 12 boxes do not follow the hour +
        // 12 rule of the other afternoon boxes.
        cb12p = (CheckBox) rootView.findViewById(R.id.cb12p);
        cb12p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb12p.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[12] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[12] = 0;
                }
            }
        });
        // From 1p onward the slot is the hour plus 12, so 1p maps to 13 and 6p maps to 18.
        cb1p = (CheckBox) rootView.findViewById(R.id.cb1p);
        cb1p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb1p.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[13] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[13] = 0;
                }
            }
        });
        cb2p = (CheckBox) rootView.findViewById(R.id.cb2p);
        cb2p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb2p.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[14] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[14] = 0;
                }
            }
        });
        cb3p = (CheckBox) rootView.findViewById(R.id.cb3p);
        cb3p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb3p.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[15] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[15] = 0;
                }
            }
        });
        cb4p = (CheckBox) rootView.findViewById(R.id.cb4p);
        cb4p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb4p.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[16] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[16] = 0;
                }
            }
        });
        cb5p = (CheckBox) rootView.findViewById(R.id.cb5p);
        cb5p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb5p.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[17] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[17] = 0;
                }
            }
        });
        cb6p = (CheckBox) rootView.findViewById(R.id.cb6p);
        cb6p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb6p.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[18] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[18] = 0;
                }
            }
        });
        cb7p = (CheckBox) rootView.findViewById(R.id.cb7p);
        cb7p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb7p.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[19] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[19] = 0;
                }
            }
        });
        cb8p = (CheckBox) rootView.findViewById(R.id.cb8p);
        cb8p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb8p.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[20] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[20] = 0;
                }
            }
        });
        cb9p = (CheckBox) rootView.findViewById(R.id.cb9p);
        cb9p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb9p.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[21] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[21] = 0;
                }
            }
        });
        cb10p = (CheckBox) rootView.findViewById(R.id.cb10p);
        cb10p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb10p.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[22] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[22] = 0;
                }
            }
        });
        // Slot 23 is the last one written, so the array needs at least 24 entries or this click
        // throws ArrayIndexOutOfBoundsException.
        cb11p = (CheckBox) rootView.findViewById(R.id.cb11p);
        cb11p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb11p.isChecked()) {
                    BlueSettings.macSch.BT_HourlySchedule[23] = 1;
                } else {
                    BlueSettings.macSch.BT_HourlySchedule[23] = 0;
                }
            }
        });

        // Keeps the soft keyboard hidden on this screen; the flag applies to the whole host
        // activity window, not just this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Must come after all 24 findViewById calls above, because getCurrentSettings dereferences
        // each static box and would throw NullPointerException on one still unbound.
        getCurrentSettings();

        return rootView;
    }

    //Get initial settings from MAC
    public static void getCurrentSettings() {
        //Populate custom advertising schedule
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[0]) > 0) {
            // The 0xFF mask reads the byte as unsigned, so a stored (byte) 0x80 counts as 128 and
            // ticks the box instead of reading as -128 and failing the > 0 test. The method only
            // calls setChecked(true), so a zero slot leaves its box in whatever state it already
            // has, and nothing is written back to the array.
            cb12a.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[1]) > 0) {
            cb1a.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[2]) > 0) {
            cb2a.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[3]) > 0) {
            cb3a.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[4]) > 0) {
            cb4a.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[5]) > 0) {
            cb5a.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[6]) > 0) {
            cb6a.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[7]) > 0) {
            cb7a.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[8]) > 0) {
            cb8a.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[9]) > 0) {
            cb9a.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[10]) > 0) {
            cb10a.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[11]) > 0) {
            cb11a.setChecked(true);
        }
        // Slot 12 drives cb12p, matching the noon mapping used by its click listener.
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[12]) > 0) {
            cb12p.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[13]) > 0) {
            cb1p.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[14]) > 0) {
            cb2p.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[15]) > 0) {
            cb3p.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[16]) > 0) {
            cb4p.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[17]) > 0) {
            cb5p.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[18]) > 0) {
            cb6p.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[19]) > 0) {
            cb7p.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[20]) > 0) {
            cb8p.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[21]) > 0) {
            cb9p.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[22]) > 0) {
            cb10p.setChecked(true);
        }
        if ((0xFF & BlueSettings.macSch.BT_HourlySchedule[23]) > 0) {
            // Slot 23 is the last slot read; reading it also needs the array to hold at least 24
            // entries.
            cb11p.setChecked(true);
        }

    }

    //Check or uncheck all hours in custom schedule
    private void selectAllHours(boolean val) {
        cb12a.setChecked(val);
        cb1a.setChecked(val);
        cb2a.setChecked(val);
        cb3a.setChecked(val);
        cb4a.setChecked(val);
        cb5a.setChecked(val);
        cb6a.setChecked(val);
        cb7a.setChecked(val);
        cb8a.setChecked(val);
        cb9a.setChecked(val);
        cb10a.setChecked(val);
        cb11a.setChecked(val);
        cb12p.setChecked(val);
        cb1p.setChecked(val);
        cb2p.setChecked(val);
        cb3p.setChecked(val);
        cb4p.setChecked(val);
        cb5p.setChecked(val);
        cb6p.setChecked(val);
        cb7p.setChecked(val);
        cb8p.setChecked(val);
        cb9p.setChecked(val);
        cb10p.setChecked(val);
        cb11p.setChecked(val);
        // Writes the same byte to every slot across the full array length, 1 for true and 0 for
        // false; the cast matches the byte element type that Arrays.fill needs here. Without this
        // line the boxes and the stored schedule would disagree after pressing All Hours.
        Arrays.fill(BlueSettings.macSch.BT_HourlySchedule, (byte) (val ? 1 : 0));

    }

    //Alert with OK button, finishes the activity when exit is 1
    private void alertExit(String msg, String title, final int exit){
        // The builder is tied to the hosting activity, so this needs the fragment to be attached
        // when called.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Only an exit value of 1 closes the whole host activity, taking this fragment
                // with it; any other value just dismisses the dialog.
                if(exit == 1){
                    getActivity().finish();
                }
            }
        });
        // setMessage returns the builder, so setTitle chains onto the same builder before
        // create().
        alertDialog.setMessage(msg).setTitle(title);
        AlertDialog alert = alertDialog.create();
        // show() returns at once; the OK handler above runs later, when the user presses it.
        alert.show();
    }

}
