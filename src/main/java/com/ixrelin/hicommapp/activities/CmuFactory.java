package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.util.CMUSettings;
import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.UnitConnected;

/**
 * Factory settings tab for a CMU unit.
 */
public class CmuFactory extends Fragment {

	//Declare global UI components
	View rootView;
	/**
	 * Static fields let the static getCurrentSettings reach the views of the most recently created
	 * instance; it needs onCreateView to have run first.
	 */
	static Button btnFactory;

	static EditText tvSerial;
	static CheckBox cbClockFreq;
	static CheckBox cbReset;
	static CheckBox cbReboot;
	static Spinner spnClockFreq;
	static Spinner spnComms;

	ProgressDialog progress;
	Handler updateProgress = new Handler();

	//Method called on startup
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Load XML and load view components into instance objects
		rootView = inflater.inflate(R.layout.fragment_cmu_factory, container,
				false);

		spnClockFreq = (Spinner) rootView.findViewById(R.id.spnClockFreq);
		spnComms = (Spinner) rootView.findViewById(R.id.spnComms);

		//Add data to Comms Spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.comms_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnComms.setAdapter(adapter);

		//Add data to ClockFreq Spinner
		adapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.clockFreq_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnClockFreq.setAdapter(adapter);

		//Add listener to selection of ClockFreq Spinner
		spnClockFreq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// System type 33 is the HiHatSync. Only that type stores a clock calibration.
				if (UnitConnected.SystemType == Constants.HITRACCMU_V3) {//Check if HiHatSyncSystem type
					//Add required offset to selected value and enter into clock calibration
					//value
					int iClockCal = spnClockFreq.getSelectedItemPosition() - 31;
					if (iClockCal < 0)
						CMUSettings.macOptions.clockCalibration = (byte) ((iClockCal * -1 + 0x20) | (CMUSettings.macOptions.clockCalibration & 0x40));
					else
						CMUSettings.macOptions.clockCalibration = (byte) (iClockCal | (CMUSettings.macOptions.clockCalibration & 0x40));
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
			
		});
		
		//Add listener to selection of Comms Spinner
		spnComms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//Allocate value based on comms type
				if (spnComms.getSelectedItemPosition() == 2)
					CMUSettings.lpModemOptions.commsType = 2;
				else if (spnComms.getSelectedItemPosition() == 1)
					CMUSettings.lpModemOptions.commsType = 1;
				else
					CMUSettings.lpModemOptions.commsType = 0;

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		//Add text watch to serial number text box
		tvSerial = (EditText) rootView.findViewById(R.id.etSerial);
		tvSerial.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, 
	            int count, int after) {
	        }
			//Save text into structure as it is entered - text that is not a number
			//is ignored
	        public void onTextChanged(CharSequence s, int start, 
	            int before, int count) {
	        	try {
	        	// Text that does not parse is ignored, so the last valid number stays stored.
	        	// Clearing the box leaves the old value in place.
	        	CMUSettings.securityCode.securityNumber = Integer.parseInt(tvSerial.getText().toString());
	        	}
	        	catch(Exception e) {
	        		
	        	}
	        }
		});
		
		//Add listener to click on clock freq tick box
		cbClockFreq = (CheckBox) rootView.findViewById(R.id.cbClockFreq);
		cbClockFreq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Bit 0x40 marks calibration as enabled; ticking sets it and unticking clears it.
				if ((UnitConnected.SystemType == Constants.HITRACCMU_V3) //Check if HiHatSync and then if it has been enabled
						&& (cbClockFreq.isChecked()))
					//OR CC with 0100 0000
					CMUSettings.macOptions.clockCalibration = (byte) (CMUSettings.macOptions.clockCalibration | 0x40);
				else if (UnitConnected.SystemType == Constants.HITRACCMU_V3)
					CMUSettings.macOptions.clockCalibration = (byte) (CMUSettings.macOptions.clockCalibration & ~0x40);
			}
		});
		
		//Add listener to click on factory reset tick box
		cbReset = (CheckBox) rootView.findViewById(R.id.cbFactoryReset);
		cbReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Reset takes priority over reboot when both boxes are ticked. Both listeners
				// apply the same rule, so the result does not depend on which box was clicked
				// last.
				if (cbReset.isChecked())
					CMUSettings.securityCode.securityText = "RESET";
				else if (cbReboot.isChecked())
					CMUSettings.securityCode.securityText = "REBOOT";
				else
					CMUSettings.securityCode.securityText = "";
			}
		});
		
		//Add listener to click on reboot tick box
		cbReboot = (CheckBox) rootView.findViewById(R.id.cbReboot);
		cbReboot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				if (cbReset.isChecked())
					CMUSettings.securityCode.securityText = "RESET";
				else if (cbReboot.isChecked())
					CMUSettings.securityCode.securityText = "REBOOT";
				else
					CMUSettings.securityCode.securityText = "";
			}
		});

		//Add listener to click on factory mode button
		btnFactory = (Button) rootView.findViewById(R.id.btnFactoryMode);
		btnFactory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				activateFactoryMode();
			}
		});
		
		//Disable all the UI components if not in factory mode to prevent accidental
		//adjustment
		if (CMUSettings.factoryMode)
			btnFactory.setEnabled(false);
		else {

			cbReset.setEnabled(false);
			spnClockFreq.setEnabled(false);
			cbClockFreq.setEnabled(false);
			spnComms.setEnabled(false);
			tvSerial.setEnabled(false);
		}
		
		//Disable HiHatSync specific elements if not a HiHatSync
		if (UnitConnected.SystemType != Constants.HITRACCMU_V3) {
			spnClockFreq.setEnabled(false);
			cbClockFreq.setEnabled(false);
		}

		//Keep the soft keyboard hidden when the view is shown
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		getCurrentSettings();
		return rootView;
	}

	//Update UI with current settings for this catagory
	public static void getCurrentSettings() {

		// Comms types 0 to 2 match spinner positions directly; any other value shows position 0.
		if (CMUSettings.lpModemOptions.commsType == 2)
			spnComms.setSelection(2);
		else if (CMUSettings.lpModemOptions.commsType == 1)
			spnComms.setSelection(1);
		else
			spnComms.setSelection(0);
		
		tvSerial.setText(Integer.toString(CMUSettings.securityCode.securityNumber));

		// Get the calibration offset from the byte
		int iClockCal = CMUSettings.macOptions.clockCalibration & 0x1F;
		if ((CMUSettings.macOptions.clockCalibration & 0x20) == 0x20) {
			iClockCal = iClockCal * -1;
		}
		// A bit-0x40 value leaves this offset unchanged, since it is masked out above.
		spnClockFreq.setSelection(iClockCal + 31);
		
		//Update the clock freq checkbox
		if ((CMUSettings.macOptions.clockCalibration & 0x40) == 0x40) {
			cbClockFreq.setChecked(true);
		} else {
			cbClockFreq.setChecked(false);
		}
		

	}

	//Present user with dialog to enter factory mode code
	public void activateFactoryMode() {
		AlertDialog.Builder codeInput = new AlertDialog.Builder(getActivity());
		codeInput.setTitle("Factory Mode");
		codeInput.setMessage("Enter key");
		final EditText userInput = new EditText(getActivity());
		userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput.setView(userInput);

		codeInput.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//An empty or non-numeric key counts as a wrong key
						int key;
						// An empty or non-numeric key becomes -1, which never matches, so it is
						// rejected like a wrong key.
						try {
							key = Integer.parseInt(userInput.getText().toString());
						} catch (NumberFormatException e) {
							key = -1;
						}
						//Prompt operator if key entered is correct
						if (key == 456) {
							// The controls enabled here are the ones disabled in onCreateView
							// outside factory mode; clock calibration only on a HiHatSync.
							CMUSettings.factoryMode = true;
							cbReset.setEnabled(true);
							spnClockFreq.setEnabled(UnitConnected.SystemType == 33);
							cbClockFreq.setEnabled(UnitConnected.SystemType == 33);
							spnComms.setEnabled(true);
							tvSerial.setEnabled(true);
							btnFactory.setEnabled(false);
						} else {

							Toast.makeText(getActivity(),
									"Error activating engineer mode", Toast.LENGTH_LONG).show();

						}

					}
				});
		codeInput.show();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// Function to create alert dialogs with messages
	private void alertExit(String text, String title, final int exit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();
				if (exit == 1)
					getActivity().finish();
			}
		});
		builder.setMessage(text).setTitle(title);
		AlertDialog dialog = builder.create();
		dialog.show();
		return;
	}

	/**
	 * Inflates the same layout but attaches no listeners and loads no settings.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_cmu_factory,
					container, false);
			return rootView;
		}
	}
}
