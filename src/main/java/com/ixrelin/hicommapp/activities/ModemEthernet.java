/*
 * Binds the Ethernet settings screen to shared static modem settings. Checkbox clicks write the
 * addressing mode into ethernetConfig.setParameter[0], the change-network flag into
 * setParameter[1] and the NTP flag into ntpTimeSync. Text watchers copy trimmed field text into
 * ethernetConfig, except the NTP server address, which goes into modemConfigOptions. onCreateView
 * wires the views, disables them all unless commsType is 0x02, and then calls getCurrentSettings
 * to show the stored values. The static setup flag is raised while the fragment fills fields
 * itself, so the watchers do not write back during loading.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.util.ModemSettings;

public class ModemEthernet extends Fragment
{
    View rootView;
    /**
     * True while views are being filled from ModemSettings; every text watcher skips its write
     * while this is set.
     */
    private static boolean setup;
    /**
     * Set from commsType in onCreateView; getCurrentSettings fills nothing while this is false, so
     * calling it before onCreateView leaves the views untouched.
     */
    private static boolean boolEthernet = false;
    /**
     * Static so the static getCurrentSettings can reach the views; they always point at the most
     * recently created view hierarchy.
     */
    private static CheckBox cbConfigureDHCP, cbConfigureStatic, cbChangeNetworkSettings, cbEnableNTP;
    private static EditText etModuleIP,etNTPServerAddr,etModuleSubnet,etGatewayIP,etDNS1,etDNS2;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_modem_ethernet_server_settings, container, false);
        // Held true for the whole of view setup and cleared once the stored settings have been
        // loaded at the end of onCreateView.
        setup = true;
        cbConfigureDHCP = (CheckBox)rootView.findViewById(R.id.cbConfigureDHCP);
        cbConfigureDHCP.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                // The two mode boxes are not exclusive, so both listeners recompute the mode from
                // both states and DHCP wins: DHCP and static both ticked gives 1, only static
                // gives 2, neither gives 0.
                if(cbConfigureDHCP.isChecked()) ModemSettings.ethernetConfig.setParameter[0] = 1;
                else if(cbConfigureStatic.isChecked()) ModemSettings.ethernetConfig.setParameter[0] = 2;
                else ModemSettings.ethernetConfig.setParameter[0] = 0;
            }
        });
        cbConfigureStatic = (CheckBox)rootView.findViewById(R.id.cbConfigureStatic);
        cbConfigureStatic.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                // Same rule as the DHCP box, so clicking either box gives a consistent mode value.
                if(cbConfigureDHCP.isChecked()) ModemSettings.ethernetConfig.setParameter[0] = 1;
                else if(cbConfigureStatic.isChecked()) ModemSettings.ethernetConfig.setParameter[0] = 2;
                else ModemSettings.ethernetConfig.setParameter[0] = 0;
            }
        });
        cbChangeNetworkSettings = (CheckBox)rootView.findViewById(R.id.cbChangeNetworkSettings);
        cbChangeNetworkSettings.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                // Any unticked state stores 0; getCurrentSettings treats only the value 1 as
                // ticked.
                if(cbChangeNetworkSettings.isChecked()) ModemSettings.ethernetConfig.setParameter[1] = 1;
                else ModemSettings.ethernetConfig.setParameter[1] = 0;
            }
        });
        cbEnableNTP = (CheckBox)rootView.findViewById(R.id.cbEnableNTP);
        cbEnableNTP.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                // Stored in ethernetConfig even though the NTP server address itself lives in
                // modemConfigOptions.
                if(cbEnableNTP.isChecked()) ModemSettings.ethernetConfig.ntpTimeSync = 1;
                else ModemSettings.ethernetConfig.ntpTimeSync = 0;
            }
        });
        etModuleIP = (EditText)rootView.findViewById(R.id.etModuleIP);
        etModuleIP.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                    
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            // Reads the whole field rather than the changed span, so every keystroke replaces the
            // stored address with the current trimmed text.
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try
                {
                    if(!setup) ModemSettings.ethernetConfig.ipAddress = etModuleIP.getText().toString().trim();
                }
                catch(Exception ex)
                {

                }
            }
        });
        etNTPServerAddr = (EditText)rootView.findViewById(R.id.etNTPServerAddr);
        etNTPServerAddr.addTextChangedListener(new TextWatcher()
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
                    // Unlike the other fields, this one writes to modemConfigOptions rather than
                    // ethernetConfig.
                    if(!setup) ModemSettings.modemConfigOptions.NTPServerAddress = etNTPServerAddr.getText().toString().trim();
                }
                catch(Exception ex)
                {

                }
            }
        });
        etModuleSubnet = (EditText)rootView.findViewById(R.id.etModuleSubnet);
        etModuleSubnet.addTextChangedListener(new TextWatcher()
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
                    if(!setup) ModemSettings.ethernetConfig.netmask = etModuleSubnet.getText().toString().trim();
                }
                catch(Exception ex)
                {

                }
            }
        });
        etGatewayIP = (EditText)rootView.findViewById(R.id.etGatewayIP);
        etGatewayIP.addTextChangedListener(new TextWatcher()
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
                    if(!setup) ModemSettings.ethernetConfig.gatewayAddress = etGatewayIP.getText().toString().trim();
                }
                catch(Exception ex)
                {

                }
            }
        });
        etDNS1 = (EditText)rootView.findViewById(R.id.etDNS1);
        etDNS1.addTextChangedListener(new TextWatcher()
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
                    if(!setup) ModemSettings.ethernetConfig.dns1 = etDNS1.getText().toString().trim();
                }
                catch(Exception ex)
                {

                }
            }
        });
        etDNS2 = (EditText)rootView.findViewById(R.id.etDNS2);
        etDNS2.addTextChangedListener(new TextWatcher()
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
                    if(!setup) ModemSettings.ethernetConfig.dns2 = etDNS2.getText().toString().trim();
                }
                catch(Exception ex)
                {

                }
            }
        });
        // Only commsType 0x02 leaves the controls editable; the same test decides which options
        // ModemFunction shows.
        if(ModemSettings.lpModemOptions.commsType == 0x02) boolEthernet = true;
        else boolEthernet = false;
        // When disabled, the controls keep their layout defaults because getCurrentSettings also
        // skips filling them.
        if(!boolEthernet)
        {
            cbConfigureDHCP.setEnabled(false);
            cbConfigureStatic.setEnabled(false);
            cbChangeNetworkSettings.setEnabled(false);
            cbEnableNTP.setEnabled(false);
            etModuleIP.setEnabled(false);
            etNTPServerAddr.setEnabled(false);
            etModuleSubnet.setEnabled(false);
            etGatewayIP.setEnabled(false);
            etDNS1.setEnabled(false);
            etDNS2.setEnabled(false);
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Loads the stored values while setup is still true; getCurrentSettings clears the flag
        // itself as well.
        getCurrentSettings();
        setup = false;
        return rootView;
    }
    /**
     * Pushes ModemSettings into the views with setup raised, so the setText calls do not trigger
     * watcher writes; setChecked does not fire the click listeners, so the mode flags are not
     * recomputed.
     */
    public static void getCurrentSettings()
    {
        setup = true;
        if(boolEthernet)
        {
            // Only the value 1 ticks the box; any other value clears it.
            if(ModemSettings.ethernetConfig.setParameter[1] == 1) cbChangeNetworkSettings.setChecked(true);
            else cbChangeNetworkSettings.setChecked(false);
            // Mode 1 ticks only DHCP, mode 2 ticks only static, and any other value, for example
            // 0, leaves both unticked.
            if(ModemSettings.ethernetConfig.setParameter[0] == 1) cbConfigureDHCP.setChecked(true);
            else cbConfigureDHCP.setChecked(false);
            if(ModemSettings.ethernetConfig.setParameter[0] == 2) cbConfigureStatic.setChecked(true);
            else cbConfigureStatic.setChecked(false);
            // Each stored string must be non-null, since trim is called on it before display.
            etModuleIP.setText(ModemSettings.ethernetConfig.ipAddress.trim());
            etModuleSubnet.setText(ModemSettings.ethernetConfig.netmask.trim());
            etGatewayIP.setText(ModemSettings.ethernetConfig.gatewayAddress.trim());
            etDNS1.setText(ModemSettings.ethernetConfig.dns1.trim());
            etDNS2.setText(ModemSettings.ethernetConfig.dns2.trim());
            // NTP controls are filled only when ModemSettingsActivity.boolTunnel is set; otherwise
            // they are disabled, and nothing here enables them again for this view.
            if(ModemSettingsActivity.boolTunnel)
            {
                etNTPServerAddr.setText(ModemSettings.modemConfigOptions.NTPServerAddress.trim());
                if(ModemSettings.ethernetConfig.ntpTimeSync == 1) cbEnableNTP.setChecked(true);
                else cbEnableNTP.setChecked(false);
            }
            else
            {
                etNTPServerAddr.setEnabled(false);
                cbEnableNTP.setEnabled(false);
            }
        }
        setup = false;
    }
    /**
     * Shows a one-button dialog; an exit value of 1 also finishes the hosting activity when OK is
     * pressed, and any other value only dismisses it.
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
