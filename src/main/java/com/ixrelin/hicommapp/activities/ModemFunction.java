/*
 * Edits how the modem is used. A radio group maps each choice to lpModemOptions.usage and
 * isGPRSIntSchedule, checkboxes write the Ethernet and FTP enable flags, and a text field writes
 * gprsOptions.transmitInterval. onCreateView stores the views in static fields, attaches listeners
 * and calls getCurrentSettings. That method shows or hides options by the connected unit's type
 * and capabilities and selects the radio button matching the stored usage. There is no loading
 * guard here, so listeners also run while stored values are shown, writing back what they read.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.MacConnected;
import com.ixrelin.hicommapp.util.ModemSettings;
import com.ixrelin.hicommapp.util.UnitConnected;

public class ModemFunction extends Fragment
{
    View rootView;
    Button btnUpdate;
    ProgressDialog progress;
    /**
     * Static so the static getCurrentSettings can update them; they point at the most recently
     * created view.
     */
    static RadioButton rbDisabled, rbSch, rbInt, rbDialIn, rbStandard, rbIntSch;
    static CheckBox cbEthernet, cbModem, cbFTP;
    static TextView tvInterval;
    static EditText etInterval;
    Handler updateProgress = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_modem_functionality, container, false);
        rbDisabled = (RadioButton)rootView.findViewById(R.id.rbDisabled);
        rbDialIn = (RadioButton)rootView.findViewById(R.id.rbDialIn);
        rbSch = (RadioButton)rootView.findViewById(R.id.rbSch);
        rbInt = (RadioButton)rootView.findViewById(R.id.rbInt);
        rbIntSch = (RadioButton)rootView.findViewById(R.id.rbIntSch);
        rbStandard = (RadioButton)rootView.findViewById(R.id.rbStandard);
        cbEthernet = (CheckBox)rootView.findViewById(R.id.cbEthernet);
        cbEthernet.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                // Stores 1 or 0; getCurrentSettings ticks the box only for 1.
                if(cbEthernet.isChecked()) ModemSettings.ethernetConfig.isEthernetEnabled = 1;
                else ModemSettings.ethernetConfig.isEthernetEnabled = 0;
            }
        });
        // The modem box has no listener: its tick state is set only by getCurrentSettings and is
        // not written back to ModemSettings.
        cbModem = (CheckBox)rootView.findViewById(R.id.cbModem);
        cbFTP = (CheckBox)rootView.findViewById(R.id.cbFTP);
        cbFTP.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                if(cbFTP.isChecked()) ModemSettings.ftpServerOptions.enabled = 1;
                else ModemSettings.ftpServerOptions.enabled = 0;
            }
        });
        tvInterval = (TextView)rootView.findViewById(R.id.tvInterval);
        etInterval = (EditText)rootView.findViewById(R.id.etInterval);
        etInterval.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try
                {
                    // Parses the whole field and narrows it to short, so out-of-range values wrap:
                    // 40000 becomes 40000 - 65536 = -25536. Empty or non-numeric text throws, is
                    // caught, and leaves the previous interval stored.
                    ModemSettings.gprsOptions.transmitInterval = (short)Integer.parseInt(etInterval.getText().toString());
                }
                catch(Exception ex)
                {

                }
            }
        });
        RadioGroup onOff = (RadioGroup)rootView.findViewById(R.id.radioGroup1);
        onOff.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            // Tests each button rather than checkedId. Disabled gives usage 0x00, schedule gives
            // 0x01/0x00, interval gives 0x01/0x01, interval per schedule gives 0x01/0x02, dial-in
            // gives 0x02 and standard gives 0x05. Disabled and dial-in leave isGPRSIntSchedule
            // unchanged.
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // The interval field is only meaningful for the two interval-based modes, so it is
                // hidden for all others.
                if(rbInt.isChecked() || rbIntSch.isChecked())
                {
                    etInterval.setVisibility(View.VISIBLE);
                    tvInterval.setVisibility(View.VISIBLE);
                }
                else
                {
                    etInterval.setVisibility(View.INVISIBLE);
                    tvInterval.setVisibility(View.INVISIBLE);
                }
                // If no button is checked, usage is left as it was.
                if(rbDisabled.isChecked()) ModemSettings.lpModemOptions.usage = 0x00;
                else if(rbSch.isChecked())
                {
                    ModemSettings.lpModemOptions.usage = 0x01;
                    ModemSettings.lpModemOptions.isGPRSIntSchedule = 0x00;
                }
                else if(rbInt.isChecked())
                {
                    ModemSettings.lpModemOptions.usage = 0x01;
                    ModemSettings.lpModemOptions.isGPRSIntSchedule = 0x01;
                }
                else if(rbIntSch.isChecked())
                {
                    ModemSettings.lpModemOptions.usage = 0x01;
                    ModemSettings.lpModemOptions.isGPRSIntSchedule = 0x02;
                }
                else if(rbDialIn.isChecked()) ModemSettings.lpModemOptions.usage = 0x02;
                else if(rbStandard.isChecked()) ModemSettings.lpModemOptions.usage = 0x05;
            }
        });
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getCurrentSettings();
        return rootView;
    }
    public static void getCurrentSettings()
    {
        // GONE removes the interval-per-schedule option from the layout entirely when the unit
        // lacks extended configuration.
        if(MacConnected.hasExtendedConfig)
        {
            rbIntSch.setEnabled(true);
            rbIntSch.setVisibility(View.VISIBLE);
        }
        else
        {
            rbIntSch.setEnabled(false);
            rbIntSch.setVisibility(View.GONE);
        }
        if(UnitConnected.SystemType == Constants.HITRACAQM)
        {
            rbStandard.setEnabled(true);
            rbStandard.setVisibility(View.VISIBLE);
        }
        else
        {
            rbStandard.setEnabled(false);
            rbStandard.setVisibility(View.GONE);
        }
        // This setText fires the interval watcher, which parses the same number back into
        // transmitInterval.
        etInterval.setText(String.valueOf(ModemSettings.gprsOptions.transmitInterval));
        boolean boolEthernet = false;
        // For commsType 0x02 the labels name Ethernet as well as GPRS or GSM, and the Ethernet box
        // is shown; otherwise both the Ethernet and modem boxes are hidden.
        if(ModemSettings.lpModemOptions.commsType == 0x02) boolEthernet = true;
        if(boolEthernet)
        {
            cbEthernet.setVisibility(View.VISIBLE);
            rbDialIn.setText("Enable GSM/Ethernet dial-in connection");
            rbSch.setText("Enable GPRS/Ethernet upload scheulde");
            rbInt.setText("Enable GPRS/Ethernet upload interval");
            rbIntSch.setText("Enable GPRS/Ethernet upload interval per schedule");
            cbModem.setText("Modem Enabled");
            // When Ethernet is enabled the modem box is cleared here; the check at the end of this
            // method only ever ticks it when Ethernet is off.
            if(ModemSettings.ethernetConfig.isEthernetEnabled == 1)
            {
                cbEthernet.setChecked(true);
                cbModem.setChecked(false);
            }
            else
            {
                cbEthernet.setChecked(false);
            }
        }
        else
        {
            cbEthernet.setVisibility(View.GONE);
            cbModem.setVisibility(View.GONE);
        }
        // FTP is hidden by default and shown only on HITRACCMU_V3 with bit 0 of spare3 set; for
        // example spare3 0x03 shows it and 0x02 keeps it hidden.
        cbFTP.setEnabled(false);
        cbFTP.setVisibility(View.GONE);
        boolean boolFtp = false;
        if(UnitConnected.SystemType == Constants.HITRACCMU_V3 && (ModemSettings.lpModemOptions.spare3 & 0x01) == 0x01) boolFtp = true;
        if(boolFtp)
        {
            cbFTP.setEnabled(true);
            cbFTP.setVisibility(View.VISIBLE);
            if(ModemSettings.ftpServerOptions.enabled == 1) cbFTP.setChecked(true);
            else cbFTP.setChecked(false);
        }
        // Any usage other than 0x01, 0x02 or 0x05 selects Disabled. Because the group listener
        // runs on these setChecked calls, an unrecognised usage value is then stored as 0x00.
        switch(ModemSettings.lpModemOptions.usage)
        {
            default:
                rbDisabled.setChecked(true);
                rbSch.setChecked(false);
                rbInt.setChecked(false);
                rbDialIn.setChecked(false);
                rbStandard.setChecked(false);
                tvInterval.setVisibility(View.INVISIBLE);
                etInterval.setVisibility(View.INVISIBLE);
            break;
            case 0x01:
                // Inside usage 0x01, the sub-mode picks the button; a sub-mode value outside 0 to
                // 2 checks nothing here.
                if(ModemSettings.lpModemOptions.isGPRSIntSchedule == 0x00)
                {
                    rbDisabled.setChecked(false);
                    rbSch.setChecked(true);
                    rbInt.setChecked(false);
                    rbDialIn.setChecked(false);
                    rbStandard.setChecked(false);
                    tvInterval.setVisibility(View.INVISIBLE);
                    etInterval.setVisibility(View.INVISIBLE);
                }
                else if(ModemSettings.lpModemOptions.isGPRSIntSchedule == 0x01)
                {
                    rbDisabled.setChecked(false);
                    rbSch.setChecked(false);
                    rbInt.setChecked(true);
                    rbDialIn.setChecked(false);
                    rbStandard.setChecked(false);
                    tvInterval.setVisibility(View.VISIBLE);
                    etInterval.setVisibility(View.VISIBLE);
                }
                else if(ModemSettings.lpModemOptions.isGPRSIntSchedule == 0x02)
                {
                    // Without extended configuration the interval-per-schedule button is hidden,
                    // so Disabled is checked instead, which the group listener then stores as
                    // usage 0x00.
                    if(MacConnected.hasExtendedConfig)
                    {
                        rbDisabled.setChecked(false);
                        rbSch.setChecked(false);
                        rbInt.setChecked(false);
                        rbDialIn.setChecked(false);
                        rbStandard.setChecked(false);
                        rbIntSch.setChecked(true);
                        tvInterval.setVisibility(View.VISIBLE);
                        etInterval.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        rbDisabled.setChecked(true);
                    }
                }
            break;
            case 0x02:
                rbDisabled.setChecked(false);
                rbSch.setChecked(false);
                rbInt.setChecked(false);
                rbDialIn.setChecked(true);
                rbStandard.setChecked(false);
                tvInterval.setVisibility(View.INVISIBLE);
                etInterval.setVisibility(View.INVISIBLE);
            break;
            case 0x05:
                rbDisabled.setChecked(false);
                rbSch.setChecked(false);
                rbInt.setChecked(false);
                rbDialIn.setChecked(false);
                rbStandard.setChecked(true);
                tvInterval.setVisibility(View.INVISIBLE);
                etInterval.setVisibility(View.INVISIBLE);
            break;
        }
        // For example, usage 0x02 with isEthernetEnabled 0 ticks the modem box; this line never
        // unticks it.
        if(!rbDisabled.isChecked() && ModemSettings.ethernetConfig.isEthernetEnabled == 0) cbModem.setChecked(true);
    }
    /**
     * Shows a one-button dialog; an exit value of 1 also finishes the hosting activity when OK is
     * pressed.
     */
    private void alertExit(String error, String title, final int exit)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                if(exit == 1) getActivity().finish();
            }
        });
        bld.setMessage(error).setTitle(title);
        AlertDialog alert = bld.create();
        alert.show();
    }
}
