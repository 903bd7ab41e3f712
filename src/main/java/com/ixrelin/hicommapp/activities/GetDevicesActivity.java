/*
 * Lists nearby Bluetooth devices found by discovery and, when a row is tapped, connects to that
 * device on a background thread, runs a security exchange and opens OptionsActivity. onCreate
 * wires the list and buttons and calls searchBluetooths, which clears the list, starts discovery
 * and registers receiver; receiver adds "name\naddress" rows while searching is true. A tap stops
 * the search, unitSelected takes the address from the row, and initialiseConnection reads the
 * serial from the device name, connects through ADatcom, calls securityCheck and then
 * Functions.getVersion. Each failure shows an alertExit dialog whose OK closes the activity. The
 * receiver is unregistered from several places, and each unregister call sits in a try that
 * discards the exception, so repeated calls do no harm.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.service.ADatcom;
import com.ixrelin.hicommapp.types.typeGeneralRedimType;
import com.ixrelin.hicommapp.types.typeSecurityCode;
import com.ixrelin.hicommapp.util.ComObject;
import com.ixrelin.hicommapp.util.Functions;
import com.ixrelin.hicommapp.util.MacConnected;
import com.ixrelin.hicommapp.util.UnitConnected;

public class GetDevicesActivity extends AppCompatActivity {
	/**
	 * Created in initialiseConnection and dismissed from the worker thread on each exit path.
	 */
	ProgressDialog progressD;
	/**
	 * Read by receiver: while false, found devices are ignored, but discovery keeps running and
	 * the receiver stays registered.
	 */
	boolean searching = true;
	private BluetoothAdapter bluetooth;
	/**
	 * Overwritten by receiver for each device it is handed.
	 */
	private BluetoothClass blueClass;	
	private BluetoothDevice device;
	private ArrayAdapter<String> adapter;
	private Button btnRefresh;
	private Button btnStop;
	/**
	 * Written by the worker thread; its second space-separated token becomes serialNumber, which
	 * securityCheck parses with Integer.parseInt.
	 */
	private String name;
	private String serialNumber = null;
	private ListView foundList;
	private static final Logger logger = 
			LoggerFactory.getLogger();
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_get_devices);
		
		foundList = (ListView) findViewById(R.id.listView);
		foundList.setBackgroundColor(Color.LTGRAY);
		// A tap stops discovery and the receiver before connecting, so no rows are added while the
		// connection runs.
		foundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				v.setBackgroundColor(Color.DKGRAY);
				stopSearch();
				changeTitle("Connecting...");
				String value = (String) parent.getItemAtPosition(position);
				unitSelected(value);
			}
		});

		btnRefresh = (Button)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the flag before searching lets receiver accept results again after Stop
				// was pressed.
				searching = true;
				searchBluetooths();
			}
		});
		
		btnStop = (Button)findViewById(R.id.btnStop);
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only clears the flag; see the searching field.
				searching = false;
			}
		});
		
		setTitle("Select Device");
		
		// Must be set before searchBluetooths below, which calls isDiscovering and startDiscovery
		// on it.
		bluetooth = BluetoothAdapter.getDefaultAdapter();

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		foundList.setAdapter(adapter);
		searchBluetooths();
	}
	
	private void changeTitle(String text){
		setTitle(text);
	}
	
	/**
	 * unregisterReceiver throws when the receiver is not registered; the empty catch lets this run
	 * after onStop or a second tap without failing.
	 */
	private void stopSearch() {
		bluetooth.cancelDiscovery();
		try {
			unregisterReceiver(receiver);
		} catch (Exception exc) {
		}
	}
	
	private void displayToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Rows are built as name + "\n" + address by receiver, so a row "Unit 1234\nAA:BB:CC:DD:EE:FF"
	 * gives the address "AA:BB:CC:DD:EE:FF".
	 */
	private void unitSelected(String value) {
		final String address = value.split("\n")[1];
		initialiseConnection(address);
	}
	
	private void initialiseConnection(final String address){

		progressD = new ProgressDialog(this);
		progressD.setTitle("Connecting to unit");
		progressD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the dialog stays up until the worker thread dismisses it.
		progressD.setCancelable(false);
		progressD.show();
		
			// Connecting and the data exchanges run here, off the main thread; anything touching
			// views is posted back with runOnUiThread.
			new Thread(new Runnable(){
	            public void run(){
	            	try{
						bluetooth = BluetoothAdapter.getDefaultAdapter();
						device = bluetooth.getRemoteDevice(address);
						name = device.getName();
						String[] seperated = null;
						
						// The device name carries the serial number after the first space
						if(!name.contains(" ")){
							progressD.dismiss();
							GetDevicesActivity.this.runOnUiThread(new Runnable() {
							    public void run() {
							    	alertExit("Invalid Unit", "Error", 1);
							    }
							});
							Thread.interrupted();
							return;
						} else {
							// A name such as "Unit 1234 A" splits into three tokens and only
							// "1234" is kept.
							seperated = name.split(" ");
							serialNumber = seperated[1];
						}
						
						UnitConnected.SiteID = serialNumber;
						
						// Zero means the link opened; any other code ends with the "Unable to
						// connect" alert.
						int connectCode = ADatcom.connect(bluetooth, device, null);
						progressD.setProgress(1);
														
						if(connectCode != 0){
				        	progressD.dismiss();
				        	GetDevicesActivity.this.runOnUiThread(new Runnable() {
				        	    public void run() {
				        	    	alertExit("Unable to connect", "Error", 1);
				        	    }
				        	});
				        	Thread.interrupted();
				        	return;
				        } else {
							// securityCheck() has to run on the open link before getVersion(),
							// because it fills UnitConnected from the unit's reply; MacConnected
							// is set after the version is read, since its flags depend on it.
							int secCheck =  securityCheck();
							Functions.getVersion();
							
				        	progressD.setProgress(2);
				        	
				        	// The branches follow securityCheck's return codes: 1 opens the
				        	// options screen, 2 and 3 show specific errors, and any other value
				        	// shows "Unknown Error".
				        	if(secCheck == 1){
				        		MacConnected.initialise();
				        		// The full device name travels to OptionsActivity as an extra
				        		// under this key.
				        		Intent intent = new Intent(GetDevicesActivity.this, OptionsActivity.class);
				        		intent.putExtra("com.ixrelin.hicommapp.MESSAGE", name);
				        		
				        		GetDevicesActivity.this.runOnUiThread(new Runnable() {
				        		    public void run() {
				        		    	Toast.makeText(GetDevicesActivity.this, "Connected", Toast.LENGTH_LONG).show();
				        		    }
				        		});
				        		
				        		startActivity(intent);
				        		progressD.dismiss();
								Thread.interrupted();
								GetDevicesActivity.this.finish();
								progressD.setProgress(3);
				        	} else if(secCheck == 2){
				        		progressD.dismiss();
				        		GetDevicesActivity.this.runOnUiThread(new Runnable() {
				        		    public void run() {
				        		    	alertExit("Comminications Error", "Error", 1);
				        		    }
				        		});
				        		Thread.interrupted();
				        		return;
				        	}else if(secCheck == 3){
				        		progressD.dismiss();
				        		GetDevicesActivity.this.runOnUiThread(new Runnable() {
				        		    public void run() {
				        		    	alertExit("Invalid Serial", "Error", 1);
				        		    }
				        		});
				        		Thread.interrupted();
				        		return;
				        	}else {
				        		progressD.dismiss();
				        		GetDevicesActivity.this.runOnUiThread(new Runnable() {
				        		    public void run() {
				        		    	alertExit("Unknown Error", "Error", 1);
				        		    }
				        		});
				        		Thread.interrupted();
				        		return;
				        	}
				        } 
					} catch (Exception e){
						e.printStackTrace();
						// No name, or no numeric serial after its first space
						GetDevicesActivity.this.runOnUiThread(new Runnable() {
						    public void run() {
						    	alertExit("Invalid Unit", "Error", 1);
						    }
						});
					}
	            	
	            	// Reached after the success branch and after a caught exception; every failure
	            	// branch returns before this point.
	            	progressD.setProgress(3);
	            	progressD.dismiss();
	            	
	            } 
	        }).start();
	}
		
	private void searchBluetooths(){	
		
		// Cancelling a running scan first makes startDiscovery begin a new one, and clearing the
		// adapter drops the rows from the earlier scan.
		if(bluetooth.isDiscovering()) {
			bluetooth.cancelDiscovery();
		}
		adapter.clear();
		
		if(bluetooth.startDiscovery()){
			Toast.makeText(GetDevicesActivity.this, "Searching...", Toast.LENGTH_LONG).show();
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			registerReceiver(receiver, filter); 
		} else {
			// startDiscovery returns false when discovery cannot begin, for example while
			// Bluetooth is off; the dialog then closes the activity.
			alertExit("Could not start discovery", "Error", 1);
		}
	}
	
	/**
	 * Returns 1 when the unit accepted the security code and was initialised,
	 * 2 on a communications error, 3 for an invalid serial and 0 otherwise.
	 */
	private int securityCheck() {
		// Starts at 2, so a failed read of the 0x99 block returns the communications-error code.
		int ret = 2;
		typeSecurityCode securityStructure = new typeSecurityCode();
		securityStructure.securityNumber = Integer.parseInt(serialNumber);
		securityStructure.passwordText = "TDCS";
		securityStructure.clearanceText = "ENGINEER";
		securityStructure.securityText = "TDC";
		
		ComObject lngRet;
		boolean pass = false;
		
		// Tried first with a last argument of 2; on a nonzero result it is retried with 1, where
		// 80 returns 3 and any other nonzero value returns 2.
		lngRet =  ADatcom.aInitData1((byte) 0xB2, securityStructure.toByteArray(),
				securityStructure.size(), 2);
		if (lngRet.getRetval() == 0L)
			pass = true;
		else {
			lngRet =  ADatcom.aInitData1((byte) 0xB2, securityStructure.toByteArray(),
					securityStructure.size(), 1);
			if (lngRet.getRetval() == 0L) {
				pass = true;
			}
			else if(lngRet.getRetval() == 80){
				return 3;
			}
			else {
				return ret;
			}
		}
		
		if (pass) {
			typeGeneralRedimType general = new typeGeneralRedimType();

			lngRet = ADatcom.aGetData1((byte) 0x99,
					4, 2);

			if (lngRet.getRetval() == 0L) {
				general.setArray(lngRet.getData());

				// A unit is rejected only when all three tests hold: daysStorage 100 with lanes 10
				// gives 0, daysStorage 100 with lanes 8 gives 1, and daysStorage 0xF0F gives 1
				// whatever lanes is.
				if (general.daysStorage != 0xF0F && (general.daysStorage > 64)
						&& (general.lanes > 8)) {
					ret = 0;
				} else {
					// UnitConnected is filled only on acceptance, before getVersion runs in the
					// worker thread.
					UnitConnected.initialise(general);
					ret = 1;
				}
			}
		} else {
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * Registered by searchBluetooths without a handler, so onReceive runs on the main thread and
	 * can change the adapter directly.
	 */
	final BroadcastReceiver receiver = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	    	if(searching) {
		        String action = intent.getAction();
		        
		        if (BluetoothDevice.ACTION_FOUND.equals(action)) {   
		        	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		            blueClass = device.getBluetoothClass();
		            
		            // Devices of class 0x108 are listed at the top
		            if(blueClass.getDeviceClass() == 0x108){
		                // Inserting at position 0 puts each later match above earlier ones, so the
		                // most recent 0x108 device comes first.
		                adapter.insert(device.getName() + "\n" + device.getAddress(),0);
		                adapter.notifyDataSetChanged();
		            } else {
		                adapter.add(device.getName() + "\n" + device.getAddress());
		                adapter.notifyDataSetChanged();
					}
		        }
	    	}
	    }
	};

	/**
	 * Every caller in this class passes exit 1, so OK stops discovery, unregisters the receiver
	 * and finishes the activity; any other value only closes the dialog.
	 */
	private void alertExit(String text, String title, final int exit){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (exit == 1) {
						try {
							bluetooth.cancelDiscovery();
							unregisterReceiver(receiver); 
						} catch (Exception exc) {
						}
						GetDevicesActivity.this.finish();
					}
	 			}
			});

		builder.setMessage(text).setTitle(title);
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onStop(){
		try {
			bluetooth.cancelDiscovery();
			unregisterReceiver(receiver); 
		} catch (Exception exc) {
		}
		super.onStop();
	}

    @Override
    protected void onDestroy() {
		// Called outside the try, so unlike the unregister below, an exception here is not caught.
		bluetooth.cancelDiscovery();
		try {
			unregisterReceiver(receiver); 
		} catch (Exception exc) {
		}
        super.onDestroy();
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
			View rootView = inflater.inflate(R.layout.fragment_get_devices, container, false);
			return rootView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.get_devices, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		// All menu items are passed to the superclass unhandled.
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_CANCELED from the started activity closes this one as well.
        if (resultCode == RESULT_CANCELED) {
            this.finish();
        }
    }
}
