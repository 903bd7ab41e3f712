/*
 * Shows and edits the GPRS server and modem connection settings held in the static ModemSettings
 * objects, for the unit described by UnitConnected. onCreateView inflates the form, attaches a
 * text watcher to each field and then calls getCurrentSettings. getCurrentSettings decides from
 * system type and firmware whether modemConfig2 or modemConfig3 also applies, then fills the
 * fields. As the user types, each watcher writes its field back into gprsOptions and, where the
 * matching flag is set, into modemConfig2 or modemConfig3. The static setup flag is shared by all
 * of these: while it is true the watchers ignore changes, so text set by code is not written back.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.Functions;
import com.ixrelin.hicommapp.util.ModemSettings;
import com.ixrelin.hicommapp.util.UnitConnected;

public class ModemGprsServer extends Fragment
{
	View rootView;
	/**
	 * The views are static so the static getCurrentSettings can refill them; they hold the views
	 * of the last inflated instance, and getCurrentSettings needs onCreateView to have run first
	 * or it fails on a null view.
	 */
	private static EditText etApn;
	private static EditText etIpAddress;
	private static EditText etSimPin;
	private static EditText etSiteNumber;
	private static EditText etPortNumber;
	private static EditText etUsername;
	private static EditText etPassword;
	private static EditText etPhone;

	/**
	 * True while fields are filled from code; every watcher checks it and skips the write-back,
	 * because setText also fires onTextChanged.
	 */
	private static boolean setup;
	private static boolean boolModemEnabled;
	/**
	 * Both flags are derived by getCurrentSettings from system type and firmware and decide
	 * whether edits also go to modemConfig2 or modemConfig3.
	 */
	private static boolean boolModemConfig3;
	private static boolean boolModemConfig2;
	Handler updateProgress = new Handler();
	ProgressDialog progress;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_modem_gprs_server_settings, container, false);
		// Kept true through start-up so nothing set while the form is built reaches ModemSettings;
		// onCreateView clears it only after getCurrentSettings has filled the fields.
		setup = true;
		
		etApn = (EditText) rootView.findViewById(R.id.etApn);
		etApn.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				try
				{
					if (!setup)
					{
						// The APN is always stored in gprsOptions and also copied, trimmed, into
						// modemConfig2 and modemConfig3 when their flags are set.
						ModemSettings.gprsOptions.apn = etApn.getText()
								.toString().trim();
						if (boolModemConfig2)
							ModemSettings.modemConfig2.apn = etApn.getText()
									.toString().trim();
						if (boolModemConfig3)
							ModemSettings.modemConfig3.apn = etApn.getText()
									.toString().trim();
					}
				} catch (Exception e)
				{
				}
			}
		});

		etSiteNumber = (EditText) rootView.findViewById(R.id.etSiteNumber);
		etSiteNumber.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				try
				{
					if (!setup)
					{
						// An empty or non-numeric entry makes parseInt throw and the empty catch
						// leaves siteIdentifier at its last value; for example, clearing "12" to
						// type "15" keeps 12 until the first digit is entered.
						ModemSettings.gprsOptions.siteIdentifier = Integer
								.parseInt(etSiteNumber.getText().toString());
					}
				} catch (Exception e)
				{
				}
			}
		});

		etIpAddress = (EditText) rootView.findViewById(R.id.etIpAddress);
		etIpAddress.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				try
				{
					if (!setup)
					{
						ModemSettings.gprsOptions.ipAddress = etIpAddress
								.getText().toString().trim();
					}
				} catch (Exception e)
				{
				}
			}
		});

		etPortNumber = (EditText) rootView.findViewById(R.id.etPortNumber);
		etPortNumber.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				try
				{
					if (!setup)
					{
						// The port is kept as trimmed text, not parsed, so no numeric or range
						// check happens here.
						ModemSettings.gprsOptions.portNumber = etPortNumber
								.getText().toString().trim();
					}
				} catch (Exception e)
				{
				}
			}
		});

		etUsername = (EditText) rootView.findViewById(R.id.etUsername);
		etUsername.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				try
				{
					if (!setup)
					{
						ModemSettings.gprsOptions.username = etUsername
								.getText().toString().trim();
						if (boolModemConfig2)
							ModemSettings.modemConfig2.username = etUsername
									.getText().toString().trim();
						if (boolModemConfig3)
							ModemSettings.modemConfig3.username = etUsername
									.getText().toString().trim();
					}
				} catch (Exception e)
				{
				}
			}
		});

		etPassword = (EditText) rootView.findViewById(R.id.etPassword);
		etPassword.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				try
				{
					if (!setup)
					{
						ModemSettings.gprsOptions.password = etPassword
								.getText().toString().trim();
						if (boolModemConfig2)
							ModemSettings.modemConfig2.password = etPassword
									.getText().toString().trim();
						if (boolModemConfig3)
							ModemSettings.modemConfig3.password = etPassword
									.getText().toString().trim();
					}
				} catch (Exception e)
				{
				}
			}
		});

		etSimPin = (EditText) rootView.findViewById(R.id.etSimPin);
		etSimPin.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				try
				{
					if (!setup)
					{
						// gprsOptions has no SIM PIN, so the PIN is stored only when a newer
						// config block applies; on other units edits to this field are dropped.
						if (boolModemConfig2)
							ModemSettings.modemConfig2.simPin = etSimPin
									.getText().toString().trim();
						if (boolModemConfig3)
							ModemSettings.modemConfig3.simPin = etSimPin
									.getText().toString().trim();
					}
				} catch (Exception e)
				{
				}
			}
		});

		etPhone = (EditText) rootView.findViewById(R.id.etPhone);
		etPhone.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				try
				{
					if (!setup)
					{
						// Only HITRACAQM from firmware 1.2.0 with modemConfig2 stores the phone
						// number, and unlike the other fields it is stored untrimmed.
						if (UnitConnected.SystemType == Constants.HITRACAQM && Functions.isFirmwareEqualOrAbove(1, 2, 0))
							if (boolModemConfig2)
								ModemSettings.modemConfig2.simPhoneNumber = etPhone.getText().toString();
					}
				} catch (Exception e)
				{
				}
			}
		});
		
		// Keeps the soft keyboard hidden when the window takes focus, so it does not cover the
		// form on entry.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Must be set before getCurrentSettings, which enables the SIM PIN field only while this
		// is true.
		boolModemEnabled = true;

		getCurrentSettings();

		setup = false;

		return rootView;
	}

	public static void getCurrentSettings()
	{
		setup = true;
		// Both flags are reset on each call so they are derived again for the unit now connected
		// rather than kept from the last one.
		boolModemConfig2 = false;
		boolModemConfig3 = false;

		// && binds tighter than ||, so HITRACBLUE2 and HITRACBLUET qualify at any firmware,
		// HITRACBLUE and HITRACAQM need 1.0.0 or later and HITRACCMU_V3 needs 1.6.3 or later;
		// these units get 80-character limits and an enabled SIM PIN field.
		if ((UnitConnected.SystemType == Constants.HITRACBLUE || UnitConnected.SystemType == Constants.HITRACAQM) && Functions.isFirmwareEqualOrAbove(1, 0, 0)
				|| UnitConnected.SystemType == Constants.HITRACBLUE2
				|| UnitConnected.SystemType == Constants.HITRACBLUET
				|| (UnitConnected.SystemType == Constants.HITRACCMU_V3 && Functions.isFirmwareEqualOrAbove(1, 6, 3)))
		{
			setMaxLength(etApn, 80);
			setMaxLength(etUsername, 80);
			setMaxLength(etPassword, 80);

			if (boolModemEnabled == true)
				etSimPin.setEnabled(true);

		}

		// Same units as the test above minus HITRACCMU_V3, which the modemConfig3 test below
		// handles instead.
		if ((UnitConnected.SystemType == Constants.HITRACBLUE || UnitConnected.SystemType == Constants.HITRACAQM) && Functions.isFirmwareEqualOrAbove(1, 0, 0)
				|| UnitConnected.SystemType == Constants.HITRACBLUE2
				|| UnitConnected.SystemType == Constants.HITRACBLUET)
		{
			boolModemConfig2 = true;
		}
		if ((UnitConnected.SystemType == Constants.HITRACUTC_LOOP_V2 && Functions.isFirmwareEqualOrAbove(1, 5, 0))
				|| (UnitConnected.SystemType == Constants.HITRACCMU_V3 && Functions.isFirmwareEqualOrAbove(1, 6, 3))
				|| ((UnitConnected.SystemType == Constants.HITRACUTC_WIM || UnitConnected.SystemType == Constants.HITRACUTC_PIEZO_V2) && Functions.isFirmwareEqualOrAbove(2, 0, 0)))
		{
			boolModemConfig3 = true;
		}

		// Disabled for every unit but type 0x19 from firmware 1.2.0, where it is enabled.
		etPhone.setEnabled(false);
		if (UnitConnected.SystemType == Constants.HITRACAQM && Functions.isFirmwareEqualOrAbove(1, 2, 0))
			etPhone.setEnabled(true);


		// gprsOptions values are shown first, then overwritten by modemConfig2 and then
		// modemConfig3 where they apply; modemConfig3 is written last, so it would win if both
		// flags were set. Example: HITRACCMU_V3 at 1.6.3 sets only boolModemConfig3, so APN,
		// username and password show modemConfig3 while site, IP and port still come from
		// gprsOptions.
		etSiteNumber.setText(Integer.toString(ModemSettings.gprsOptions.siteIdentifier).trim());
		// Removes NUL characters anywhere in the string, not only at the ends where trim would
		// already drop them.
		etIpAddress.setText(ModemSettings.gprsOptions.ipAddress.replaceAll("\0", "").trim());
		etPortNumber.setText(ModemSettings.gprsOptions.portNumber.trim());
		etUsername.setText(ModemSettings.gprsOptions.username.trim());
		etPassword.setText(ModemSettings.gprsOptions.password.trim());
		etApn.setText(ModemSettings.gprsOptions.apn.trim());

		if (boolModemConfig2)
		{
			etApn.setText(ModemSettings.modemConfig2.apn.trim());
			etUsername.setText(ModemSettings.modemConfig2.username.trim());
			etPassword.setText(ModemSettings.modemConfig2.password.trim());
			etSimPin.setText(ModemSettings.modemConfig2.simPin.trim());
			if (UnitConnected.SystemType == Constants.HITRACAQM && Functions.isFirmwareEqualOrAbove(1, 2, 0))
				etPhone.setText(ModemSettings.modemConfig2.simPhoneNumber.trim());
		}

		if (boolModemConfig3)
		{
			etApn.setText(ModemSettings.modemConfig3.apn.trim());
			etUsername.setText(ModemSettings.modemConfig3.username.trim());
			etPassword.setText(ModemSettings.modemConfig3.password.trim());
			etSimPin.setText(ModemSettings.modemConfig3.simPin.trim());
		}

		// Cleared only here, so if a line above throws, setup stays true and every watcher ignores
		// edits.
		setup = false;
	}

	public static void setMaxLength(EditText et, int length)
	{
		// Replaces every input filter on the field with a single LengthFilter, so any earlier
		// filter, including a length limit set in the layout, is dropped.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(length);
		et.setFilters(FilterArray);
	}

	/************************************
	 * NAME: alertExit DESCRIPTION: gives alerts
	 ************************************/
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
