/*
 * Backs a factory settings screen: spinners, check boxes and a text field write straight into the
 * shared static BlueSettings structures as the user edits them, and getCurrentSettings copies
 * those structures back into the widgets. The widget references are static so the static
 * getCurrentSettings can reach them, so onCreateView must assign them before it is called. When
 * factory mode is off, the editing controls start disabled; activateFactoryMode asks for a numeric
 * key and, on a match, sets BlueSettings.factoryMode and enables them. Clock calibration is packed
 * into one byte holding a 5-bit magnitude, a sign bit and an enable bit.
 */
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
import com.ixrelin.hicommapp.util.BlueSettings;
import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.UnitConnected;

public class BlueFactory extends Fragment {

	/**
	 * Static so the static getCurrentSettings can set them; each call of onCreateView points them
	 * at that instance's views.
	 */
	static Spinner spnComms;
	static CheckBox cbClockFreq;
	static Spinner spnClockFreq;
	static Button btnFactory;
	static CheckBox cbReset;
	static CheckBox cbReboot;
	static EditText tvSerial;
	ProgressDialog progress;
	Handler updateProgress = new Handler();
	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_blue_factory, container, false);
		
		
		spnClockFreq = (Spinner) rootView.findViewById(R.id.spnClockFreq);
		
		spnComms = (Spinner) rootView.findViewById(R.id.spnComms);
		
		// The comms array's entry order matters, because the listener below uses the spinner
		// position itself as the comms type.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.comms_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnComms.setAdapter(adapter);
		
		adapter = ArrayAdapter.createFromResource(getActivity(), R.array.clockFreq_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnClockFreq.setAdapter(adapter);
		
		spnClockFreq.setOnItemSelectedListener(
			    new AdapterView.OnItemSelectedListener() {
			        public void onItemSelected(AdapterView<?> parent, View view, 
			            int position, long id) {
			        	// Only a HITRACBLUE unit updates the calibration byte from the spinner;
			        	// for other system types a selection changes nothing.
			        	if (UnitConnected.SystemType == Constants.HITRACBLUE){
				        	// Spinner position 31 means zero calibration; for example, position 40
				        	// gives +9, which is stored as 9 with the enable bit 64 carried over
				        	// from the current byte.
				        	int iClockCal = spnClockFreq.getSelectedItemPosition() - 31;
				        	//bit 5 is sign bit
				        	//bit 6 is enable
				        	//bit 0-4 are number


							if (iClockCal < 0){
					        	// Negative values are stored as magnitude plus the sign bit 32, so
					        	// -5 becomes 37. The enable bit 64 is kept as it stands.
					        	BlueSettings.macSettings.clockCalibration = (byte) (((iClockCal*-1) + 32) | (BlueSettings.macSettings.clockCalibration & 64));
							}else{
					        	BlueSettings.macSettings.clockCalibration = (byte) ((iClockCal) | (BlueSettings.macSettings.clockCalibration & 64));
							}
			        	}
			        	
			        }

					public void onNothingSelected(AdapterView<?> parent) {}
			    });
		
		spnComms.setOnItemSelectedListener(
			    new AdapterView.OnItemSelectedListener() {
			        public void onItemSelected(AdapterView<?> parent, View view, 
			            int position, long id) {
			        	// Positions 1 and 2 give comms types 1 and 2; any other position,
			        	// including 0, gives type 0.
			        	if (spnComms.getSelectedItemPosition() == 2){
			        		BlueSettings.lpModemOptions.commsType = 2;
			        	}else if (spnComms.getSelectedItemPosition() == 1){
			        		BlueSettings.lpModemOptions.commsType = 1;
			        	}else{
			        		BlueSettings.lpModemOptions.commsType = 0;
			        	}

					}

					public void onNothingSelected(AdapterView<?> parent) {}
			    });
		
		tvSerial = (EditText) rootView.findViewById(R.id.etSerial);
		tvSerial.addTextChangedListener(new TextWatcher(){
		    
		    public void afterTextChanged(Editable s) {

		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        
		    }
		    // Every keystroke parses the whole field. Text that is not a valid int, such as an
		    // empty field or a number too large for an int, throws and is ignored, so the previous
		    // security number stays.
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	try {
	        		BlueSettings.securityCode.securityNumber = Integer.parseInt(tvSerial.getText().toString());
				} catch (Exception e) {
				}
		    }
		});
		
		cbClockFreq = (CheckBox) rootView.findViewById(R.id.cbClockFreq);
		cbClockFreq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cbClockFreq.isChecked()) {
                	//set the enable bit (bit 6)
                	BlueSettings.macSettings.clockCalibration = (byte) (BlueSettings.macSettings.clockCalibration | 64);
	
                }else{
                	// Clearing only bit 6 leaves the sign and magnitude bits untouched.
                	BlueSettings.macSettings.clockCalibration = (byte) (BlueSettings.macSettings.clockCalibration & ~64);
                }
            }
	    });
		
		cbReset = (CheckBox) rootView.findViewById(R.id.cbFactoryReset);
		cbReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reset is tested before reboot, so reset wins when both boxes are checked; with
                // neither checked, the security text becomes empty.
                if (cbReset.isChecked()) {
                	BlueSettings.securityCode.securityText = "RESET";
                }else if (cbReboot.isChecked()){
                	BlueSettings.securityCode.securityText = "REBOOT";
                }else{
	            	BlueSettings.securityCode.securityText = "";
                }
                	
            }
	    });
		
		cbReboot = (CheckBox) rootView.findViewById(R.id.cbReboot);
		cbReboot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same decision as in the reset box, so clicking either box sets the text from the
                // combined state of the pair.
                if (cbReset.isChecked()) {
                	BlueSettings.securityCode.securityText = "RESET";
                }else if (cbReboot.isChecked()){
                	BlueSettings.securityCode.securityText = "REBOOT";
                }else{
	            	BlueSettings.securityCode.securityText = "";
                }
            }
	    });
		
		btnFactory = (Button) rootView.findViewById(R.id.btnFactoryMode);
		btnFactory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	activateFactoryMode();
            }
	    });
		
		// Outside factory mode the editing controls stay locked until activateFactoryMode
		// succeeds; in factory mode the activate button is turned off instead.
		if (BlueSettings.factoryMode == true){
			btnFactory.setEnabled(false);
		}else{
			cbReset.setEnabled(false);
			spnClockFreq.setEnabled(false);
			cbClockFreq.setEnabled(false);
			spnComms.setEnabled(false);
			tvSerial.setEnabled(false);
		}
		
		// On HITRACBLUE2 units the clock calibration controls stay locked even in factory mode.
		if (UnitConnected.SystemType == Constants.HITRACBLUE2){
			spnClockFreq.setEnabled(false);
			cbClockFreq.setEnabled(false);
		}
		
		// Keeps the keyboard from opening on its own when the screen appears.
		getActivity().getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Must come after all the widgets above are assigned, since it writes to each static
		// reference.
		getCurrentSettings();
		
		return rootView;
	}
	
	/**
	 * Reverses the listeners' encoding. For example, a stored byte of 37 has magnitude 5 and sign
	 * bit 32 set, which gives -5 and spinner position 26; bit 64 alone decides the check box.
	 */
	public static void getCurrentSettings(){
		if (BlueSettings.lpModemOptions.commsType == 2){
			spnComms.setSelection(2);
		}else if (BlueSettings.lpModemOptions.commsType == 1){
			spnComms.setSelection(1);
		}else{
			spnComms.setSelection(0);
		}
		
		tvSerial.setText(Integer.toString(BlueSettings.securityCode.securityNumber));
		
		int iClockCal = BlueSettings.macSettings.clockCalibration & 31;
		
    	if ((BlueSettings.macSettings.clockCalibration & 32) == 32){
    		//this is located at bit 5
    		iClockCal = iClockCal*-1;
    	}
    	//add 31 to select
    	spnClockFreq.setSelection(iClockCal + 31);
    	
    	if ((BlueSettings.macSettings.clockCalibration & 64) == 64){
    		cbClockFreq.setChecked(true);
    	}else{
    		cbClockFreq.setChecked(false);
    	}
	}
	
	/**
	 * Builds a dialog with a number-only field; the OK handler compares the entry with a fixed
	 * key.
	 */
	public void activateFactoryMode(){
		
		AlertDialog.Builder codeInput = new AlertDialog.Builder(getActivity());
		codeInput.setTitle("Factory Mode");
		codeInput.setMessage("Enter key");
		
		final EditText userInput = new EditText(getActivity());
		userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput.setView(userInput);
		
		codeInput.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int key = 456;
				int entered;
				// Empty or non-numeric input is turned into -1 instead of throwing, so it ends in
				// the error toast.
				try {
					entered = Integer.parseInt(userInput.getText().toString());
				} catch (NumberFormatException e) {
					entered = -1;
				}
			    
				if (entered == key){
					BlueSettings.factoryMode = true;
					cbReset.setEnabled(true);
					spnClockFreq.setEnabled(UnitConnected.SystemType != 36);
					cbClockFreq.setEnabled(UnitConnected.SystemType != 36);
					spnComms.setEnabled(true);
					tvSerial.setEnabled(true);
					btnFactory.setEnabled(false);
				}else{
					Toast.makeText(getActivity(), "Error activating engineer mode", Toast.LENGTH_LONG).show();
				}
			  }
		});
		codeInput.show();
	}

	/**
	 * The settings item is consumed with no action; any other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * A placeholder fragment containing a simple view.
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
	
	/**
	 * Shows a message with a single OK button; when exit is 1, pressing OK also finishes the host
	 * activity.
	 */
	private void alertExit(String text, String title, final int exit){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton( "OK",
				new DialogInterface.OnClickListener()
				{
					public void onClick( final DialogInterface dialog, final int id )
					{
						dialog.dismiss();
						
						if (exit == 1){
							getActivity().finish();
						}
					}
				} );
		builder.setMessage(text).setTitle(title);
		AlertDialog dialog = builder.create();
		dialog.show();

	}
}
