package com.ixrelin.hicommapp.activities;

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

/**
 * Fragment that edits the tunnel fields of ModemSettings.modemConfigOptions (switch, host of 40
 * characters, port of 8), which ModemSettingsActivity writes with 0x15.
 */
public class ModemTunnel extends Fragment
{
    View rootView;
    /**
     * True while the fields are being filled from ModemSettings, so the text watchers ignore
     * setText calls and don't copy the values straight back.
     */
    private static boolean setup;
    /**
     * The widgets are static so the static getCurrentSettings can reach them; they point at
     * whichever view was inflated most recently.
     */
    private static CheckBox cbEnableTunnel;
    private static EditText etTunnelHost, etTunnelPort;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_modem_tunnel, container, false);
        // This is set before the listeners are added, so the fill in getCurrentSettings does not
        // copy values back. getCurrentSettings also clears it at its end.
        setup = true;
        cbEnableTunnel = (CheckBox)rootView.findViewById(R.id.cbEnableTunnel);
        cbEnableTunnel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                // The checkbox uses a click listener rather than a change listener, so setChecked
                // in getCurrentSettings does not write the value back.
                if(cbEnableTunnel.isChecked()) ModemSettings.modemConfigOptions.enableHicommTunnel = 1;
                else ModemSettings.modemConfigOptions.enableHicommTunnel = 0;
            }
        });
        etTunnelHost = (EditText)rootView.findViewById(R.id.etTunnelHost);
        etTunnelHost.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Only leading and trailing whitespace is removed before the host is stored.
                if(!setup) ModemSettings.modemConfigOptions.hicommTunnelHost = etTunnelHost.getText().toString().trim();
            }
        });
        etTunnelPort = (EditText)rootView.findViewById(R.id.etTunnelPort);
        etTunnelPort.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The port is stored as text and never parsed, so any characters are kept.
                if(!setup) ModemSettings.modemConfigOptions.hicommTunnelPort = etTunnelPort.getText().toString().trim();
            }
        });
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getCurrentSettings();
        setup = false;
        return rootView;
    }
    /**
     * Copies the current tunnel settings into the widgets; only after onCreateView has assigned
     * them. The stored text may carry NUL padding, which is stripped before display.
     */
    public static void getCurrentSettings()
    {
        // The flag is raised around the setText calls so the watchers skip them. It is cleared
        // again before returning.
        setup = true;
        cbEnableTunnel.setChecked(ModemSettings.modemConfigOptions.enableHicommTunnel == 1);
        etTunnelHost.setText(ModemSettings.modemConfigOptions.hicommTunnelHost.replaceAll("\0", "").trim());
        etTunnelPort.setText(ModemSettings.modemConfigOptions.hicommTunnelPort.replaceAll("\0", "").trim());
        setup = false;
    }
}
