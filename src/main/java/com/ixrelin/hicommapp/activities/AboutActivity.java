/*
 * Shows read-only details of the connected unit: serial number, firmware, system type, customer,
 * shipping date and comments. onCreate binds the views and calls getDetails, which opens a
 * four-step progress dialog and starts a worker thread. That thread reads the unit's
 * configuration, then, depending on the model in UnitConnected.SystemType, possibly its upgrade
 * level, then flash memory and the firmware version, each through ADatcom.aGetData1 with the size
 * of the matching type as the length. The results are posted back to the UI thread to fill the
 * disabled fields. Any non-zero return code or exception shows an alert through alertExit and ends
 * the thread early.
 */
package com.ixrelin.hicommapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.service.ADatcom;
import com.ixrelin.hicommapp.types.typeFlashMemory;
import com.ixrelin.hicommapp.types.typeHitracConfig;
import com.ixrelin.hicommapp.types.typeHitracVersion;
import com.ixrelin.hicommapp.types.typeSystemUpgrade;
import com.ixrelin.hicommapp.util.ComObject;
import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.Functions;
import com.ixrelin.hicommapp.util.UnitConnected;

public class AboutActivity extends Activity {
	/**
	 * Filled by the worker thread's final UI update; the four EditTexts are disabled there, so
	 * they only display values.
	 */
	EditText etCustomer, etShipped, etSystemType, etComments;
	TextView etSerial, etFirmware;
	/**
	 * Buffers that receive raw responses through setArray; config, flashMem and version are
	 * written on the worker thread, and flashMem is read on the UI thread after its last write.
	 */
	typeHitracConfig config = new typeHitracConfig();
	typeSystemUpgrade sysUp = new typeSystemUpgrade();
	typeFlashMemory flashMem = new typeFlashMemory();
	typeHitracVersion version = new typeHitracVersion();
	ProgressDialog progress;
	Handler updateProgress = new Handler();
	/**
	 * Serial number passed in by the launching intent; getStringExtra yields null if the extra is
	 * absent, and the value is shown unchanged.
	 */
	String serialNumber = new String();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_about);
		serialNumber = getIntent().getStringExtra("com.ixrelin.hicommapp.MESSAGE");
		etSerial = (TextView)findViewById(R.id.etSerial1);
		etFirmware = (TextView)findViewById(R.id.etFirmware1);
		etShipped = (EditText)findViewById(R.id.etShipped);
		etCustomer = (EditText)findViewById(R.id.etCustomer);
		etSystemType = (EditText)findViewById(R.id.etSystem);
		etComments = (EditText)findViewById(R.id.etComment);

		setTitle("About");
		// Keeps the soft keyboard closed when the screen opens, since the text fields are only for
		// display.
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDetails();
	}

	public void getDetails() {
		// The maximum of 4 matches the steps: 1 after the config read, 2 after the flash memory
		// read, 3 after the version read, 4 just before dismissing.
		progress = new ProgressDialog(this);
		progress.setTitle("Getting unit details");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setProgress(0);
		progress.setMax(4);
		progress.show();
		new Thread(new Runnable() {	
			@Override
			public void run() {
				ComObject lngRet;
				typeSystemUpgrade systemUpgrade = new typeSystemUpgrade();
				String systemType = new String();
				String primary = new String();
				String primSerial= new String();
				try {
					// Get unit config
					lngRet = ADatcom.aGetData1((byte) -120, config.size(), 2);
					if (lngRet.getRetval() != 0) {
						// Dialogs must be created on the UI thread, so the alert is posted there
						// while this thread dismisses the progress dialog and returns, skipping
						// every later read.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								alertExit("Getting Hi-Trac details failed", "Error", 1);
							}	
						});
						// Close dialog
						progress.dismiss();
						Thread.interrupted();
						return;
					}
					config.setArray(lngRet.getData());
					progress.setProgress(1);
					if (UnitConnected.SystemType == Constants.HITRACBLUE || UnitConnected.SystemType == Constants.HITRACBLUE2 || UnitConnected.SystemType == Constants.HITRACBLUET){
						// With Java precedence, BLUET and BLUE2 always take this branch, while
						// BLUE takes it only with firmware from 1.10.0 up to but not including
						// 2.0.0; for example BLUE on 1.12.0 enters, while BLUE on 2.1.0 falls to
						// the next branch.
						if ((UnitConnected.SystemType == Constants.HITRACBLUET || UnitConnected.SystemType == Constants.HITRACBLUE2)  ||  (UnitConnected.SystemType == Constants.HITRACBLUE && Functions.isFirmwareEqualOrAbove(1, 10, 0)) && !Functions.isFirmwareEqualOrAbove(2, 0, 0)) {
							// Get system type
							lngRet = ADatcom.aGetData1((byte) 124, sysUp.size(), 2);
							if (lngRet.getRetval() != 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										alertExit("Getting Hi-Trac details failed", "Error", 1);
									}	
								});
								// Close dialog
								progress.dismiss();
								Thread.interrupted();
								return;
							}
							sysUp.setArray(lngRet.getData());
							// The model name is set first and then replaced by the upgrade level:
							// levels 0 and 1 both give MAC ENCRYPTED, 2 gives ENCRYPTION UPGRADE,
							// and any other level keeps the model name.
							if (UnitConnected.SystemType == Constants.HITRACBLUE) {
								systemType = "HI-TRAC\ufffd BLUE";
							}
							if (UnitConnected.SystemType == Constants.HITRACBLUE2) {
								systemType = "HI-TRAC\ufffd BLUE2";
							}
							if (UnitConnected.SystemType == Constants.HITRACBLUET) {
								systemType = "HI-TRAC\ufffd BLUET";
							}

							if (sysUp.upgradeLevel == 0) {
								systemType = "MAC ENCRYPTED";
							}
							else if (sysUp.upgradeLevel == 1) {
								systemType = "MAC ENCRYPTED";
							}
							else if (sysUp.upgradeLevel == 2) {
								systemType = "ENCRYPTION UPGRADE";
							}   
							sysUp.upgradeString.trim();
						}
						else if (UnitConnected.SystemType == Constants.HITRACBLUE) {
							systemType = "HI-TRAC\ufffd BLUE";
						}
						// Get flash mem details
						lngRet = ADatcom.aGetData1((byte) -10, flashMem.size(), 2);
					}
					else if (UnitConnected.SystemType == Constants.HITRACUTC_WIM) {
						systemType = "HI-TRAC\ufffd UTC WIM";
						// UTC WIM units from firmware 1.4.0 report an upgrade level that replaces
						// the model name: 0 volumetric, 1 classification, 2 weigh-in-motion; older
						// firmware keeps the model name.
						if (Functions.isFirmwareEqualOrAbove(1, 4, 0)){
							// Get system type
							lngRet = ADatcom.aGetData1((byte) 124, systemUpgrade.size(), 2);
							// Unlike the other read failures, this alert passes 0, so tapping OK
							// closes only the dialog and the About screen stays open.
							if (lngRet.getRetval() != 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										alertExit("Unable to get system upgrade", "Error", 0);
									}	
								});
								// Close dialog
								progress.dismiss();
								Thread.interrupted();
								return;
							}
							systemUpgrade.setArray(lngRet.getData());
							if (systemUpgrade.upgradeLevel == 0) {
								systemType = "VOLUMETRIC";
							}
							else if (systemUpgrade.upgradeLevel == 1) {
								systemType = "CLASSIFICATION";
							}
							else if (systemUpgrade.upgradeLevel == 2) {
								systemType = "WEIGH-IN-MOTION";
							}   
							systemUpgrade.upgradeString.trim();
						}
						// Get flash mem details
						lngRet = ADatcom.aGetData1((byte) -10, flashMem.size(), 2);
					}
					else if (UnitConnected.SystemType == Constants.HITRACUTC_LOOP || UnitConnected.SystemType == Constants.HITRACUTC_LOOP_V2) { // UTC Loop
						if (UnitConnected.SystemType == Constants.HITRACUTC_LOOP) {
							systemType = "HI-TRAC\ufffd UTC LOOP";
						}
						else if (UnitConnected.SystemType == Constants.HITRACUTC_LOOP_V2) {
							systemType = "HI-TRAC\ufffd UTC LOOP V2";
						}
						// Get flash mem details
						lngRet = ADatcom.aGetData1((byte) -10, flashMem.size(), 2);
					}
					else if (UnitConnected.SystemType == Constants.HITRACUTC_ILOOP) { // iLoop
						systemType = "HI-TRAC\ufffd UTC iLOOP";
						// Get flash mem details
						lngRet = ADatcom.aGetData1((byte) -10, flashMem.size(), 2);
					}
					else if (UnitConnected.SystemType == Constants.HITRACCMU_V1) { // CMU V1
						systemType = "HI-TRAC\ufffd CMU V1";
						// Get flash mem details
						lngRet = ADatcom.aGetData1((byte) -10, flashMem.size(), 2);
					}
					else if (UnitConnected.SystemType == Constants.HITRACCMU_V2) { // CMU V2
						systemType = "HI-TRAC\ufffd CMU V2";
						// Get flash mem details
						lngRet = ADatcom.aGetData1((byte) -10, flashMem.size(), 2);
					}
					else if (UnitConnected.SystemType == Constants.HITRACCMU_V3) { // CMU V3
						systemType = "HI-TRAC\ufffd CMU V3";
						// Get flash mem details
						lngRet = ADatcom.aGetData1((byte) -10, flashMem.size(), 2);
					}
					else if (UnitConnected.SystemType == Constants.HITRACAQM) { // AQM-Gateway
						systemType = "HI-TRAC\ufffd AQM-Gateway";
						// Get flash mem details
						lngRet = ADatcom.aGetData1((byte) -10, flashMem.size(), 2);
					}
					else if (UnitConnected.SystemType == Constants.HITRACUTC_PIEZO || UnitConnected.SystemType == Constants.HITRACUTC_PIEZO_V2) { // UTC Piezo
						systemType = "HI-TRAC\ufffd UTC PIEZO";
						// The V2 name overrides the generic piezo name set just above, and an
						// upgrade level read on firmware 1.4.0 or later overrides both.
						if (UnitConnected.SystemType == Constants.HITRACUTC_PIEZO_V2) {
							systemType = "HI-TRAC\ufffd UTC PIEZO V2";
						}
						if (Functions.isFirmwareEqualOrAbove(1, 4, 0)){
							// Get system type
							lngRet = ADatcom.aGetData1((byte) 124, systemUpgrade.size(), 2);
							if (lngRet.getRetval() != 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										alertExit("Unable to get system upgrade", "Error", 0);
									}	
								});
								// Close dialog
								progress.dismiss();
								Thread.interrupted();
								return;
							}
							systemUpgrade.setArray(lngRet.getData());
							if (systemUpgrade.upgradeLevel == 0) {
								systemType = "VOLUMETRIC";
							}
							else if (systemUpgrade.upgradeLevel == 1) {
								systemType = "CLASSIFICATION";
							}
							else if (systemUpgrade.upgradeLevel == 2) {
								systemType = "WEIGH-IN-MOTION";
							}   
							systemUpgrade.upgradeString.trim();
						}
					}
					else {  // should be 100c
						systemType = "HI-TRAC\ufffd 100C";
					}
					// Checks whichever response the model branch above left in lngRet before its
					// data is loaded into flashMem.
					if (lngRet.getRetval() != 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								alertExit("Getting Hi-Trac details failed", "Error", 1);
							}	
						});
						// Close dialog
						progress.dismiss();
						Thread.interrupted();
						return;
					}
					flashMem.setArray(lngRet.getData());
					progress.setProgress(2);
					// Get firmware ver
					lngRet = ADatcom.aGetData1((byte) -68, version.size(), 2);
					if (lngRet.getRetval() != 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								alertExit("Getting Hi-Trac details failed", "Error", 1);
							}	
						});
						// Close dialog
						progress.dismiss();
						Thread.interrupted();
						return;
					}
					version.setArray(lngRet.getData());
					progress.setProgress(3);
					// Update UI
					if (UnitConnected.SystemType == Constants.HITRACBLUE2) { // Blue 2
						primSerial = flashMem.primSerialNumber + " / " + flashMem.sec1SerialNumber;
						systemType = flashMem.systemType;
						primary = primSerial; 
					}
					else {
						primary = version.primary;
					}

					// Locals captured by the anonymous Runnable must be final or effectively
					// final, and these were reassigned above, so they are copied first.
					final String firmwareF = primary;
					final String serialF = serialNumber;
					final String systemT = systemType;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							etShipped.setEnabled(false);
							etCustomer.setEnabled(false);
							etSystemType.setEnabled(false);
							etComments.setEnabled(false);
							etSerial.setText(serialF);
							etFirmware.setText(firmwareF);
							etSystemType.setText(systemT);
							etComments.setText(flashMem.generalComments);    		
							etCustomer.setText(flashMem.customer);
							etShipped.setText(flashMem.dateShipped);
							// If no system type text resulted, for example an empty string from
							// flash memory, N/A is shown instead.
							if (etSystemType.getText().toString().equals("")) {
								etSystemType.setText("N/A");
							}
						}	
					});
				}
				catch (Exception e) {
					// Any exception from the reads or from setArray lands here, and the screen
					// closes once the alert is acknowledged because fin is 1.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							alertExit("Error getting unit details", "Error", 1);
						}	
					});
					// Close dialog
					progress.dismiss();
					Thread.interrupted();
					return;
				}
				// Reached only on success, since every failure path returns earlier.
				progress.setProgress(4);
				progress.dismiss();
			}
		}).start();
	}

	/**
	 * Closes the screen; the View parameter gives it the signature Android uses for click handlers
	 * declared in a layout.
	 */
	public void updateClicked(View v) {
		finish();
	}


	/**
	 * Shows an OK alert; fin 1 finishes the activity when OK is tapped, while any other value only
	 * closes the dialog.
	 */
	private void alertExit(String strMessage, String strTitle, final int fin) {
		// Setup the alert builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();
				if (fin == 1) {
					finish();
				}
			}
		});
		builder.setMessage(strMessage).setTitle(strTitle);
		AlertDialog dialog = builder.create();
		dialog.show();
	}


	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		/**
		 * Inflates the same layout as the activity without attaching it to the container, since
		 * the fragment framework adds the returned view itself.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_about, container,
					false);
			return rootView;
		}
	}

}
