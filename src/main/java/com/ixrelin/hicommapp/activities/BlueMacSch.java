/*
 * Shows a weekly schedule editor as an Android support fragment in which twenty-four hour
 * checkboxes and seven day checkboxes each mirror one entry of
 * BlueSettings.macSch.MAC_HourlySchedule or MAC_DailySchedule. onCreateView inflates the layout,
 * finds each box, gives it a click listener that writes 1 or 0 into its slot, and then calls
 * getCurrentSettings to check the boxes whose stored entries are set. The two buttons fill a whole
 * array at once through selectAllDays and selectAllHours, which update both the boxes and the
 * array. Every view sits in a static field, so the static helpers work only after onCreateView has
 * assigned them, and each later inflate replaces them.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * Keeps no schedule state of its own. BlueSettings.macSch is the one store that the listeners
 * write and getCurrentSettings reads, so any other code reading macSch sees each click as soon as
 * it is handled.
 */
public class BlueMacSch extends Fragment {

    /**
     * Static, so these fields are shared by every instance of this fragment and outlive any one
     * view. Each call to onCreateView overwrites them with the views of the newest layout, and the
     * static helpers always act on those.
     */
    static Button btnAllDays, btnAllHours;
    /**
     * Hour boxes map to MAC_HourlySchedule by position: cb12a is index 0, cb1a to cb11a are 1 to
     * 11, cb12p is 12, and cb1p to cb11p on the next line are 13 to 23.
     */
    static CheckBox cb12a, cb1a, cb2a, cb3a, cb4a, cb5a, cb6a, cb7a, cb8a, cb9a, cb10a, cb11a, cb12p;
    static CheckBox cb1p, cb2p, cb3p, cb4p, cb5p, cb6p, cb7p, cb8p, cb9p, cb10p, cb11p;
    /**
     * Day boxes map to MAC_DailySchedule indices 0 (cbMon) through 6 (cbSun), in the order
     * declared here.
     */
    static CheckBox cbMon, cbTues, cbWed, cbThurs, cbFri, cbSat, cbSun;

    /**
     * The inflated layout, used to look up every box and returned to the framework as this
     * fragment's view.
     */
    View rootView;
    ProgressDialog progress;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    Handler updateProgress = new Handler();

