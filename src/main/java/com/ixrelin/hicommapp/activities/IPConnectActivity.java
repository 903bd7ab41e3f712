/*
 * Connects the app to a unit over TCP, using a host and port typed by the user. The host and port
 * are checked with a regex, and a socket is then opened on a background thread. Back on the UI
 * thread, the socket is passed to ADatcom and the typed serial becomes the site ID. A second
 * thread runs the security exchange and reads unit info, and reduces the result to a code from 0
 * to 3. A third thread turns that code into static capability flags on MacConnected and then opens
 * OptionsActivity. The calls must run in the order checkIP, connectIP, configureIP, securityCheck,
 * securityComplete, since each step reads the state the one before it left in socket, serialNumber
 * and UnitConnected.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.service.ADatcom;
import com.ixrelin.hicommapp.types.typeGeneralRedimType;
import com.ixrelin.hicommapp.types.typeSecurityCode;
import com.ixrelin.hicommapp.types.typeVersion;
import com.ixrelin.hicommapp.util.ComObject;
import com.ixrelin.hicommapp.util.Functions;
import com.ixrelin.hicommapp.util.MacConnected;
import com.ixrelin.hicommapp.util.UnitConnected;

import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPConnectActivity extends ActionBarActivity {

	Button btnConnectIP;
	View rootView;
	EditText etIP;
	EditText etPort;
	EditText etSerial;
	/**
	 * Shared by securityCheck and securityComplete; each of them replaces it with a new horizontal
	 * dialog.
	 */
	ProgressDialog progress;
	/**
	 * Spinner that is shown only while the socket is being opened in connectIP.
	 */
	ProgressDialog progressD;
	/**
	 * Written by the connect thread and then read on the UI thread by configureIP; it stays null
	 * if the connection attempt failed.
	 */
	Socket socket;
	typeVersion version = new typeVersion();
	/**
	 * Set in configureIP before the security thread starts, then parsed as the security number and
	 * passed to OptionsActivity.
	 */
	private String serialNumber = null;
	Handler updateProgress = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_ipconnect);

		btnConnectIP = (Button) findViewById(R.id.btnConnectIP);
		btnConnectIP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkIP();

			}
		});
		
		etIP = (EditText) findViewById(R.id.etIP);
		etPort = (EditText) findViewById(R.id.etPort);
		etSerial = (EditText) findViewById(R.id.etSerial);
	}

	private void checkIP() {
		Pattern pattern = Pattern.compile("((?:(?:[0-9]{1,3}\\.){3}[0-9]{1,3})|(?:(?:[a-zA-Z0-9](?:[a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6})):([0-9]{3,5})");
		// Host and port are joined with ":" so that a single matches() call checks both fields and
		// the groups can then split them again.
		Matcher matcher = pattern.matcher(etIP.getText().toString() + ":" + etPort.getText().toString());
		boolean valid = matcher.matches();

		if (valid) {
			String ipAdd = matcher.group(1);
			String ipPort = matcher.group(2);
			connectIP(ipAdd, ipPort);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.setMessage("Invalid IP Address").setTitle("Error");
			AlertDialog dialog = builder.create();
			dialog.show();
		}

	}

	/**
	 * The blocking connect runs off the UI thread, and every outcome is handed back through
	 * runOnUiThread. On failure, alertExit is called with 0, so the activity stays open and the
	 * user can try again.
	 */
	private void connectIP(final String ipAdd, final String ipPort) {
		
		progressD = new ProgressDialog(IPConnectActivity.this);
		progressD.setTitle("Connecting to unit");
		progressD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressD.setCancelable(false);
		progressD.show();
		
		Thread thrdConnectIP = new Thread(new Runnable() {

			public void run() {
				try {
					Integer port = Integer.parseInt(ipPort);
					try {
						// The Socket constructor blocks until it connects or throws. A 5-digit
						// port above 65535, such as 70000, passes the regex but throws here, and
						// ends in the same "Unable to connect" alert.
						socket = new Socket(ipAdd, port);
				
					} catch (Exception e) {
						e.printStackTrace();
						progressD.dismiss();
						runOnUiThread(new Runnable() {
							public void run() {
								alertExit("Unable to connect", "Error", 0);
							}
						});
						Thread.interrupted();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					progressD.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							alertExit("Unable to connect", "Error", 0);
						}
					});
					Thread.interrupted();
					return;
				}
				progressD.setProgress(3);
				progressD.dismiss();
				// configureIP is posted to the UI thread because it reads the serial EditText and
				// shows dialogs.
				runOnUiThread(new Runnable() {
					public void run() {
						configureIP();
					}
				});
			}
		});
		thrdConnectIP.start();
	}

	private void configureIP() {
		if (socket != null) {
			ADatcom.connect(null, null, socket);
			// The serial is read now, after the connection succeeds, so any edit made while
			// connecting is included.
			serialNumber = etSerial.getText().toString();
			UnitConnected.SiteID = serialNumber;
			securityCheck();
		} else {
			alertExit("Error connecting to port", "Error", 0);
		}
	}
	
	/**
	 * Outcome codes passed to securityComplete: 1 continues, 2 means a communications failure, 3
	 * means retval 0x50 from the second attempt, and 0 means rejected unit info. An exception
	 * skips securityComplete and shows an alert that closes the activity.
	 */
	private void securityCheck() {
		progress = new ProgressDialog(IPConnectActivity.this);
		progress.setTitle("Connecting...");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setProgress(0);
		progress.setMax(3);
		progress.show();
		Thread thrdSecurityCheck = new Thread(new Runnable() {

			public void run() {
				try {
					typeSecurityCode securityCode = new typeSecurityCode();
					// An empty or non-numeric serial throws NumberFormatException here, so control
					// goes to the catch block below.
					securityCode.securityNumber = Integer.parseInt(serialNumber);
					securityCode.passwordText = "TDCS";
					securityCode.clearanceText = "ENGINEER";
					securityCode.securityText = "TDC";
					boolean pass = false;
					// The security block is sent with final argument 2 first. Any nonzero retval
					// leads to a retry with argument 1 before the code checks retval.
					ComObject lngRet = ADatcom.aInitData1((byte) 0xB2, securityCode.toByteArray(), securityCode.size(),2);
					if (lngRet.getRetval() == 0) {
						pass = true;
					}else{
						lngRet = ADatcom.aInitData1((byte) 0xB2, securityCode.toByteArray(), securityCode.size(),1);
						if (lngRet.getRetval() == 0) {
							pass = true;
						} else if (lngRet.getRetval() == 0x50) {
							progress.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									securityComplete(3);
								}
							});
							Thread.interrupted();
							return;
						} else {
							progress.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									securityComplete(2);
								}
							});
							Thread.interrupted();
							return;
						}
					}

					progress.setProgress(1);
					if (pass == true) {
						// All flags are cleared before the unit is queried, so values left from an
						// earlier connection do not carry over; securityComplete sets only the
						// ones that apply.
						MacConnected.isMacCapable = false;
						MacConnected.hasBlocked = false;
						MacConnected.hasBTSchedule = false;
						MacConnected.hasDisplayMode = false;
						MacConnected.hasFastScanMode = false;
						MacConnected.hasPedMode = false;
						MacConnected.hasFieldCalMode = false;
						MacConnected.hasGPRSProtonAux = false;
						MacConnected.hasMacSchedule = false;
						MacConnected.hasTestingMode = false;
						MacConnected.hasTwoAntennas = false;
						MacConnected.hasExtendedConfig = false;
						MacConnected.hasStartDelay = false;
						MacConnected.hasTags = false;
						MacConnected.hasStatusByte = false;

						typeGeneralRedimType genRedimInfo = new typeGeneralRedimType();
						// Any nonzero retval from this read is reported as code 2.
						lngRet = ADatcom.aGetData1((byte) 0x99, 4, 2);
						if (lngRet.getRetval() != 0) {
							progress.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									securityComplete(2);
								}
							});
							Thread.interrupted();
							return;
						} else {
							genRedimInfo.setArray(lngRet.getData());
							// Only this branch assigns SystemType here, taken from the lanes
							// field. The other branches leave UnitConnected.SystemType as it was.
							if (genRedimInfo.daysStorage == 0xF0F) {
								UnitConnected.SystemType = genRedimInfo.lanes;
								UnitConnected.IsEvolution = true;
								progress.dismiss();
								runOnUiThread(new Runnable() {
									public void run() {
										securityComplete(1);
									}
								});
								Thread.interrupted();
								return;
							} else if (genRedimInfo.daysStorage > 64 && genRedimInfo.lanes > 8) {
								progress.dismiss();
								runOnUiThread(new Runnable() {
									public void run() {
										securityComplete(0);
									}
								});
								Thread.interrupted();
								return;
							} else {
								UnitConnected.IsEvolution = false;
								progress.dismiss();
								runOnUiThread(new Runnable() {
									public void run() {
										securityComplete(1);
									}
								});
								Thread.interrupted();
								return;
							}
						}
					} else {
						progress.dismiss();
						runOnUiThread(new Runnable() {
							public void run() {
								securityComplete(0);
							}
						});
						Thread.interrupted();
						return;
					}
				} catch (Exception e) {
					progress.dismiss();
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							alertExit("Unable to connect", "Error", 1);
						}
					});
					Thread.interrupted();
					return;
				}
			}
		});
		thrdSecurityCheck.start();
	}
	
	/**
	 * Only code 1 leads to OptionsActivity. Codes 2 and 3 and any other value show an error whose
	 * OK button closes the activity.
	 */
	private void securityComplete(final int secCode) {
		final int security = secCode;
		progress = new ProgressDialog(this);
		progress.setTitle("Getting Unit Details");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setProgress(0);
		progress.setMax(3);
		progress.show();
		Thread thrdSecurityComplete = new Thread(new Runnable() {

			public void run() {
				// This runs before the code is tested, so it runs for every code.
				Functions.getVersion();
				if(security == 1){
					// SystemType chooses the flag set: 0x20 sets only isMacCapable, 0x24 and 0x25
					// set the full set, and 0x17 and 0x19 set a base set. A type matching none of
					// these keeps every flag false as cleared in securityCheck.
					if (UnitConnected.SystemType == 0x20) {
						MacConnected.isMacCapable = true;
					}else if (UnitConnected.SystemType == 0x17) {
						MacConnected.isMacCapable = true;
						MacConnected.hasBlocked = true;
						MacConnected.hasBTSchedule = true;
						MacConnected.hasDisplayMode = true;
						MacConnected.hasFieldCalMode = true;
						if (UnitConnected.PrimaryFirmware > 0x14 || Functions.isFirmwareEqualOrAbove(1, 0, 0)){
							MacConnected.hasGPRSProtonAux = true;
						}
						MacConnected.hasMacSchedule = true;
						MacConnected.hasTestingMode = true;
						MacConnected.hasTwoAntennas = true;
						if (Functions.isFirmwareEqualOrAbove(1, 3, 0)) {
							MacConnected.hasPedMode = true;
							MacConnected.hasExtendedConfig = true;
							MacConnected.hasStartDelay = true;
							MacConnected.hasFastScanMode = true;
						}
						// This is a version window: 1.10.0 through anything below 2.0.0 gets tags
						// and the status byte. For example, 1.12.0 qualifies and 2.1.0 does not.
						if (Functions.isFirmwareEqualOrAbove(1, 10, 0)) {
							if (!Functions.isFirmwareEqualOrAbove(2, 0, 0)) {
								MacConnected.hasStatusByte = true;
								MacConnected.hasTags = true;
							}
						}
					}else if (UnitConnected.SystemType == 0x24 || UnitConnected.SystemType == 0x25) {
						MacConnected.isMacCapable = true;
						MacConnected.hasBlocked = true;
						MacConnected.hasBTSchedule = true;
						MacConnected.hasDisplayMode = true;
						MacConnected.hasFastScanMode = true;
						MacConnected.hasFieldCalMode = true;
						MacConnected.hasGPRSProtonAux = true;
						MacConnected.hasMacSchedule = true;
						// Of the two types, only 0x24 gets testing mode and two antennas.
						if (UnitConnected.SystemType == 0x24) {
							MacConnected.hasTestingMode = true;
							MacConnected.hasTwoAntennas = true;
						}
						MacConnected.hasPedMode = true;
						MacConnected.hasExtendedConfig = true;
						MacConnected.hasStartDelay = true;
						MacConnected.hasStatusByte = true;
						MacConnected.hasTags = true;
					}else if (UnitConnected.SystemType == 0x19) {
						MacConnected.isMacCapable = true;
						MacConnected.hasBlocked = true;
						MacConnected.hasBTSchedule = true;
						MacConnected.hasDisplayMode = true;
						MacConnected.hasFastScanMode = true;
						MacConnected.hasFieldCalMode = true;
						if (UnitConnected.PrimaryFirmware > 0x14 || Functions.isFirmwareEqualOrAbove(1, 0, 0)){
							MacConnected.hasGPRSProtonAux = true;
						}
						MacConnected.hasMacSchedule = true;
						MacConnected.hasTestingMode = true;
						MacConnected.hasTwoAntennas = true;
					}
					// The serial goes to OptionsActivity under the MESSAGE extra key, and this
					// activity then finishes so Back does not return to the connect form.
					runOnUiThread(new Runnable() {
						public void run() {
							Intent i = new Intent(IPConnectActivity.this, OptionsActivity.class);
							i.putExtra("com.ixrelin.hicommapp.MESSAGE", serialNumber);
							Toast.makeText(IPConnectActivity.this, "Connected", Toast.LENGTH_LONG).show();
							startActivity(i);
							closeActivity();
							Thread.interrupted();
						}
					});
					progress.setProgress(3);
					progress.dismiss();
				}else if(security == 2){
					progress.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							alertExit("Communications Error", "Error", 1);
						}
					});
					Thread.interrupted();
					return;
				}else if(security == 3){
					progress.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							alertExit("Invalid Serial", "Error", 1);
						}
					});
					Thread.interrupted();
					return;
				}else{
					progress.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							alertExit("Unknown Error", "Error", 1);
						}
					});
					Thread.interrupted();
					return;
				}
			}
		});
		thrdSecurityComplete.start();
	}
	
	private void closeActivity(){
		finish();
	}
	
	/**
	 * With exit equal to 1, pressing OK also finishes the activity; any other value only dismisses
	 * the dialog.
	 */
	private void alertExit(String text, String title, final int exit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if(exit == 1){
					finish();
				}
			}
		});
		builder.setMessage(text).setTitle(title);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ipconnect, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed, returning true, without taking any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
