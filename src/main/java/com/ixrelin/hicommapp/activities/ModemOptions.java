/*
 * Edits when the modem opens its data connection, held in ModemSettings.lpModemOptions, through
 * three radio buttons and a spinner of volume thresholds. onCreateView fills the spinner from
 * deviceNum_Array, attaches listeners and then calls getCurrentSettings to show the stored values.
 * The listeners store changes only for HITRACBLUE from firmware 1.5.3, HITRACBLUE2 and
 * HITRACBLUET; other units see the controls, but their changes are not stored. The view fields are
 * static so the static getCurrentSettings can reach them, and it needs onCreateView to have run
 * first.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.Functions;
import com.ixrelin.hicommapp.util.ModemSettings;
import com.ixrelin.hicommapp.util.UnitConnected;

public class ModemOptions extends Fragment
{
	View rootView;
	Handler updateProgress = new Handler();
	ProgressDialog progress;
	static RadioButton rbAlways;
	static RadioButton rbData;
	static RadioButton rbGreater;
	static Spinner spnDevices;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout. fragment_modem_options_settings, container, false);

		rbAlways = (RadioButton) rootView.findViewById(R.id.rbAlwaysEstab);
		rbData = (RadioButton) rootView.findViewById(R.id.rbDataStored);
		rbGreater = (RadioButton) rootView.findViewById(R.id.rbGreater);
		spnDevices = (Spinner) rootView.findViewById(R.id.spnDevices);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.deviceNum_Array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnDevices.setAdapter(adapter);

		spnDevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				if ((UnitConnected.SystemType == Constants.HITRACBLUE && Functions.isFirmwareEqualOrAbove(1, 5, 3)) 
						|| UnitConnected.SystemType == Constants.HITRACBLUE2
						|| UnitConnected.SystemType == Constants.HITRACBLUET) 
				{
					// The item text is parsed and narrowed to a byte, so only values up to 127
					// keep their sign; getCurrentSettings masks with 0xFF to read 0 to 255 back.
					ModemSettings.lpModemOptions.dataConnectVolume = (byte)Integer.parseInt(spnDevices.getSelectedItem().toString());
				}
			}

			public void onNothingSelected(AdapterView<?> parent) 
			{
			}

		});
		
		
		RadioGroup group = (RadioGroup) rootView.findViewById(R.id.radioGroup1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// The threshold spinner only matters for the greater choice, so it is enabled only
				// while rbGreater is checked; this part runs for every unit type.
				if (rbGreater.isChecked() == true)
					spnDevices.setEnabled(true);
				else
					spnDevices.setEnabled(false);
				
				if ((UnitConnected.SystemType == Constants.HITRACBLUE && Functions.isFirmwareEqualOrAbove(1, 5, 3)) 
						|| UnitConnected.SystemType == Constants.HITRACBLUE2
						|| UnitConnected.SystemType == Constants.HITRACBLUET) 
				{
					// rbAlways, rbData and rbGreater map to codes 0, 1 and 2, the same mapping
					// getCurrentSettings reads back.
					if (rbAlways.isChecked() == true)
					{
						ModemSettings.lpModemOptions.dataConnectUsage = 0;
						Log.d("Debug", "always " + Integer.toString(ModemSettings.lpModemOptions.dataConnectUsage));
					}
					else if (rbData.isChecked() == true)
					{
						ModemSettings.lpModemOptions.dataConnectUsage = 1;
						Log.d("Debug", "data " + Integer.toString(ModemSettings.lpModemOptions.dataConnectUsage));
					}
					else if (rbGreater.isChecked() == true)
					{
						ModemSettings.lpModemOptions.dataConnectUsage = 2;
						Log.d("Debug", "greater " + Integer.toString(ModemSettings.lpModemOptions.dataConnectUsage));
					}
				}
			}
		});
		
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Runs after the listeners are attached, so a change of checked button here also fires
		// onCheckedChanged and sets the spinner's enabled state.
		getCurrentSettings();
		
		return rootView;
	}

	@SuppressWarnings("static-access")
	public static void getCurrentSettings()
	{
		if ((UnitConnected.SystemType == Constants.HITRACBLUE && Functions.isFirmwareEqualOrAbove(1, 5, 3)) 
				|| UnitConnected.SystemType == Constants.HITRACBLUE2
				|| UnitConnected.SystemType == Constants.HITRACBLUET) 
		{
			// Any code other than 1 or 2, and every unsupported unit, falls back to rbAlways.
			if (ModemSettings.lpModemOptions.dataConnectUsage == 1)
				rbData.setChecked(true);
			else if (ModemSettings.lpModemOptions.dataConnectUsage == 2)
				rbGreater.setChecked(true);
			else 
				rbAlways.setChecked(true);
		}
		else
			rbAlways.setChecked(true);
		
		// Each stored volume maps to a spinner position; for example, 20 selects position 4. The
		// positions must line up with the item order of deviceNum_Array, since onItemSelected
		// parses that item's text back into the byte. A value not in the list leaves the current
		// selection unchanged.
		if ((ModemSettings.lpModemOptions.dataConnectVolume & 0xFF) == 0) 
	    {
	    	spnDevices.setSelection(0);
	    }
	    else if ((ModemSettings.lpModemOptions.dataConnectVolume & 0xFF) == 2) 
	    {
	    	spnDevices.setSelection(1);
	    }
	    else if ((ModemSettings.lpModemOptions.dataConnectVolume & 0xFF) == 5) 
	    {
	    	spnDevices.setSelection(2);
	    }
	    else if ((ModemSettings.lpModemOptions.dataConnectVolume & 0xFF) == 10) 
	    {
	    	spnDevices.setSelection(3);
	    }
	    else if ((ModemSettings.lpModemOptions.dataConnectVolume & 0xFF) == 20) 
	    {
	    	spnDevices.setSelection(4);
	    }
	    else if ((ModemSettings.lpModemOptions.dataConnectVolume & 0xFF) == 50) 
	    {
	    	spnDevices.setSelection(5);
	    }
	    else if ((ModemSettings.lpModemOptions.dataConnectVolume & 0xFF) == 100) 
	    {
	    	spnDevices.setSelection(6);
	    }
	}
	
	/************************************
	 * NAME: alertExit
	 * DESCRIPTION: gives alerts
	 ***********************************/
	private void alertExit(String text, String title, final int exit) 
	{
		// A one-button dialog; exit equal to 1 also finishes the host activity when OK is tapped,
		// and any other value only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();
				if (exit == 1)
					getActivity().finish();		
			}
		});
		builder.setMessage(text).setTitle(title);
		AlertDialog dialog = builder.create();
		dialog.show();
	}	
}