    /**
     * Each box must be looked up before its listener is set, and all of them must be assigned
     * before getCurrentSettings runs at the end, because that method dereferences the static
     * boxes.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false leaves the view unattached, because the fragment framework adds the
        // returned view to container itself.
        rootView = inflater.inflate(R.layout.fragment_dial_in_sch, container, false);

        // Both button handlers pass only true, so these buttons can select every day or every hour
        // but never clear them.
        btnAllDays = (Button) rootView.findViewById(R.id.btnAllDays);
        btnAllDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllDays(true);
            }
        });
        btnAllHours = (Button) rootView.findViewById(R.id.btnAllHours);
        btnAllHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllHours(true);
            }
        });
        cb12a = (CheckBox) rootView.findViewById(R.id.cb12a);
        // A click listener runs after the box has toggled, so isChecked gives the new state.
        // Checked writes 1 into slot 0 and unchecked writes 0. Every listener below repeats this
        // pattern, changing only the box and the index.
        cb12a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb12a.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[0] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[0] = 0;
                }
            }
        });
        // Index 1. The morning boxes continue in order up to cb11a at index 11.
        cb1a = (CheckBox) rootView.findViewById(R.id.cb1a);
        cb1a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb1a.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[1] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[1] = 0;
                }
            }
        });
        cb2a = (CheckBox) rootView.findViewById(R.id.cb2a);
        cb2a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb2a.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[2] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[2] = 0;
                }
            }
        });
        cb3a = (CheckBox) rootView.findViewById(R.id.cb3a);
        cb3a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb3a.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[3] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[3] = 0;
                }
            }
        });
        cb4a = (CheckBox) rootView.findViewById(R.id.cb4a);
        cb4a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb4a.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[4] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[4] = 0;
                }
            }
        });
        cb5a = (CheckBox) rootView.findViewById(R.id.cb5a);
        cb5a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb5a.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[5] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[5] = 0;
                }
            }
        });
        cb6a = (CheckBox) rootView.findViewById(R.id.cb6a);
        cb6a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb6a.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[6] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[6] = 0;
                }
            }
        });
        cb7a = (CheckBox) rootView.findViewById(R.id.cb7a);
        cb7a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb7a.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[7] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[7] = 0;
                }
            }
        });
        cb8a = (CheckBox) rootView.findViewById(R.id.cb8a);
        cb8a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb8a.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[8] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[8] = 0;
                }
            }
        });
        cb9a = (CheckBox) rootView.findViewById(R.id.cb9a);
        cb9a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb9a.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[9] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[9] = 0;
                }
            }
        });
        cb10a = (CheckBox) rootView.findViewById(R.id.cb10a);
        cb10a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb10a.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[10] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[10] = 0;
                }
            }
        });
        cb11a = (CheckBox) rootView.findViewById(R.id.cb11a);
        cb11a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb11a.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[11] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[11] = 0;
                }
            }
        });
        // cb12p takes index 12, straight after cb11a at 11. cb12a sits at index 0, not here.
        cb12p = (CheckBox) rootView.findViewById(R.id.cb12p);
        cb12p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb12p.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[12] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[12] = 0;
                }
            }
        });
        // The p boxes continue from 13, so cb1p is 13 and each later box is its number plus 12.
        // For example, cb7p maps to 7 + 12 = 19.
        cb1p = (CheckBox) rootView.findViewById(R.id.cb1p);
        cb1p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb1p.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[13] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[13] = 0;
                }
            }
        });
        cb2p = (CheckBox) rootView.findViewById(R.id.cb2p);
        cb2p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb2p.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[14] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[14] = 0;
                }
            }
        });
        cb3p = (CheckBox) rootView.findViewById(R.id.cb3p);
        cb3p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb3p.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[15] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[15] = 0;
                }
            }
        });
        cb4p = (CheckBox) rootView.findViewById(R.id.cb4p);
        cb4p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb4p.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[16] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[16] = 0;
                }
            }
        });
        cb5p = (CheckBox) rootView.findViewById(R.id.cb5p);
        cb5p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb5p.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[17] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[17] = 0;
                }
            }
        });
        cb6p = (CheckBox) rootView.findViewById(R.id.cb6p);
        cb6p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb6p.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[18] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[18] = 0;
                }
            }
        });
        cb7p = (CheckBox) rootView.findViewById(R.id.cb7p);
        cb7p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb7p.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[19] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[19] = 0;
                }
            }
        });
        cb8p = (CheckBox) rootView.findViewById(R.id.cb8p);
        cb8p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb8p.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[20] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[20] = 0;
                }
            }
        });
        cb9p = (CheckBox) rootView.findViewById(R.id.cb9p);
        cb9p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb9p.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[21] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[21] = 0;
                }
            }
        });
        cb10p = (CheckBox) rootView.findViewById(R.id.cb10p);
        cb10p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb10p.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[22] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[22] = 0;
                }
            }
        });
        // Last hour slot, index 23. The hourly array is therefore indexed 0 through 23 by these
        // twenty-four listeners.
        cb11p = (CheckBox) rootView.findViewById(R.id.cb11p);
        cb11p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb11p.isChecked()) {
                    BlueSettings.macSch.MAC_HourlySchedule[23] = 1;
                } else {
                    BlueSettings.macSch.MAC_HourlySchedule[23] = 0;
                }
            }
        });
        // The day listeners use the same pattern but write MAC_DailySchedule, with Monday at index
        // 0.
        cbMon = (CheckBox) rootView.findViewById(R.id.cbMonday);
        cbMon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbMon.isChecked()) {
                    BlueSettings.macSch.MAC_DailySchedule[0] = 1;
                } else {
                    BlueSettings.macSch.MAC_DailySchedule[0] = 0;
                }
            }
        });
        cbTues = (CheckBox) rootView.findViewById(R.id.cbTuesday);
        cbTues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbTues.isChecked()) {
                    BlueSettings.macSch.MAC_DailySchedule[1] = 1;
                } else {
                    BlueSettings.macSch.MAC_DailySchedule[1] = 0;
                }
            }
        });
        cbWed = (CheckBox) rootView.findViewById(R.id.cbWednesday);
        cbWed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbWed.isChecked()) {
                    BlueSettings.macSch.MAC_DailySchedule[2] = 1;
                } else {
                    BlueSettings.macSch.MAC_DailySchedule[2] = 0;
                }
            }
        });
        cbThurs = (CheckBox) rootView.findViewById(R.id.cbThursday);
        cbThurs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbThurs.isChecked()) {
                    BlueSettings.macSch.MAC_DailySchedule[3] = 1;
                } else {
                    BlueSettings.macSch.MAC_DailySchedule[3] = 0;
                }
            }
        });
        cbFri = (CheckBox) rootView.findViewById(R.id.cbFriday);
        cbFri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbFri.isChecked()) {
                    BlueSettings.macSch.MAC_DailySchedule[4] = 1;
                } else {
                    BlueSettings.macSch.MAC_DailySchedule[4] = 0;
                }
            }
        });
        cbSat = (CheckBox) rootView.findViewById(R.id.cbSaturday);
        cbSat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbSat.isChecked()) {
                    BlueSettings.macSch.MAC_DailySchedule[5] = 1;
                } else {
                    BlueSettings.macSch.MAC_DailySchedule[5] = 0;
                }
            }
        });
        // Sunday is index 6, the last daily slot.
        cbSun = (CheckBox) rootView.findViewById(R.id.cbSunday);
        cbSun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbSun.isChecked()) {
                    BlueSettings.macSch.MAC_DailySchedule[6] = 1;
                } else {
                    BlueSettings.macSch.MAC_DailySchedule[6] = 0;
                }
            }
        });
        // Applies to the host activity's whole window, not only this fragment, and keeps the soft
        // keyboard hidden while the window is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Runs last, after every static box is assigned. Calling it earlier would dereference a
        // null box for any entry that is set.
        getCurrentSettings();
        return rootView;
    }

    /**
     * Copies stored entries into the boxes in one direction only. A non-zero entry checks its box,
     * and a zero entry leaves the box in whatever state it already has rather than unchecking it.
     * Checking a box here writes nothing back to the arrays. It is public and static, but before
     * onCreateView the boxes are null, so any non-zero entry would then raise a
     * NullPointerException.
     */
    public static void getCurrentSettings() {

        // Masking with 0xFF reads the entry as a value from 0 to 255 before the test. For example,
        // a stored -1 becomes 255 and checks the box, while 0 stays 0 and leaves the box alone.
        if ((BlueSettings.macSch.MAC_HourlySchedule[0] & 0xFF) > 0)
            cb12a.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[1] & 0xFF) > 0)
            cb1a.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[2] & 0xFF) > 0)
            cb2a.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[3] & 0xFF) > 0)
            cb3a.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[4] & 0xFF) > 0)
            cb4a.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[5] & 0xFF) > 0)
            cb5a.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[6] & 0xFF) > 0)
            cb6a.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[7] & 0xFF) > 0)
            cb7a.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[8] & 0xFF) > 0)
            cb8a.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[9] & 0xFF) > 0)
            cb9a.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[10] & 0xFF) > 0)
            cb10a.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[11] & 0xFF) > 0)
            cb11a.setChecked(true);
        // Index 12 belongs to cb12p, matching the listener in onCreateView.
        if ((BlueSettings.macSch.MAC_HourlySchedule[12] & 0xFF) > 0)
            cb12p.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[13] & 0xFF) > 0)
            cb1p.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[14] & 0xFF) > 0)
            cb2p.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[15] & 0xFF) > 0)
            cb3p.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[16] & 0xFF) > 0)
            cb4p.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[17] & 0xFF) > 0)
            cb5p.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[18] & 0xFF) > 0)
            cb6p.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[19] & 0xFF) > 0)
            cb7p.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[20] & 0xFF) > 0)
            cb8p.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[21] & 0xFF) > 0)
            cb9p.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[22] & 0xFF) > 0)
            cb10p.setChecked(true);
        if ((BlueSettings.macSch.MAC_HourlySchedule[23] & 0xFF) > 0)
            cb11p.setChecked(true);
        // Daily entries follow, from Monday at index 0 to Sunday at index 6, in the same order as
        // their listeners.
        if ((BlueSettings.macSch.MAC_DailySchedule[0] & 0xFF) > 0)
            cbMon.setChecked(true);
        if ((BlueSettings.macSch.MAC_DailySchedule[1] & 0xFF) > 0)
            cbTues.setChecked(true);
        if ((BlueSettings.macSch.MAC_DailySchedule[2] & 0xFF) > 0)
            cbWed.setChecked(true);
        if ((BlueSettings.macSch.MAC_DailySchedule[3] & 0xFF) > 0)
            cbThurs.setChecked(true);
        if ((BlueSettings.macSch.MAC_DailySchedule[4] & 0xFF) > 0)
            cbFri.setChecked(true);
        if ((BlueSettings.macSch.MAC_DailySchedule[5] & 0xFF) > 0)
            cbSat.setChecked(true);
        if ((BlueSettings.macSch.MAC_DailySchedule[6] & 0xFF) > 0)
            cbSun.setChecked(true);
    }

    /**
     * The all-days button calls this with true. With false it would uncheck the seven boxes and
     * write 0 to every daily entry.
     */
    private void selectAllDays(boolean select) {
        // setChecked does not fire a View.OnClickListener, so MAC_DailySchedule is set here too.
        cbMon.setChecked(select);
        cbTues.setChecked(select);
        cbWed.setChecked(select);
        cbThurs.setChecked(select);
        cbFri.setChecked(select);
        cbSat.setChecked(select);
        cbSun.setChecked(select);
        // Fills all seven entries in one pass. With select true each becomes 1, the same values
        // that seven clicks into the checked state would have written one by one.
        Arrays.fill(BlueSettings.macSch.MAC_DailySchedule, (byte) (select ? 1 : 0));
    }

    /**
     * Works like selectAllDays over the twenty-four hour boxes. The all-hours button passes true,
     * so every hour box ends checked and every hourly entry ends at 1.
     */
    private void selectAllHours(boolean select) {
        // As in selectAllDays, MAC_HourlySchedule is set here too. The order of calls follows the
        // array order from index 0 to 23.
        cb12a.setChecked(select);
        cb1a.setChecked(select);
        cb2a.setChecked(select);
        cb3a.setChecked(select);
        cb4a.setChecked(select);
        cb5a.setChecked(select);
        cb6a.setChecked(select);
        cb7a.setChecked(select);
        cb8a.setChecked(select);
        cb9a.setChecked(select);
        cb10a.setChecked(select);
        cb11a.setChecked(select);
        cb12p.setChecked(select);
        cb1p.setChecked(select);
        cb2p.setChecked(select);
        cb3p.setChecked(select);
        cb4p.setChecked(select);
        cb5p.setChecked(select);
        cb6p.setChecked(select);
        cb7p.setChecked(select);
        cb8p.setChecked(select);
        cb9p.setChecked(select);
        cb10p.setChecked(select);
        cb11p.setChecked(select);
        // With select true all twenty-four entries become 1, so a later getCurrentSettings checks
        // every hour box.
        Arrays.fill(BlueSettings.macSch.MAC_HourlySchedule, (byte) (select ? 1 : 0));
    }

    /**
     * Turns on all thirty-one schedule boxes and both buttons. Being static, it acts on whichever
     * views the latest onCreateView stored, so those must already be assigned.
     */
    private static void enableCb() {
        cb12a.setEnabled(true);
        cb1a.setEnabled(true);
        cb2a.setEnabled(true);
        cb3a.setEnabled(true);
        cb4a.setEnabled(true);
        cb5a.setEnabled(true);
        cb6a.setEnabled(true);
        cb7a.setEnabled(true);
        cb8a.setEnabled(true);
        cb9a.setEnabled(true);
        cb10a.setEnabled(true);
        cb11a.setEnabled(true);
        cb12p.setEnabled(true);
        cb1p.setEnabled(true);
        cb2p.setEnabled(true);
        cb3p.setEnabled(true);
        cb4p.setEnabled(true);
        cb5p.setEnabled(true);
        cb6p.setEnabled(true);
        cb7p.setEnabled(true);
        cb8p.setEnabled(true);
        cb9p.setEnabled(true);
        cb10p.setEnabled(true);
        cb11p.setEnabled(true);
        cbMon.setEnabled(true);
        cbTues.setEnabled(true);
        cbWed.setEnabled(true);
        cbThurs.setEnabled(true);
        cbFri.setEnabled(true);
        cbSat.setEnabled(true);
        cbSun.setEnabled(true);
        btnAllHours.setEnabled(true);
        btnAllDays.setEnabled(true);

    }

    /**
     * Reverses enableCb for the same thirty-three views. A disabled view does not deliver clicks,
     * so while these are off no listener here can change the schedule arrays.
     */
    private static void disableCb() {
        cb12a.setEnabled(false);
        cb1a.setEnabled(false);
        cb2a.setEnabled(false);
        cb3a.setEnabled(false);
        cb4a.setEnabled(false);
        cb5a.setEnabled(false);
        cb6a.setEnabled(false);
        cb7a.setEnabled(false);
        cb8a.setEnabled(false);
        cb9a.setEnabled(false);
        cb10a.setEnabled(false);
        cb11a.setEnabled(false);
        cb12p.setEnabled(false);
        cb1p.setEnabled(false);
        cb2p.setEnabled(false);
        cb3p.setEnabled(false);
        cb4p.setEnabled(false);
        cb5p.setEnabled(false);
        cb6p.setEnabled(false);
        cb7p.setEnabled(false);
        cb8p.setEnabled(false);
        cb9p.setEnabled(false);
        cb10p.setEnabled(false);
        cb11p.setEnabled(false);
        cbMon.setEnabled(false);
        cbTues.setEnabled(false);
        cbWed.setEnabled(false);
        cbThurs.setEnabled(false);
        cbFri.setEnabled(false);
        cbSat.setEnabled(false);
        cbSun.setEnabled(false);
        btnAllHours.setEnabled(false);
        btnAllDays.setEnabled(false);
    }

    /**
     * Shows a dialog with the given message and title and one OK button. The exit value decides
     * what OK does once the dialog is dismissed.
     */
    private void alertExit(String text, String title, final int exit) {
        // The dialog is built on getActivity(), so this must be called while the fragment is
        // attached to an activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Only an exit value of 1 finishes the host activity. Any other value just closes
                // the dialog and leaves the screen open.
                if (exit == 1) {
                    getActivity().finish();
                }
            }
        });

        builder.setMessage(text)
                .setTitle(title);

        // The builder only describes the dialog. create builds the dialog and show puts it on
        // screen.
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
