/*
 * Backs a field calibration screen with three MAC address fields and three text fields, each tied
 * to its own slot in BlueSettings.fieldCal. getCurrentSettings fills the fields from the stored
 * values, and the text listeners write the user's edits back. The static setup flag is set to true
 * before the listeners are attached and is cleared only at the end of getCurrentSettings, so the
 * setText calls made while filling the fields are not written back into the settings. A MAC field
 * is stored only once its whole text matches the six-pair hex pattern; partial input leaves the
 * stored bytes unchanged.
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
import android.widget.EditText;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.util.BlueSettings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlueFieldCal extends Fragment {

	ProgressDialog progress;
	Handler updateProgress = new Handler();
	View rootView;
	/**
	 * True while the fields are being filled by code; every listener skips its write while it is
	 * set.
	 */
	static boolean setup;
	/**
	 * Static so the static getCurrentSettings can reach the views; onCreateView must assign them
	 * before that method runs.
	 */
	static EditText mac1;
	static EditText mac2;
	static EditText mac3;
	static EditText string1;
	static EditText string2;
	static EditText string3;
	
	
	//MAC address as six space-separated hex byte pairs: hh hh hh hh hh hh
	Pattern pattern = Pattern.compile("^(([A-Fa-f0-9]){2,2} ){5,5}([A-Fa-f0-9]){2,2}$"); 
    			
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_fieldcal, container, false);

		// Set before any listener is attached, so the fill done by getCurrentSettings is not
		// echoed back into BlueSettings.
		setup = true;
		mac1 = (EditText) rootView.findViewById(R.id.mac1);
		mac1.addTextChangedListener(new TextWatcher(){
		    public void afterTextChanged(Editable s) {
		
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	if (setup == false){
			    	try {
			    		// Tests the whole field text, not just the changed slice, so only a
			    		// complete address such as "00 11 22 33 44 55" is stored.
			    		Matcher matcher = pattern.matcher(mac1.getText().toString());
			    		// 17 is six two-digit pairs plus the five spaces that separate them.
			    		if (matcher.matches() == true && mac1.getText().toString().length() == 17){
			    			String[] one = mac1.getText().toString().split(" ");
					        
			    			// Each pair is parsed as base 16 and narrowed to a byte, so "FF"
			    			// becomes -1 in the signed array; all six slots are written in one
			    			// pass.
			    			BlueSettings.fieldCal.calMacAddress1[0] = (byte)(Integer.parseInt(one[0],16));
			    			BlueSettings.fieldCal.calMacAddress1[1] = (byte)(Integer.parseInt(one[1],16));
			    			BlueSettings.fieldCal.calMacAddress1[2] = (byte)(Integer.parseInt(one[2],16));
			    			BlueSettings.fieldCal.calMacAddress1[3] = (byte)(Integer.parseInt(one[3],16));
			    			BlueSettings.fieldCal.calMacAddress1[4] = (byte)(Integer.parseInt(one[4],16));
			    			BlueSettings.fieldCal.calMacAddress1[5] = (byte)(Integer.parseInt(one[5],16));
			    				
					        
			    		}
					} catch (Exception e) {}
		    	}
		    	
		    }
		});
		mac2 = (EditText) rootView.findViewById(R.id.mac2);
		mac2.addTextChangedListener(new TextWatcher(){
		    public void afterTextChanged(Editable s) {

		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	if (setup == false){
			    	try {
			    		Matcher matcher = pattern.matcher(mac2.getText().toString());
			    		// Same validation and parsing as the first address, writing the second
			    		// slot.
			    		if (matcher.matches() == true && mac2.getText().toString().length() == 17){
			    			String[] two = mac2.getText().toString().split(" ");
					        
					        BlueSettings.fieldCal.calMacAddress2[0] = (byte)(Integer.parseInt(two[0],16));
			    			BlueSettings.fieldCal.calMacAddress2[1] = (byte)(Integer.parseInt(two[1],16));
			    			BlueSettings.fieldCal.calMacAddress2[2] = (byte)(Integer.parseInt(two[2],16));
			    			BlueSettings.fieldCal.calMacAddress2[3] = (byte)(Integer.parseInt(two[3],16));
			    			BlueSettings.fieldCal.calMacAddress2[4] = (byte)(Integer.parseInt(two[4],16));
			    			BlueSettings.fieldCal.calMacAddress2[5] = (byte)(Integer.parseInt(two[5],16));
			    				
					        	
			    		}
					} catch (Exception e) {}
		    	}
		    }
		});
		mac3 = (EditText) rootView.findViewById(R.id.mac3);
		mac3.addTextChangedListener(new TextWatcher(){
		    public void afterTextChanged(Editable s) {

		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	if (setup == false){
			    	try {
			    		Matcher matcher = pattern.matcher(mac3.getText().toString());
			    		// Same validation and parsing as the first address, writing the third
			    		// slot.
			    		if (matcher.matches() == true && mac3.getText().toString().length() == 17){
			    			String[] three = mac3.getText().toString().split(" ");
					        
			    			BlueSettings.fieldCal.calMacAddress3[0] = (byte)(Integer.parseInt(three[0],16));
			    			BlueSettings.fieldCal.calMacAddress3[1] = (byte)(Integer.parseInt(three[1],16));
			    			BlueSettings.fieldCal.calMacAddress3[2] = (byte)(Integer.parseInt(three[2],16));
			    			BlueSettings.fieldCal.calMacAddress3[3] = (byte)(Integer.parseInt(three[3],16));
			    			BlueSettings.fieldCal.calMacAddress3[4] = (byte)(Integer.parseInt(three[4],16));
			    			BlueSettings.fieldCal.calMacAddress3[5] = (byte)(Integer.parseInt(three[5],16));
			    				
					        
					        
			    		}
					} catch (Exception e) {}
		    	}
		    }
		});
		string1 = (EditText) rootView.findViewById(R.id.string1);
		string1.addTextChangedListener(new TextWatcher(){
		    public void afterTextChanged(Editable s) {

		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	if (setup == false){
			    	try {
			    		// Text fields are stored trimmed on every keystroke with no format check,
			    		// so an empty field stores an empty string.
			    		BlueSettings.fieldCal.calMacString1 = string1.getText().toString().trim();
					} catch (Exception e) {}
		    	}
		    }
		});
		string2 = (EditText) rootView.findViewById(R.id.string2);
		string2.addTextChangedListener(new TextWatcher(){
		    public void afterTextChanged(Editable s) {

		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	if (setup == false){
			    	try {
			    		// Same trimmed copy as the first text field, into the second slot.
			    		BlueSettings.fieldCal.calMacString2 = string2.getText().toString().trim();
					} catch (Exception e) {}
		    	}
		    }
		});
		string3 = (EditText) rootView.findViewById(R.id.string3);
		string3.addTextChangedListener(new TextWatcher(){
		    public void afterTextChanged(Editable s) {

		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	if (setup == false){
			    	try {
			    		// Same trimmed copy as the first text field, into the third slot.
			    		BlueSettings.fieldCal.calMacString3 = string3.getText().toString().trim();
					} catch (Exception e) {}
		    	}
		    }
		});
		
		// Keeps the keyboard from opening on its own when the screen appears.
		getActivity().getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Called last, after every field and listener exists; it also clears setup, which lets the
		// listeners write.
		getCurrentSettings();
		
		return rootView;
	}
	
	/**
	 * Writes the stored bytes out as upper-case hex. A negative byte such as -1 prints as FF,
	 * because %X prints a negative Byte in its unsigned two-digit form.
	 */
	public static void getCurrentSettings(){
		// Each pair is followed by a space, and the trailing one is trimmed, for example
		// "0A 1B 2C 3D 4E 5F", so an edited pair is parsed back.
		String strMac = String.format("%02X ", BlueSettings.fieldCal.calMacAddress1[0]) + 
				String.format("%02X ", BlueSettings.fieldCal.calMacAddress1[1]) +
				String.format("%02X ", BlueSettings.fieldCal.calMacAddress1[2]) +
				String.format("%02X ", BlueSettings.fieldCal.calMacAddress1[3]) +
				String.format("%02X ", BlueSettings.fieldCal.calMacAddress1[4]) +
				String.format("%02X ", BlueSettings.fieldCal.calMacAddress1[5]);
		// Because setup is still true here, the listener ignores the change this call causes.
		mac1.setText(strMac.trim());
		strMac = String.format("%02X ", BlueSettings.fieldCal.calMacAddress2[0]) + 
				String.format("%02X ", BlueSettings.fieldCal.calMacAddress2[1]) +
				String.format("%02X ", BlueSettings.fieldCal.calMacAddress2[2]) +
				String.format("%02X ", BlueSettings.fieldCal.calMacAddress2[3]) +
				String.format("%02X ", BlueSettings.fieldCal.calMacAddress2[4]) +
				String.format("%02X ", BlueSettings.fieldCal.calMacAddress2[5]);
		mac2.setText(strMac.trim());
		strMac = String.format("%02X ", BlueSettings.fieldCal.calMacAddress3[0]) + 
				String.format("%02X ", BlueSettings.fieldCal.calMacAddress3[1]) +
				String.format("%02X ", BlueSettings.fieldCal.calMacAddress3[2]) +
				String.format("%02X ", BlueSettings.fieldCal.calMacAddress3[3]) +
				String.format("%02X ", BlueSettings.fieldCal.calMacAddress3[4]) +
				String.format("%02X ", BlueSettings.fieldCal.calMacAddress3[5]);
		mac3.setText(strMac.trim());
		// The stored strings must not be null here, since trim is called on them directly.
		string1.setText(BlueSettings.fieldCal.calMacString1.trim());
		string2.setText(BlueSettings.fieldCal.calMacString2.trim());
		string3.setText(BlueSettings.fieldCal.calMacString3.trim());
		// Cleared only after all six setText calls, so from here on the user's edits reach
		// BlueSettings.
		setup = false;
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
