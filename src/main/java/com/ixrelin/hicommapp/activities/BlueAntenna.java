/*
 * Shows and edits the unit's antenna and repeat-buffer settings held in BlueSettings.macSettings.
 * onCreateView inflates the layout, stores each widget in a static field, attaches listeners, then
 * calls getCurrentSettings to copy the stored values into the widgets. The listeners act only when
 * the static setup flag is false, so widget changes made while loading write nothing back. Each
 * listener rebuilds one packed field from the current widget states: macEnabled as bit flags,
 * enableRepeatBuffer as a timeout plus flag bits, antennaPower as two nibbles, and
 * repeatBufferSize. Because the widgets are static, getCurrentSettings can be called without an
 * instance, but only after onCreateView has assigned them.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.util.BlueSettings;
import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.Functions;
import com.ixrelin.hicommapp.util.UnitConnected;

public class BlueAntenna extends Fragment {
	ProgressDialog progress;
	View rootView;
	Handler updateProgress = new Handler();
	
    /**
     * True while widgets are being filled from stored settings; every listener checks it and skips
     * its write, so loading cannot overwrite the settings it is reading.
     */
    static boolean setup=true;
    static Spinner primPowerSpn,auxPowerSpn,spnRepeat;
	static ToggleButton auxBtn,primBtn;
	/**
	 * Mirrors bit 0x20 of macEnabled. No widget edits it, so it is kept here for the listeners to
	 * put that bit back when they rebuild macEnabled.
	 */
	static int powerSource;
	/**
	 * Mirrors bit 0x80 of macEnabled and, like powerSource, is only carried through the macEnabled
	 * rebuilds.
	 */
	static int gprsAux=0;
	static EditText bufferTimeoutTxt,bufferSizeTxt;
	static ToggleButton bufferTgl;
	static CheckBox fastScanModeBtn;
	static CheckBox testingModeBtn, displayModeBtn;
	static TextView lblRepeatin;
	static CheckBox	fieldCalBtn;
	/**
	 * Set by getCurrentSettings to 1 when bit 0x02 of enableRepeatBuffer is set, otherwise 0.
	 */
	static int bufferRepeat;
	static int testingMode;
	static int fastScanMode;	
	static int displayMode;	
	static int fieldCal;	
	static boolean setupDisplay=true;
	
	 @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	rootView = inflater.inflate(R.layout.fragment_blue, container, false);
	       
	        // setup stays true until getCurrentSettings ends it, so listener calls triggered while
	        // the widgets are wired and filled make no writes.
	        setup=true;
	        setupDisplay=true;
	       
	        bufferTgl=(ToggleButton) rootView.findViewById(R.id.bufferTgl);
	        // Turning the buffer on or off enables or disables the timeout field and unit spinner,
	        // then stores the new enable bit.
	        bufferTgl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {											
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if (!setup){
						if(isChecked){
							bufferTimeoutTxt.setEnabled(true);
							spnRepeat.setEnabled(true);
						}
						else{
							bufferTimeoutTxt.setEnabled(false);
							spnRepeat.setEnabled(false);
						}
	     				// Rebuilds enableRepeatBuffer from scratch: the timeout goes in the high
	     				// byte, bit 0 is the buffer enable and bit 1 selects seconds over minutes.
	     				// An empty or non-numeric timeout field keeps the timeout already stored.
	     				// Example: a timeout of 30, enabled, in seconds gives 30*256 | 1 | 2 = 7683
	     				// (0x1E03).
	     				try{
	     				BlueSettings.macSettings.enableRepeatBuffer=(short)(Integer.parseInt(bufferTimeoutTxt.getText().toString())*256);
	     				}catch(Exception e){BlueSettings.macSettings.enableRepeatBuffer&=0x7f00;}
	   		    		if(bufferTgl.isChecked())BlueSettings.macSettings.enableRepeatBuffer|=0x01;
						if(spnRepeat.getSelectedItemPosition() == 1)BlueSettings.macSettings.enableRepeatBuffer|=0x02;
					}
				}										
			});
	        
	        bufferTimeoutTxt=(EditText) rootView.findViewById(R.id.bufferTimeoutTxt);
 			bufferTimeoutTxt.addTextChangedListener(new TextWatcher() {												
				@Override
				public void afterTextChanged(Editable s) {}												
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {}												
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) 
				{	
					if (!setup){
						try{
							// The timeout occupies bits 8 to 14 (mask 0x7f00), so values above 127
							// are replaced by "127". Example: typing 200 gives 127*256 = 32512
							// (0x7F00). setText re-enters this listener, which stores the same
							// value. Empty or non-numeric text throws and is ignored, keeping the
							// stored value.
							if (Integer.parseInt(bufferTimeoutTxt.getText().toString())>127) bufferTimeoutTxt.setText("127");						
    		     			BlueSettings.macSettings.enableRepeatBuffer=(short)(Integer.parseInt(bufferTimeoutTxt.getText().toString())*256);
							if(bufferTgl.isChecked())BlueSettings.macSettings.enableRepeatBuffer|=0x01;
							if(spnRepeat.getSelectedItemPosition() == 1)BlueSettings.macSettings.enableRepeatBuffer|=0x02;
						}catch(Exception e){}
					}
				}
			});
			
	        bufferSizeTxt=(EditText) rootView.findViewById(R.id.bufferSizeTxt);
 			bufferSizeTxt.addTextChangedListener(new TextWatcher() {												
				@Override
				public void afterTextChanged(Editable s) {}												
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {}												
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) 
				{
					try{
						// Parsed as a short. Empty text or a number out of short range throws and
						// is ignored, so the previous size stays. getCurrentSettings shows only
						// the low byte of this value.
						if (!setup)BlueSettings.macSettings.repeatBufferSize=Short.parseShort(bufferSizeTxt.getText().toString());
					}catch(Exception e){}
				}
			});
			
			primBtn=(ToggleButton) rootView.findViewById(R.id.primBtn);
            // Rebuilds the whole macEnabled value from every widget, starting at 0 or 1. Bit
            // values are 1 primary, 2 auxiliary, 4 display, 8 testing, 16 fast scan, 32
            // powerSource, 64 field calibration, 128 gprsAux. Each is added at most once, so the
            // sum equals an OR. Example: primary and field calibration checked with powerSource 1
            // gives 1+64+32 = 97 (0x61).
            primBtn.setOnClickListener(new View.OnClickListener() {
   					public void onClick(View arg0) {
   							if (!setup){
   								if(primBtn.isChecked())BlueSettings.macSettings.macEnabled=1; else BlueSettings.macSettings.macEnabled=0;
   								if(auxBtn.isChecked())BlueSettings.macSettings.macEnabled+=2;
   								if(displayModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=4;
   								if(testingModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=8;
   								if(fastScanModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=16;
   								if(powerSource == 1)BlueSettings.macSettings.macEnabled+=32;
   								if(fieldCalBtn.isChecked())BlueSettings.macSettings.macEnabled+=64;
								if(gprsAux == 1)BlueSettings.macSettings.macEnabled+=128;
   							}
   					}
   			});
            
			auxBtn=(ToggleButton) rootView.findViewById(R.id.auxBtn);
   			// Same full macEnabled rebuild as the primary button, so toggling the auxiliary button
   			// keeps all other flags as the widgets show them.
   			auxBtn.setOnClickListener(new View.OnClickListener() {
   					public void onClick(View arg0) {
   							if (!setup){
   								if(primBtn.isChecked())BlueSettings.macSettings.macEnabled=1; else BlueSettings.macSettings.macEnabled=0;
   								if(auxBtn.isChecked())BlueSettings.macSettings.macEnabled+=2;
   								if(displayModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=4;
   								if(testingModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=8;
   								if(fastScanModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=16;
   								if(powerSource == 1)BlueSettings.macSettings.macEnabled+=32;
   								if(fieldCalBtn.isChecked())BlueSettings.macSettings.macEnabled+=64;
								if(gprsAux == 1)BlueSettings.macSettings.macEnabled+=128;
   							}
   					}
   			});
   			
   			displayModeBtn=(CheckBox) rootView.findViewById(R.id.displayModeBtn);
   			// Same macEnabled rebuild; the display-mode check box supplies bit 0x04.
   			displayModeBtn.setOnClickListener(new View.OnClickListener() {
  					public void onClick(View arg0) {
  							if (!setup){
  								if(primBtn.isChecked())BlueSettings.macSettings.macEnabled=1; else BlueSettings.macSettings.macEnabled=0;
  								if(auxBtn.isChecked())BlueSettings.macSettings.macEnabled+=2;
  								if(displayModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=4;
  								if(testingModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=8;
  								if(fastScanModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=16;
  								if(powerSource == 1)BlueSettings.macSettings.macEnabled+=32;
  								if(fieldCalBtn.isChecked())BlueSettings.macSettings.macEnabled+=64;
								if(gprsAux == 1)BlueSettings.macSettings.macEnabled+=128;
  							}
  					}
  			});
   			
   			fieldCalBtn=(CheckBox) rootView.findViewById(R.id.fieldCalBtn);
   			// Same macEnabled rebuild; the field-calibration check box supplies bit 0x40.
   			fieldCalBtn.setOnClickListener(new View.OnClickListener() {
  					public void onClick(View arg0) {
  							if (!setup){
  								if(primBtn.isChecked())BlueSettings.macSettings.macEnabled=1; else BlueSettings.macSettings.macEnabled=0;
  								if(auxBtn.isChecked())BlueSettings.macSettings.macEnabled+=2;
  								if(displayModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=4;
  								if(testingModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=8;
  								if(fastScanModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=16;
  								if(powerSource == 1)BlueSettings.macSettings.macEnabled+=32;
  								if(fieldCalBtn.isChecked())BlueSettings.macSettings.macEnabled+=64;
								if(gprsAux == 1)BlueSettings.macSettings.macEnabled+=128;
  							}
  					}
  			});
            
   			testingModeBtn=(CheckBox) rootView.findViewById(R.id.testModeBtn);
   			// Same macEnabled rebuild; the testing-mode check box supplies bit 0x08.
   			testingModeBtn.setOnClickListener(new View.OnClickListener() {
  					public void onClick(View arg0) {
  							if (!setup){
  								if(primBtn.isChecked())BlueSettings.macSettings.macEnabled=1; else BlueSettings.macSettings.macEnabled=0;
  								if(auxBtn.isChecked())BlueSettings.macSettings.macEnabled+=2;
  								if(displayModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=4;
  								if(testingModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=8;
  								if(fastScanModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=16;
  								if(powerSource == 1)BlueSettings.macSettings.macEnabled+=32;
  								if(fieldCalBtn.isChecked())BlueSettings.macSettings.macEnabled+=64;
								if(gprsAux == 1)BlueSettings.macSettings.macEnabled+=128;
  							}
  					}
  			});
   			
   			fastScanModeBtn=(CheckBox) rootView.findViewById(R.id.fastScanBtn);
   			// Same macEnabled rebuild; the fast-scan check box supplies bit 0x10.
   			fastScanModeBtn.setOnClickListener(new View.OnClickListener() {
  					public void onClick(View arg0) {
  							if (!setup){
  								if(primBtn.isChecked())BlueSettings.macSettings.macEnabled=1; else BlueSettings.macSettings.macEnabled=0;
  								if(auxBtn.isChecked())BlueSettings.macSettings.macEnabled+=2;
  								if(displayModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=4;
  								if(testingModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=8;
  								if(fastScanModeBtn.isChecked())BlueSettings.macSettings.macEnabled+=16;
  								if(powerSource == 1)BlueSettings.macSettings.macEnabled+=32;
  								if(fieldCalBtn.isChecked())BlueSettings.macSettings.macEnabled+=64;
								if(gprsAux == 1)BlueSettings.macSettings.macEnabled+=128;
  							}
  					}
  			});
            
            // Position 0 is minutes and position 1 is seconds; only position 1 sets bit 0x02 of
            // enableRepeatBuffer.
            String[] spinnerItems = {"Minutes", "Seconds"};
            spnRepeat = (Spinner) rootView.findViewById(R.id.spnRepeat);
        	final ArrayAdapter<String> repeatAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems); 
        	spnRepeat.setAdapter(repeatAdapter);
        	// Changing the unit rebuilds enableRepeatBuffer the same way the buffer toggle does,
        	// keeping the timeout and enable bit in step with the widgets.
        	spnRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){				 
    			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {	
    				if (!setup){
   		     			try{
   		     			BlueSettings.macSettings.enableRepeatBuffer=(short)(Integer.parseInt(bufferTimeoutTxt.getText().toString())*256);
   		     			}catch(Exception e){BlueSettings.macSettings.enableRepeatBuffer&=0x7f00;}
						if(bufferTgl.isChecked())BlueSettings.macSettings.enableRepeatBuffer|=0x01;
						if(spnRepeat.getSelectedItemPosition() == 1)	BlueSettings.macSettings.enableRepeatBuffer|=0x02;
    				}
    			}	
    			public void onNothingSelected(AdapterView<?> parent) {}
        	});
    			
        	primPowerSpn = (Spinner) rootView.findViewById(R.id.primSpn);
        	primPowerSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){				 
    			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {	
    				if (!setup){
    					// Both spinners are read, so changing either one rewrites both nibbles.
    					// auxPowerSpn is assigned further down, but this listener only writes
    					// after setup ends, by which time it exists.
    					int primPower=Integer.parseInt(primPowerSpn.getSelectedItem().toString());
    					int auxPower=Integer.parseInt(auxPowerSpn.getSelectedItem().toString());
    					// auxiliary power in the high nibble, primary in the low nibble
    					BlueSettings.macSettings.antennaPower=(byte) ((auxPower*16)|primPower);
		    		}
    			}	
    			public void onNothingSelected(AdapterView<?> parent) {}
        	});
        	
        	auxPowerSpn = (Spinner) rootView.findViewById(R.id.auxSpn);
        	auxPowerSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){				 
    			// Same packing as the primary spinner. Example: auxiliary 3 and primary 5 give
    			// 3*16|5 = 53 (0x35).
    			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {	
    				if (!setup){
    					int primPower=Integer.parseInt(primPowerSpn.getSelectedItem().toString());
    					int auxPower=Integer.parseInt(auxPowerSpn.getSelectedItem().toString());
    					BlueSettings.macSettings.antennaPower=(byte) ((auxPower*16)|primPower);
    				}
    			}	
    			public void onNothingSelected(AdapterView<?> parent) {}
        	});
        			
        	lblRepeatin=(TextView) rootView.findViewById(R.id.lblRepeatin);
        	
        	// For HITRACBLUE units whose PrimaryFirmware lies strictly between 21 and 23, the
        	// minutes/seconds choice and its label are hidden.
        	if((UnitConnected.SystemType==Constants.HITRACBLUE)&&(UnitConnected.PrimaryFirmware>21)&&(UnitConnected.PrimaryFirmware<23)){
        		spnRepeat.setVisibility(View.GONE);
            	lblRepeatin.setVisibility(View.GONE);
            } 
    		// For HITRACBLUE2 units where Functions.isFirmwareEqualOrAbove(2, 7, 1) holds, the
    		// unit spinner and its label are shown.
    		if((UnitConnected.SystemType==Constants.HITRACBLUE2)&&Functions.isFirmwareEqualOrAbove(2, 7, 1)){
    			spnRepeat.setVisibility(View.VISIBLE);
            	lblRepeatin.setVisibility(View.VISIBLE);
    		}
    		    		
        	// Keeps the soft keyboard hidden when the fragment opens, although it holds text
        	// fields.
        	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    		// One adapter built from R.array.power_array serves both power spinners, so the
    		// primary and auxiliary lists always match.
    		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),R.array.power_array, 
    			                                 android.R.layout.simple_spinner_item);
    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
    		primPowerSpn.setAdapter(adapter); 
    		auxPowerSpn.setAdapter(adapter); 
    		setupDisplay=false;
    		
    		// Loads the stored settings into the new widgets and ends setup, also after a tab switch.
    		getCurrentSettings();
    		
    		return rootView;
    }
	 
	 /**
	  * Copies the stored settings into the widgets, then ends setup mode. setup is true while it
	  * runs, so the listeners it triggers do not write anything back.
	  */
	 public  static void  getCurrentSettings(){
		 setup=true;
		 if ((BlueSettings.macSettings.macEnabled&0x01)==0x01){
			 primBtn.setChecked(true);
		 }
		 else{
			 primBtn.setChecked(false);
		 }
		 
 		 if ((BlueSettings.macSettings.macEnabled&0x02)==0x02){
			 auxBtn.setChecked(true);
		 }
		 else{
			 auxBtn.setChecked(false);
		 }
 		 
		 if ((BlueSettings.macSettings.macEnabled&0x04)==0x04){
			 displayModeBtn.setChecked(true);
		 }
		 else displayModeBtn.setChecked(false);
		 		 
		 if ((BlueSettings.macSettings.macEnabled&0x08)==0x08){
			 testingModeBtn.setChecked(true);
		 }
		 else testingModeBtn.setChecked(false);
		 
		 if ((BlueSettings.macSettings.macEnabled&0x10)==0x10){
			 fastScanModeBtn.setChecked(true);
		 }
		 else fastScanModeBtn.setChecked(false);
		 
		 // These two flags have no widget and are held in statics so the listeners can restore
		 // bits 0x20 and 0x80.
		 if ((BlueSettings.macSettings.macEnabled&0x20)==0x20) powerSource = 1; else powerSource = 0;
		 if ((BlueSettings.macSettings.macEnabled&0x40)==0x40) fieldCalBtn.setChecked(true); else fieldCalBtn.setChecked(false);
		 if ((BlueSettings.macSettings.macEnabled&0x80)==0x80)gprsAux = 1; else gprsAux = 0;
					 
		 // Bit 0 of enableRepeatBuffer drives the toggle and the enabled state of the size field,
		 // timeout field and unit spinner together.
		 if ((BlueSettings.macSettings.enableRepeatBuffer&0x01)==0x01){
			 bufferTgl.setChecked(true);
			 bufferSizeTxt.setEnabled(true);
			 bufferTimeoutTxt.setEnabled(true);
			 spnRepeat.setEnabled(true);
	    }	
	 	else{
	 		 bufferSizeTxt.setEnabled(false);
			 bufferTimeoutTxt.setEnabled(false);
			 bufferTgl.setChecked(false);
			 spnRepeat.setEnabled(false);
	 	}	
		 if ((BlueSettings.macSettings.enableRepeatBuffer&0x02)==0x02){
			 spnRepeat.setSelection(1);
	    } else spnRepeat.setSelection(0);	 
		 
		 // only the low byte holds the buffer size
		 bufferSizeTxt.setText(Integer.toString(BlueSettings.macSettings.repeatBufferSize & 0xFF));
		 // The timeout is bits 8 to 14. Example: 0x1E03 masks to 0x1E00, and 0x1E00/256 shows 30.
		 bufferTimeoutTxt.setText(Integer.toString((BlueSettings.macSettings.enableRepeatBuffer&0x7f00)/256));
		 		 
		 if ((BlueSettings.macSettings.enableRepeatBuffer&0x02)==0x02){
			 bufferRepeat=1;			 
		 }
		 else{
			 bufferRepeat=0;
		 }
		 
		 int intPower;
		 
		 // The primary power index is the low nibble, clamped to 6 so the spinner is never asked
		 // for a higher position. Example: 0x35 selects index 5, and 0x0F selects 6.
		 intPower=BlueSettings.macSettings.antennaPower & 0x0F;
		 if (intPower>6)intPower=6;
		 primPowerSpn.setSelection(intPower);
		 
		 // The auxiliary power index is the high nibble shifted down by dividing by 16, with the
		 // same clamp. Example: 0x35 gives 3.
		 intPower=(BlueSettings.macSettings.antennaPower & 0xF0)/16;
		 if (intPower>6)intPower=6;
		 auxPowerSpn.setSelection(intPower);
		 
		 // From here on, user edits to the widgets are written back to BlueSettings.macSettings.
		 setup=false;
	 }
	  
	 /**
	  * Shows a dialog with one OK button. After OK, mode 1 also finishes the host activity, while
	  * any other mode only dismisses the dialog.
	  */
	 private void alertExit(String theMessage,String theMessageHeader,final int theMode){	        
		 AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		 
		 alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	 		     @Override
	 		     	public void onClick(DialogInterface dialog, int id) {
	 		    	 dialog.dismiss();
	 		    	 if (theMode==1) getActivity().finish();
	 		     }
	 		 });
		 
		 	alert.setMessage(theMessage).setTitle(theMessageHeader);		
		 	AlertDialog dialog = alert.create();
		 	
		 	dialog.show();
	 }

}
