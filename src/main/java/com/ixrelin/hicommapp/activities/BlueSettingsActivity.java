/*
 * Shows a tabbed screen for a unit's settings and moves those settings between the shared
 * BlueSettings structures and the unit through ADatcom. onCreate builds the tabs, initialises the
 * structures and calls setValues once to read the current values. The Update button calls
 * setValues again, this time writing first. setValues runs on a worker thread: an optional write
 * pass sends each structure with aInitData1, then a read pass fetches each one with aGetData1 and
 * loads it with setArray. Any failed call or exception shows an error dialog whose OK closes the
 * activity; on success the open tab reloads its controls from the structures.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.Button;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.service.ADatcom;
import com.ixrelin.hicommapp.util.BlueSettings;
import com.ixrelin.hicommapp.util.ComObject;
import com.ixrelin.hicommapp.util.MacConnected;

public class BlueSettingsActivity extends FragmentActivity  {
        
		/**
		 * Read by the worker's UI callback to decide which tab to refresh after a read-back.
		 */
		private FragmentTabHost mTabHost;
		
		Button btnUpdate;
		public static boolean setup = false;
	
        @Override
        protected void onCreate(Bundle savedInstanceState) {
        	
        	super.onCreate(savedInstanceState);
            setContentView(R.layout.fragment_blue_host);

            //Add tabs
            mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
            mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
            mTabHost.setBackgroundColor(0xFFD9DDDE);
            mTabHost.addTab(mTabHost.newTabSpec("antenna").setIndicator("Antenna", null), BlueAntenna.class, null);
            mTabHost.addTab(mTabHost.newTabSpec("fieldcal").setIndicator("Field Cal", null), BlueFieldCal.class, null); 
            
            // The three extra tabs exist only for units with a MAC schedule, so tab indexes 2 to 4
            // are valid only then; the write and read passes skip the schedule structure under the
            // same flag.
            if(MacConnected.hasMacSchedule == true){
            mTabHost.addTab(mTabHost.newTabSpec("macsch").setIndicator("MAC Sch", null), BlueMacSch.class, null);
            mTabHost.addTab(mTabHost.newTabSpec("btsch").setIndicator("BT Sch", null), BlueBTSch.class, null);
            mTabHost.addTab(mTabHost.newTabSpec("factory").setIndicator("Factory", null), BlueFactory.class, null);
            }
            
            //Initialise structures 
            BlueSettings.initialise();
            // Factory mode is cleared every time the activity is created, after the structures are
            // initialised.
            BlueSettings.factoryMode = false;
            
            //Load current settings into structures
            setValues(false, setup);
            
            //Add update listener to update button
            btnUpdate = (Button) findViewById(R.id.btnUpdate);
            // Update writes whatever the tabs have stored in BlueSettings and then reads the
            // structures back, so the screen shows the unit's reply after the write.
            btnUpdate.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				setValues(true, setup);
    			}  			
    		});      
        }
        
		/**
		 * toSet chooses whether the write pass runs before the read pass. Progress counts steps: 1
		 * to 5 for writes and 6 to 10 for reads, and the read steps end at 9 without a MAC
		 * schedule.
		 */
		public void setValues(final boolean toSet, boolean setup){

			//Create new progress bar dialog
			progress2 = new ProgressDialog(this);
			progress2.setTitle("Updating Settings");
			progress2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress2.setProgress(0);
			// The last step of a read-back sets the progress to 10.
			progress2.setMax(10);
			progress2.show();

			// Device calls run off the UI thread. Dialogs and tab refreshes touch views, so they
			// are posted back with runOnUiThread.
			new Thread(new Runnable() {
				public void run() {
					
					try {

				//Send previously set values to the HiHatSync
				if(toSet){
					//MAC Settings Structure
					ComObject lngRet = ADatcom.aInitData1((byte) 0x6D, BlueSettings.macSettings.toByteArray(), BlueSettings.macSettings.size(), 2);
					// A non-zero return value marks a failed call. The pass stops at the first
					// failure, and the structures after it are neither sent nor read.
					if(lngRet.getRetval() != 0) {
						progress2.dismiss();
						runOnUiThread(new Runnable() {
							public void run(){
								alertExit("Unable to set antenna settings", "Error", 1);
								
							}
						});
						Thread.interrupted();
						return;
					}
					progress2.setProgress(1);
					//Field Cal Structure
					lngRet = ADatcom.aInitData1((byte) 0x5D, BlueSettings.fieldCal.toByteArray(), BlueSettings.fieldCal.size(), 2);
					if(lngRet.getRetval() != 0) {
						progress2.dismiss();
						runOnUiThread(new Runnable() {
							public void run(){
								alertExit("Unable to set field calibration settings", "Error", 1);
								
							}
						});
						Thread.interrupted();
						return;
					}	
					progress2.setProgress(2);
					//MAC Schedule Stucture
					if(MacConnected.hasMacSchedule == true){
					lngRet = ADatcom.aInitData1((byte)0x62, BlueSettings.macSch.toByteArray(), BlueSettings.macSch.size(), 2);
					if(lngRet.getRetval() != 0) {
						progress2.dismiss();
						runOnUiThread(new Runnable() {
							public void run(){
								alertExit("Unable to set mac schedule settings", "Error", 1);
								
							}
						});
						Thread.interrupted();
						return;
					}
		
					}	
					progress2.setProgress(3);
					//Modem Options Structure
					lngRet = ADatcom.aInitData1((byte) 0x64, BlueSettings.lpModemOptions.toByteArray(), BlueSettings.lpModemOptions.size(), 2);
					if(lngRet.getRetval() != 0) {
						progress2.dismiss();
						runOnUiThread(new Runnable() {
							public void run(){
								alertExit("Unable to set modem settings", "Error", 1);
								
							}
						});
						Thread.interrupted();
						return;
					}
					progress2.setProgress(4);
					
					//Security Numbers Structure
					lngRet = ADatcom.aInitData1((byte) 0xDC, BlueSettings.securityCode.toByteArray(), BlueSettings.securityCode.size(), 2);
					// Waits 100 ms after the security write before checking its result. An
					// interrupt during the wait is only logged, and the pass goes on.
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(lngRet.getRetval() != 0) {
						progress2.dismiss();
						runOnUiThread(new Runnable() {
							public void run(){
								alertExit("Unable to set security number", "Error", 1);
								
							}
						});
						Thread.interrupted();
						return;
					}
					// A successful write with the text RESET ends here without the read-back, and
					// the dialog's OK closes the activity. Any other text continues to the read
					// pass.
					if("RESET".equals(BlueSettings.securityCode.securityText)){
						progress2.dismiss();
						runOnUiThread(new Runnable() {
							public void run(){
								alertExit("Unit reset", "", 1);
								
							}
						});
						Thread.interrupted();
						return;
					}

					progress2.setProgress(5);	
				}
					// Runs on both paths, after any write. The read pass then takes each size()
					// from the initialised structure and overwrites the structure with the unit's
					// reply through setArray.
					BlueSettings.initialise();

					
				//Send requests to get the settings
		
				//Field Cal Structure
				//Send get request
				ComObject lngRet = ADatcom.aGetData1((byte) 0x5C, BlueSettings.fieldCal.size(), 2);
				// Reads run in a different order from the writes, starting with field calibration.
				// Each reply's data is loaded only after its return value is zero.
				if(lngRet.getRetval() != 0) {
					progress2.dismiss();
					runOnUiThread(new Runnable() {
						public void run(){
							alertExit("Unable to get field calibration settings", "Error", 1);
							
						}
					});
					Thread.interrupted();
					return;
				}
				//Put the values in the structure
				BlueSettings.fieldCal.setArray(lngRet.getData());
				
				progress2.setProgress(6);
				
				//MAC Settings Structure
				//Send get request
				lngRet = ADatcom.aGetData1((byte) 0x6C, BlueSettings.macSettings.size(),2);
				if(lngRet.getRetval() != 0) {
					progress2.dismiss();
					runOnUiThread(new Runnable() {
						public void run(){
							alertExit("Unable to get antenna settings", "Error", 1);
							
						}
					});
					Thread.interrupted();
					return;
				}
				//Put the values in the structure
				BlueSettings.macSettings.setArray(lngRet.getData());
				
				progress2.setProgress(7);
				
				//Security Numbers Structure
				//Send get request
				lngRet = ADatcom.aGetData1((byte) 0xB1, BlueSettings.securityCode.size(), 2);
				if(lngRet.getRetval() != 0) {
					progress2.dismiss();
					runOnUiThread(new Runnable() {
						public void run(){
							alertExit("Unable to get security settings", "Error", 1);
							
						}
					});
					Thread.interrupted();
					return;
				}
				//Put the values in the structure
				BlueSettings.securityCode.setArray(lngRet.getData());
				
				progress2.setProgress(8);
				
				//Modem Options Structure
				//Send get request			
				lngRet = ADatcom.aGetData1((byte) 0x63, BlueSettings.lpModemOptions.size(), 2);
				
				if(lngRet.getRetval() != 0) {
					progress2.dismiss();
					runOnUiThread(new Runnable() {
						public void run(){
							alertExit("Unable to get modem settings", "Error", 1);
							
						}
					});
					Thread.interrupted();
					return;
				}
				//Put the values in the structure
				BlueSettings.lpModemOptions.setArray(lngRet.getData());
				
				progress2.setProgress(9);
				
				//MAC Schedule Stucture
				if(MacConnected.hasMacSchedule == true){
				//Send get request
				lngRet = ADatcom.aGetData1((byte)0x61, BlueSettings.macSch.size(), 2);
				if(lngRet.getRetval() != 0) {
					progress2.dismiss();
					runOnUiThread(new Runnable() {
						public void run(){
							alertExit("Unable to get mac schedule settings", "Error", 1);
							
						}
					});
					Thread.interrupted();
					return;
				}
				//Put the values in the structure
				BlueSettings.macSch.setArray(lngRet.getData());
				
				progress2.setProgress(10);
				}		
				
					} catch (Exception e) {
						// Any exception thrown in either pass lands here and is handled like a
						// failed call: progress closes, and an error dialog ends the activity.
						progress2.dismiss();
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run(){
								alertExit("Unable to get settings", "Error", 1);
								
							}
						});
						Thread.interrupted();
						return;
					}
					progress2.setProgress(5);
					// Reached only when every step of both passes succeeded.
					progress2.dismiss();
					
					//Update UI with current settings
					runOnUiThread(new Runnable() {
						public void run(){					
					
					// Only the visible tab is refreshed, through its static getCurrentSettings.
					// Indexes follow the addTab order in onCreate, so 0 is Antenna and 4 is
					// Factory.
					if(mTabHost.getCurrentTab() == 0)
						BlueAntenna.getCurrentSettings();
					else if(mTabHost.getCurrentTab() == 1)
						BlueFieldCal.getCurrentSettings();
					else if(mTabHost.getCurrentTab() == 2)
						BlueMacSch.getCurrentSettings();
					else if(mTabHost.getCurrentTab() == 3)
						BlueBTSch.getCurrentSettings();
					else if(mTabHost.getCurrentTab() == 4)
						BlueFactory.getCurrentSettings();		
						}
					});
				 }}).start();			
			}
		
		/**
		 * A new dialog is assigned on each setValues call and used by that call's worker thread.
		 */
		ProgressDialog progress2;
		Handler updateProgress = new Handler();
		
	// Function to create alert dialogs with messages
	private void alertExit(String text, String title, final int exit){
		// When exit is 1, as every caller here passes, OK finishes the activity; any other value
		// only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		@Override
			public void onClick(DialogInterface dialog, int id) {
				if (exit == 1){
					finish();}
						}
		});
		builder.setMessage(text).setTitle(title);		  
		AlertDialog dialog = builder.create();         
		dialog.show();		  
	}
		      

        
}
