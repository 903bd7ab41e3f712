/*
 * Shows a grid of 24 hour boxes and 7 day boxes that edit the dial-out schedule stored in
 * ModemSettings.lpModemOptions. onCreateView inflates the layout and stores each box and both
 * select-all buttons in static fields. It gives each box a click listener that writes 1 or 0 into
 * one slot of DOutHrSchedule (slots 0 to 23) or DOutDaySchedule (slots 0 to 6). It then calls
 * getCurrentSettings, which copies the stored schedule into the boxes and then enables or disables
 * the whole grid from the modem usage value. The schedule arrays are the shared state: the boxes
 * mirror them, and user taps and the two buttons write straight back into them.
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
import com.ixrelin.hicommapp.util.MacConnected;
import com.ixrelin.hicommapp.util.ModemSettings;

import java.util.Arrays;

public class ModemDialOutSch extends Fragment {
    /**
     * Root of the inflated layout. It is set in onCreateView and returned to the framework as this
     * fragment's view.
     */
    View rootView;
    ProgressDialog progress;
    Handler updateProgress = new Handler();

    /**
     * Public no-argument constructor. The Fragment framework needs one to re-create the fragment
     * from saved state, so it stays even though its body is empty.
     */
    public ModemDialOutSch() {
    }

    /**
     * These are static, so all instances share them, and the latest onCreateView call decides
     * which views they point to. The static methods below reach the grid only through these
     * fields. Hour boxes map to slots as follows: cb12a is slot 0, cb1a to cb11a are slots 1 to
     * 11, cb12p is slot 12, and cb1p to cb11p are slots 13 to 23.
     */
    static CheckBox cb1a, cb2a, cb3a, cb4a, cb5a, cb6a, cb7a, cb8a, cb9a, cb10a, cb11a, cb12a, cb12p, cb1p, cb2p,
            cb3p, cb4p, cb5p, cb6p, cb7p, cb8p, cb9p, cb10p, cb11p, cbMon, cbTues, cbWed, cbThurs,
            cbFri, cbSat, cbSun;
    /**
     * Select-all buttons. enableCb and disableCb switch them together with the boxes.
     */
    static Button btnAllHours, btnAllDays;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_dial_out_sch, container, false);

        // Every view must be found and stored before getCurrentSettings runs at the end, because
        // it reads these static fields directly.
        btnAllDays = (Button) rootView.findViewById(R.id.btnAllDays);
        // The anonymous listeners keep a reference to this fragment instance, because
        // selectAllDays and selectAllHours are instance methods rather than static ones.
        btnAllDays.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // It is called with true here, so it never clears the boxes.
                selectAllDays(true);
            }
        });

        btnAllHours = (Button) rootView.findViewById(R.id.btnAllHours);
        btnAllHours.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fills all hour slots with 1 and checks every hour box in one step, instead of
                // relying on 24 separate listeners.
                selectAllHours(true);
            }
        });

        // Each hour box is tied to one fixed slot. Its listener runs only on a user tap, reads the
        // box state after the tap has toggled it, and writes 1 when checked or 0 when not.
        cb12a = (CheckBox) rootView.findViewById(R.id.cb12a);
        cb12a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the static field rather than v. Both refer to the same box unless a later
                // onCreateView has reassigned the field.
                if (cb12a.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[0] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[0] = 0;
            }
        });

        // Same pattern as cb12a, one slot further: cb1a writes slot 1.
        cb1a = (CheckBox) rootView.findViewById(R.id.cb1a);
        cb1a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb1a.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[1] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[1] = 0;
            }
        });

        cb2a = (CheckBox) rootView.findViewById(R.id.cb2a);
        cb2a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb2a.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[2] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[2] = 0;
            }
        });

        cb3a = (CheckBox) rootView.findViewById(R.id.cb3a);
        cb3a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb3a.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[3] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[3] = 0;
            }
        });

        cb4a = (CheckBox) rootView.findViewById(R.id.cb4a);
        cb4a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb4a.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[4] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[4] = 0;
            }
        });

        cb5a = (CheckBox) rootView.findViewById(R.id.cb5a);
        cb5a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb5a.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[5] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[5] = 0;
            }
        });

        cb6a = (CheckBox) rootView.findViewById(R.id.cb6a);
        cb6a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb6a.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[6] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[6] = 0;
            }
        });

        cb7a = (CheckBox) rootView.findViewById(R.id.cb7a);
        cb7a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb7a.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[7] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[7] = 0;
            }
        });

        cb8a = (CheckBox) rootView.findViewById(R.id.cb8a);
        cb8a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb8a.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[8] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[8] = 0;
            }
        });

        cb9a = (CheckBox) rootView.findViewById(R.id.cb9a);
        cb9a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb9a.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[9] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[9] = 0;
            }
        });

        cb10a = (CheckBox) rootView.findViewById(R.id.cb10a);
        cb10a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb10a.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[10] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[10] = 0;
            }
        });

        cb11a = (CheckBox) rootView.findViewById(R.id.cb11a);
        cb11a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb11a.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[11] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[11] = 0;
            }
        });

        // Afternoon starts here: cb12p writes slot 12, and each later p-box writes its number plus
        // 12, so cb5p writes slot 17.
        cb12p = (CheckBox) rootView.findViewById(R.id.cb12p);
        cb12p.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb12p.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[12] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[12] = 0;
            }
        });

        cb1p = (CheckBox) rootView.findViewById(R.id.cb1p);
        cb1p.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb1p.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[13] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[13] = 0;
            }
        });

        cb2p = (CheckBox) rootView.findViewById(R.id.cb2p);
        cb2p.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb2p.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[14] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[14] = 0;
            }
        });

        cb3p = (CheckBox) rootView.findViewById(R.id.cb3p);
        cb3p.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb3p.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[15] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[15] = 0;
            }
        });

        cb4p = (CheckBox) rootView.findViewById(R.id.cb4p);
        cb4p.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb4p.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[16] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[16] = 0;
            }
        });

        cb5p = (CheckBox) rootView.findViewById(R.id.cb5p);
        cb5p.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb5p.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[17] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[17] = 0;
            }
        });

        cb6p = (CheckBox) rootView.findViewById(R.id.cb6p);
        cb6p.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb6p.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[18] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[18] = 0;
            }
        });

        cb7p = (CheckBox) rootView.findViewById(R.id.cb7p);
        cb7p.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb7p.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[19] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[19] = 0;
            }
        });

        cb8p = (CheckBox) rootView.findViewById(R.id.cb8p);
        cb8p.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb8p.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[20] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[20] = 0;
            }
        });

        cb9p = (CheckBox) rootView.findViewById(R.id.cb9p);
        cb9p.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb9p.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[21] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[21] = 0;
            }
        });

        cb10p = (CheckBox) rootView.findViewById(R.id.cb10p);
        cb10p.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb10p.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[22] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[22] = 0;
            }
        });

        // cb11p is the last hour box and writes the final hour slot, 23.
        cb11p = (CheckBox) rootView.findViewById(R.id.cb11p);
        cb11p.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb11p.isChecked())
                    ModemSettings.lpModemOptions.DOutHrSchedule[23] = 1;
                else
                    ModemSettings.lpModemOptions.DOutHrSchedule[23] = 0;
            }
        });

        // Day boxes write DOutDaySchedule instead, with Monday in slot 0 and then one slot per day
        // in week order.
        cbMon = (CheckBox) rootView.findViewById(R.id.cbMonday);
        cbMon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cbMon.isChecked())
                    ModemSettings.lpModemOptions.DOutDaySchedule[0] = 1;
                else
                    ModemSettings.lpModemOptions.DOutDaySchedule[0] = 0;
            }
        });

        cbTues = (CheckBox) rootView.findViewById(R.id.cbTuesday);
        cbTues.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cbTues.isChecked())
                    ModemSettings.lpModemOptions.DOutDaySchedule[1] = 1;
                else
                    ModemSettings.lpModemOptions.DOutDaySchedule[1] = 0;
            }
        });

        cbWed = (CheckBox) rootView.findViewById(R.id.cbWednesday);
        cbWed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cbWed.isChecked())
                    ModemSettings.lpModemOptions.DOutDaySchedule[2] = 1;
                else
                    ModemSettings.lpModemOptions.DOutDaySchedule[2] = 0;
            }
        });

        cbThurs = (CheckBox) rootView.findViewById(R.id.cbThursday);
        cbThurs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cbThurs.isChecked())
                    ModemSettings.lpModemOptions.DOutDaySchedule[3] = 1;
                else
                    ModemSettings.lpModemOptions.DOutDaySchedule[3] = 0;
            }
        });

        cbFri = (CheckBox) rootView.findViewById(R.id.cbFriday);
        cbFri.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cbFri.isChecked())
                    ModemSettings.lpModemOptions.DOutDaySchedule[4] = 1;
                else
                    ModemSettings.lpModemOptions.DOutDaySchedule[4] = 0;
            }
        });

        cbSat = (CheckBox) rootView.findViewById(R.id.cbSaturday);
        cbSat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cbSat.isChecked())
                    ModemSettings.lpModemOptions.DOutDaySchedule[5] = 1;
                else
                    ModemSettings.lpModemOptions.DOutDaySchedule[5] = 0;
            }
        });

        // Sunday writes slot 6, the last day slot.
        cbSun = (CheckBox) rootView.findViewById(R.id.cbSunday);
        cbSun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cbSun.isChecked())
                    ModemSettings.lpModemOptions.DOutDaySchedule[6] = 1;
                else
                    ModemSettings.lpModemOptions.DOutDaySchedule[6] = 0;
            }
        });

        // Keeps the on-screen keyboard hidden whenever this window takes focus, since the screen
        // holds only boxes and buttons.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Runs after every listener is attached. Loading uses setChecked, which does not fire
        // click listeners, so filling the grid writes nothing back to the schedule.
        getCurrentSettings();

        return rootView;
    }// onCreateView

    /**
     * Refreshes the grid from the stored schedule, then sets whether it can be edited. It is
     * public and static so other code can call it after changing ModemSettings. It works only
     * through the static view fields, so it must run after onCreateView has assigned them. Before
     * that, the first setChecked call throws a NullPointerException.
     */
    static public void getCurrentSettings() {
        updateCb();

        // The enable check runs after updateCb, so a disabled grid still shows the stored schedule
        // and simply ignores taps.
        if (checkEnabled()) {
            enableCb();
        } else {
            disableCb();
        }
    }

    /**
     * Decides from ModemSettings.lpModemOptions.usage whether the schedule may be edited. Every
     * branch assigns enabled, so the initial true never reaches the return. Only usage 1 can yield
     * true. For example, usage 1 with isGPRSIntSchedule 2 returns true only when
     * MacConnected.hasExtendedConfig is set, and usage 1 with isGPRSIntSchedule 3 returns false.
     */
    private static boolean checkEnabled() {
        boolean enabled = true;
        switch (ModemSettings.lpModemOptions.usage) {

            // Usage values 2 and 5 lock the grid, and so does any value not listed, through the
            // default branch.
            case 2:
                enabled = false;
                break;
            case 5:
                enabled = false;
                break;
            case 1:
                // Within usage 1, isGPRSIntSchedule 0 unlocks, 1 locks, 2 defers to
                // MacConnected.hasExtendedConfig, and any other value locks.
                if (ModemSettings.lpModemOptions.isGPRSIntSchedule == 0)
                    enabled = true;
                else if (ModemSettings.lpModemOptions.isGPRSIntSchedule == 1)
                    enabled = false;
                else if (ModemSettings.lpModemOptions.isGPRSIntSchedule == 2)
                    enabled = (MacConnected.hasExtendedConfig) ? true : false;
                else
                    enabled = false;
                break;
            default:
                enabled = false;
                break;

        }//case
        return enabled;
    }

    /**
     * Copies both schedule arrays into the boxes. Each test masks the slot with 0xFF and checks
     * for a positive result, so any value with a nonzero low byte counts as set. For example, a
     * byte holding -1 becomes 255 and checks its box, where a plain greater-than-zero test would
     * not. A slot whose low byte is zero leaves its box as it is, so a box checked earlier stays
     * checked.
     */
    private static void updateCb() {


        // Slot 0 is midnight and maps to cb12a. Slots 1 to 11 follow with cb1a to cb11a.
        if ((ModemSettings.lpModemOptions.DOutHrSchedule[0] & 0xFF) > 0)
            cb12a.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[1] & 0xFF) > 0)
            cb1a.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[2] & 0xFF) > 0)
            cb2a.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[3] & 0xFF) > 0)
            cb3a.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[4] & 0xFF) > 0)
            cb4a.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[5] & 0xFF) > 0)
            cb5a.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[6] & 0xFF) > 0)
            cb6a.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[7] & 0xFF) > 0)
            cb7a.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[8] & 0xFF) > 0)
            cb8a.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[9] & 0xFF) > 0)
            cb9a.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[10] & 0xFF) > 0)
            cb10a.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[11] & 0xFF) > 0)
            cb11a.setChecked(true);

        // Slot 12 maps to cb12p. From slot 13 on, the slot equals the p-box number plus 12, so
        // slot 15 checks cb3p.
        if ((ModemSettings.lpModemOptions.DOutHrSchedule[12] & 0xFF) > 0)
            cb12p.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[13] & 0xFF) > 0)
            cb1p.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[14] & 0xFF) > 0)
            cb2p.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[15] & 0xFF) > 0)
            cb3p.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[16] & 0xFF) > 0)
            cb4p.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[17] & 0xFF) > 0)
            cb5p.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[18] & 0xFF) > 0)
            cb6p.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[19] & 0xFF) > 0)
            cb7p.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[20] & 0xFF) > 0)
            cb8p.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[21] & 0xFF) > 0)
            cb9p.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[22] & 0xFF) > 0)
            cb10p.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutHrSchedule[23] & 0xFF) > 0)
            cb11p.setChecked(true);

        //Days
        //========
        if ((ModemSettings.lpModemOptions.DOutDaySchedule[0] & 0xFF) > 0)
            cbMon.setChecked(true);

        // Day slots run in week order from Monday in slot 0, so slot 1 is Tuesday and slot 6 is
        // Sunday.
        if ((ModemSettings.lpModemOptions.DOutDaySchedule[1] & 0xFF) > 0)
            cbTues.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutDaySchedule[2] & 0xFF) > 0)
            cbWed.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutDaySchedule[3] & 0xFF) > 0)
            cbThurs.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutDaySchedule[4] & 0xFF) > 0)
            cbFri.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutDaySchedule[5] & 0xFF) > 0)
            cbSat.setChecked(true);

        if ((ModemSettings.lpModemOptions.DOutDaySchedule[6] & 0xFF) > 0)
            cbSun.setChecked(true);

    }


    /**
     * Sets all seven day boxes and DOutDaySchedule to the same state; setChecked runs no click
     * listener, so the schedule is set here.
     */
    private void selectAllDays(boolean select) {
        cbMon.setChecked(select);
        cbTues.setChecked(select);
        cbWed.setChecked(select);
        cbThurs.setChecked(select);
        cbFri.setChecked(select);
        cbSat.setChecked(select);
        cbSun.setChecked(select);
        // Runs after the boxes are set, so boxes and array end in the same state. True stores 1
        // and false stores 0, the same values the per-box listeners write.
        Arrays.fill(ModemSettings.lpModemOptions.DOutDaySchedule, (byte) (select ? 1 : 0));
    }


    /**
     * Sets all 24 hour boxes, midnight through 11 pm, and DOutHrSchedule to the same state.
     */
    private void selectAllHours(boolean select) {
        // The calls follow slot order, cb12a for slot 0 through cb11p for slot 23. That order does
        // not affect the stored values, which come only from the fill at the end.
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
        // None of the setChecked calls above reach the per-box listeners, so this fill is the only
        // update to DOutHrSchedule in this method.
        Arrays.fill(ModemSettings.lpModemOptions.DOutHrSchedule, (byte) (select ? 1 : 0));
    }


    /**
     * Makes every hour box, every day box and both select-all buttons tappable. getCurrentSettings
     * calls it when checkEnabled returns true.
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
        // The buttons follow the same switch as the boxes, because they also write the schedule
        // arrays.
        btnAllHours.setEnabled(true);
        btnAllDays.setEnabled(true);
    }


    /**
     * Counterpart of enableCb. A disabled box takes no tap, so its click listener cannot run, and
     * the schedule arrays keep the values shown.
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
        // Both buttons go off too, so neither fill method can change the schedule while the grid
        // is locked.
        btnAllHours.setEnabled(false);
        btnAllDays.setEnabled(false);
    }

    /**
     * Shows a modal alert with the given title, the given message and a single OK button. The exit
     * argument decides what OK does besides closing.
     */
    private void alertExit(String message, String title, final int exit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The OK listener captures exit, which is why the parameter is declared final.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Only exit value 1 also finishes the host activity. getActivity is read when OK
                // is pressed, right after the dialog is dismissed.
                if (exit == 1)
                    getActivity().finish();
            }
        });

        // setMessage returns the builder, so setTitle chains onto the same call before the dialog
        // is created and shown.
        builder.setMessage(message).setTitle(title);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}//class
