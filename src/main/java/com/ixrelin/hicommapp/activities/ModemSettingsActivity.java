/*
 * Shows the connected unit's modem settings as tabbed pages and moves them between the unit and
 * the shared static ModemSettings blocks. On create it reads every block the unit supports, and
 * the Update button writes the blocks back and then reads them again. Each call to setValues runs
 * on its own background thread. Every block is exchanged through ADatcom with its own command
 * byte, and any failed exchange shows an alert whose OK button closes the activity. The system
 * type, the firmware and fields read into lpModemOptions decide which optional blocks are
 * exchanged.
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
import com.ixrelin.hicommapp.util.ComObject;
import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.Functions;
import com.ixrelin.hicommapp.util.ModemSettings;
import com.ixrelin.hicommapp.util.UnitConnected;

public class ModemSettingsActivity extends FragmentActivity {
	
	Button btnUpdate;
	private FragmentTabHost mTabHost;
	
	/**
	 * Public static flags. A read pass resets boolEthernet and boolFtp: boolEthernet follows
	 * commsType 2, and boolFtp follows the CMU V3 system type together with bit 0 of spare3.
	 * boolTunnel is set in onCreate.
	 */
	public static boolean boolEthernet = false;
	public static boolean boolFtp = false;
	public static boolean boolTunnel = false;
	/**
	 * Recreated on every setValues call and then updated from the worker thread.
	 */
	ProgressDialog progress2;
	Handler updateProgress = new Handler();
	/**
	 * True only while onCreate runs its first setValues call. The button handler passes this
	 * field, which is false by then, so only an Update pass ends with a tab refresh.
	 */
	boolean setup;
	/**
	 * A read pass sets these true for qualifying units and nothing resets them. A write therefore
	 * sends modemConfig2 and modemConfig3 only after some read has found them supported.
	 */
	boolean boolModemConfig2 = false;
	boolean boolModemConfig3 = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_modem_host);
        
        // Tunnel support needs system type 0x24 or 0x21 at firmware 2.5.0 or later. boolTunnel is
        // reset here, so it follows the unit now connected.
        boolTunnel = false;
        if((UnitConnected.SystemType == Constants.HITRACBLUE2 && Functions.isFirmwareEqualOrAbove(2, 5, 0)) ||
        		UnitConnected.SystemType == Constants.HITRACCMU_V3 && Functions.isFirmwareEqualOrAbove(2, 5, 0)){
            boolTunnel = true;
        }
        
        //Setup the fragments
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
	    // setup() must run before any addTab call, because the tab host needs the fragment manager
	    // and the content container to attach the tab fragments.
	    mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
	    mTabHost.setBackgroundColor(0xD9DDDE);
        
	    //Add the tabs
	    mTabHost.addTab(mTabHost.newTabSpec("query").setIndicator("Query Modem", null), ModemQuery.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("function").setIndicator("Function", null), ModemFunction.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("gprsServer").setIndicator("GPRS Server", null), ModemGprsServer.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("dialoutSch").setIndicator("Dial Out Sch", null), ModemDialOutSch.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("dialinSch").setIndicator("Dial In Sch", null), ModemDialInSch.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("options").setIndicator("Options", null), ModemOptions.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("ethernet").setIndicator("Ethernet", null), ModemEthernet.class, null);
        // Tunnel is added last, so it becomes tab index 7. The refresh at the end of setValues
        // relies on these addTab calls keeping indexes 0 to 7 in this order.
        if(boolTunnel){
			mTabHost.addTab(mTabHost.newTabSpec("tunnel").setIndicator("Tunnel", null), ModemTunnel.class, null);
        }
        
		btnUpdate = (Button)findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Passes the field setup, which onCreate has already put back to false, so this
				// write ends with the current tab refreshed.
				setValues(true, setup);
			}
		});
        
		// Prepares the blocks before the first read, and setValues calls initialise() again before
		// every read pass.
		ModemSettings.initialise();
		setup = true;
		// The true value is captured as a final parameter when the thread is built, so resetting
		// the field on the next line does not affect this pass.
		setValues(false, setup);
		setup = false;
    }
    
    
    //Get and set the modem settings
    public void setValues(final boolean toSet, final boolean setup){
    	progress2 = new ProgressDialog(this);
		progress2.setTitle("Updating Settings");
		progress2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress2.setProgress(0);
		// Fifteen setProgress steps follow (1 through 15) but max is 14, so the bar is already
		// full before the last read finishes.
		progress2.setMax(14);                  
		progress2.show();
		
		// The ADatcom exchanges are run off the UI thread, so alerts and tab refreshes are posted
		// back with runOnUiThread.
		Thread thread1 = new Thread(new Runnable() {
        	public void run() {
	        	try {
	    			ComObject lngRet;
	    			if(toSet){
	        			//Send the packet
	    				//GPRS options
	    				lngRet = ADatcom.aInitData1((byte)0x7b, ModemSettings.gprsOptions.toByteArray(), ModemSettings.gprsOptions.size(), 2);
	        			// A nonzero return value marks a failed exchange. The same dismiss, alert
	        			// and return pattern follows every exchange, so no later block is sent
	        			// once one fails.
	        			if(lngRet.getRetval() != 0){
	        				progress2.dismiss();
        					runOnUiThread(new Runnable() {
		        		    	public void run() {
		        		    		alertExit("Unable to update settings", "Error", 1);
		        		    	}
	        				});
	        				Thread.interrupted();
	                		return;
	        			}
	        			progress2.setProgress(1);
	        			//Lp modem options
	        			lngRet = ADatcom.aInitData1((byte)0x64, ModemSettings.lpModemOptions.toByteArray(), ModemSettings.lpModemOptions.size(), 2);
	        			if(lngRet.getRetval() != 0){
	        				progress2.dismiss();
        					runOnUiThread(new Runnable() {
		        		    	public void run() {
		        		    		alertExit("Unable to update settings", "Error", 1);
		        		    	}
	        				});
	        				Thread.interrupted();
	                		return;
	        			}
	        			progress2.setProgress(2);
	        			//Ethernet Config if required
	        			boolean boolCommtype = false;
	        			// Ethernet is written only when commsType is exactly 2. Other values skip
	        			// it, though the progress bar still advances.
	        			if(ModemSettings.lpModemOptions.commsType == 2)
	        				boolCommtype = true;
	        			if(boolCommtype){
		        			lngRet = ADatcom.aInitData1((byte)0x2F, ModemSettings.ethernetConfig.toByteArray(), ModemSettings.ethernetConfig.size(), 2);
		        			if(lngRet.getRetval() != 0){
		        				progress2.dismiss();
	        					runOnUiThread(new Runnable() {
			        		    	public void run() {
			        		    		alertExit("Unable to update settings", "Error", 1);
			        		    	}
		        				});
		        				Thread.interrupted();
		                		return;
		        			}
	        			}
	        			progress2.setProgress(3);
	        			//Ftp Server config if required
	        			if(UnitConnected.SystemType == Constants.HITRACCMU_V3)
	            			if((ModemSettings.lpModemOptions.spare3 & 0x01) == 0x01)
	            				boolFtp = true;
	        			if(boolFtp){
		        			lngRet = ADatcom.aInitData1((byte)0x2a, ModemSettings.ftpServerOptions.toByteArray(), ModemSettings.ftpServerOptions.size(), 2);
		        			if(lngRet.getRetval() != 0){
		        				//Error
		        				progress2.dismiss();
	        					runOnUiThread(new Runnable() {
			        		    	public void run() {
			        		    		alertExit("Unable to update settings", "Error", 1);
			        		    	}
		        				});
		        				Thread.interrupted();
		                		return;
		        			}
	        			}
	        			progress2.setProgress(4);
	        			//GPRS options again
	        			lngRet = ADatcom.aInitData1((byte)0x7b, ModemSettings.gprsOptions.toByteArray(), ModemSettings.gprsOptions.size(), 2);
	        			if(lngRet.getRetval() != 0){
	        				//Error
	        				progress2.dismiss();
        					runOnUiThread(new Runnable() {
		        		    	public void run() {
		        		    		alertExit("Unable to update settings", "Error", 1);
		        		    	}
	        				});
	        				Thread.interrupted();
	                		return;
	        			}
	        			progress2.setProgress(5);
	        			//Modem Config 2 if required
	        			if(boolModemConfig2){
		        			lngRet = ADatcom.aInitData1((byte)0x55, ModemSettings.modemConfig2.toByteArray(), ModemSettings.modemConfig2.size(), 2);
		        			if(lngRet.getRetval() != 0){
		        				//Error
		        				progress2.dismiss();
	        					runOnUiThread(new Runnable() {
			        		    	public void run() {
			        		    		alertExit("Unable to update settings", "Error", 1);
			        		    	}
		        				});
		        				Thread.interrupted();
		                		return;
		        			}
	        			}
	        			progress2.setProgress(6);
	        			//Modem Config 3 if required
	        			if(boolModemConfig3){
		        			lngRet = ADatcom.aInitData1((byte)0x55, ModemSettings.modemConfig3.toByteArray(), ModemSettings.modemConfig3.size(), 2);
		        			if(lngRet.getRetval() != 0){
		        				//Error
		        				progress2.dismiss();
	        					runOnUiThread(new Runnable() {
			        		    	public void run() {
			        		    		alertExit("Unable to update settings", "Error", 1);
			        		    	}
		        				});
		        				Thread.interrupted();
		                		return;
		        			}
	        			}
	        			progress2.setProgress(7);
	        			//Tunnel Config if required
	        			if(boolTunnel){
		        			lngRet = ADatcom.aInitData1((byte)0x15, ModemSettings.modemConfigOptions.toByteArray(), ModemSettings.modemConfigOptions.size(), 2);
		        			if(lngRet.getRetval() != 0){
		        				//Error
		        				progress2.dismiss();
	        					runOnUiThread(new Runnable() {
			        		    	public void run() {
			        		    		alertExit("Unable to update settings", "Error", 1);
			        		    	}
		        				});
		        				Thread.interrupted();
		                		return;
		        			}
	        			}
	    			}
	    			// Also reached after a successful write, so the blocks are then refilled from
	    			// the unit's replies rather than left as they were sent.
	    			ModemSettings.initialise();
	    			//Get the packet back
	    			lngRet = ADatcom.aGetData1((byte)0x63, ModemSettings.lpModemOptions.size(), 2);
	    			if(lngRet.getRetval() != 0){
	    				progress2.dismiss();
    					runOnUiThread(new Runnable() {
		        		    public void run() {
		        		        alertExit("Unable to get settings", "Error", 1);
		        		    }
	        			});
	    				Thread.interrupted();
	            		return;
	    			}else{
	    				ModemSettings.lpModemOptions.setArray(lngRet.getData());
	    				progress2.setProgress(8);
	    				lngRet = ADatcom.aGetData1((byte)0x7a, ModemSettings.gprsOptions.size(), 2);
	    				if(lngRet.getRetval() != 0){
		    				progress2.dismiss();
	    					runOnUiThread(new Runnable() {
			        		    public void run() {
			        		        alertExit("Unable to get settings", "Error", 1);
			        		    }
		        			});
		    				Thread.interrupted();
		            		return;
	    				}else{
		    				ModemSettings.gprsOptions.setArray(lngRet.getData());
		    				progress2.setProgress(9);
		    				//Get ethernet configuration packet if required
		    				boolEthernet = false;
		    				if(ModemSettings.lpModemOptions.commsType == 0x2)
		    					boolEthernet = true;
		    				if(boolEthernet){
			    				lngRet = ADatcom.aGetData1((byte)0x2e, ModemSettings.ethernetConfig.size(), 2);
			    				if(lngRet.getRetval() != 0){
				        			progress2.dismiss();
				        			runOnUiThread(new Runnable() {
					        		    public void run() {
					        		        alertExit("Unable to get settings", "Error", 1);
					        		    }
				        			});
				        			Thread.interrupted();
				        			return;
				        		}else{
				        			ModemSettings.ethernetConfig.setArray(lngRet.getData());
				        		}
		    				}
		    				progress2.setProgress(10);
		    				// Reset and then set from the freshly read spare3, using the same
		    				// system type and bit test as the write pass.
		    				boolFtp = false;
		    				if(UnitConnected.SystemType == Constants.HITRACCMU_V3){
		    					if((ModemSettings.lpModemOptions.spare3 & 0x01) == 0x01){
		    						boolFtp = true;
		    					}
		    				}
		    				//Get FTP Server config if required
		    				if(boolFtp){
		    					lngRet = ADatcom.aGetData1((byte)0x20, ModemSettings.ftpServerOptions.size(), 2);
			    				if(lngRet.getRetval() != 0){
				        			progress2.dismiss();
		        					runOnUiThread(new Runnable() {
			        		    		public void run() {
			        		    		    alertExit("Unable to get settings", "Error", 1);
			        		    		}
		        					});
				    				Thread.interrupted();
				        			return;
				        		}else{
				        			ModemSettings.ftpServerOptions.setArray(lngRet.getData());
				        		}
		    				}
		    				progress2.setProgress(11);
		    				
							progress2.setProgress(12);
							//Check firmware versions
							if((UnitConnected.SystemType == Constants.HITRACBLUE || UnitConnected.SystemType == Constants.HITRACAQM) && Functions.isFirmwareEqualOrAbove(1, 0, 0) ||
		        					(UnitConnected.SystemType == Constants.HITRACBLUE2) ||
		        					(UnitConnected.SystemType == Constants.HITRACBLUET)){
								boolModemConfig2 = true;
							}
		        			// The 2.0.0 firmware check covers both 0x1b and 0x1d
		        			// together. These flags are only ever set to true, so a later write
		        			// sends the matching blocks.
		        			if((UnitConnected.SystemType == Constants.HITRACUTC_LOOP_V2 && Functions.isFirmwareEqualOrAbove(1, 5, 0)) ||
		        					(UnitConnected.SystemType == Constants.HITRACCMU_V3 && Functions.isFirmwareEqualOrAbove(1, 6, 3)) ||
		        					(UnitConnected.SystemType == Constants.HITRACUTC_WIM || UnitConnected.SystemType == Constants.HITRACUTC_PIEZO_V2) &&
		        					Functions.isFirmwareEqualOrAbove(2, 0, 0)){
		        				boolModemConfig3 = true;
		        			}
		        			//Get secondary modem config if required
		        			if(boolModemConfig2){
			    				lngRet = ADatcom.aGetData1((byte)0x54, ModemSettings.modemConfig2.size(), 2);
			    				if(lngRet.getRetval() != 0){
				        			progress2.dismiss();
				        			runOnUiThread(new Runnable() {
					        		    public void run() {
					        		        alertExit("Unable to get settings", "Error", 1);
					        		    }
				        			});
				        			Thread.interrupted();
				        			return;
				        		}else{
				        			ModemSettings.modemConfig2.setArray(lngRet.getData());
				        		}
			    			}
							// Progress step 13 is reported whether or not the block above was
							// read.
							progress2.setProgress(13);
							//Get third modem config if required
		        			if(boolModemConfig3){
			    				lngRet = ADatcom.aGetData1((byte)0x54, ModemSettings.modemConfig3.size(), 2);
			    				if(lngRet.getRetval() != 0){
				        			progress2.dismiss();
				        			runOnUiThread(new Runnable() {
					        		    public void run() {
					        		        alertExit("Unable to get settings", "Error", 1);
					        		    }
				        			});
				        			Thread.interrupted();
				        			return;
				        		}else{
				        			ModemSettings.modemConfig3.setArray(lngRet.getData());
				        		}
			    			}
							progress2.setProgress(14);
		    				//Get the tunnel config if required
		    				if(boolTunnel){
			    				lngRet = ADatcom.aGetData1((byte)0x16, ModemSettings.modemConfigOptions.size(), 2);
			    				if(lngRet.getRetval() != 0){
				        			progress2.dismiss();
				        			runOnUiThread(new Runnable() {
					        		    public void run() {
					        		        alertExit("Unable to get settings", "Error", 1);
					        		    }
				        			});
				        			Thread.interrupted();
				        			return;
				        		}else{
				        			ModemSettings.modemConfigOptions.setArray(lngRet.getData());
				        		}
		    				}
							progress2.setProgress(15);
	    				}
	    			}
				}catch (Exception e){
					progress2.dismiss();
					e.printStackTrace();
					runOnUiThread(new Runnable() {
	        		    public void run() {
	        		        alertExit("Unable to get settings", "Error", 1);
	        		    }
        			});
    				Thread.interrupted();
            		return;
				}
	    		// Reached only when every step succeeded, because each failure returns early.
	    		progress2.dismiss();
	    		runOnUiThread(new Runnable() {
	    		    public void run() {
	    		    	// Skipped for the load started by onCreate. After Update, only the visible
	    		    	// tab re-reads the shared blocks through its static getCurrentSettings,
	    		    	// and tab 0, Query Modem, has no refresh.
	    		    	if(!setup){
	    		    		//Refresh the currently shown tab
	    		    		if(mTabHost.getCurrentTab() == 1){
	    		    			ModemFunction.getCurrentSettings();
	    		    		}else if(mTabHost.getCurrentTab() == 2){
	    		    			ModemGprsServer.getCurrentSettings();
	    		    		}else if(mTabHost.getCurrentTab() == 3){
	    		    			ModemDialOutSch.getCurrentSettings();
	    		    		}else if(mTabHost.getCurrentTab() == 4){
	    		    			ModemDialInSch.getCurrentSettings();
	    		    		}else if(mTabHost.getCurrentTab() == 5){
	    		    			ModemOptions.getCurrentSettings();
	    		    		}else if(mTabHost.getCurrentTab() == 6){
	    		    			ModemEthernet.getCurrentSettings();
	    		    		}else if(mTabHost.getCurrentTab() == 7){
	    		    			ModemTunnel.getCurrentSettings();
	    		    		}
	    		    	}
	    		    }
	    		});
        	}
		});
    	//Start the thread
    	thread1.start();
    }
    
    /**
     * Builds a one-button alert whose OK button also finishes the activity when exit is 1. Every
     * call in setValues passes 1, so any failure closes the settings screen once the user
     * acknowledges it.
     */
    private void alertExit(String text, String title, final int exit){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int id) {
    	    	if(exit == 1)
    	    		finish();
    	    }
    	});
    	builder.setMessage(text)
    		   .setTitle(title);
    	AlertDialog dialog = builder.create();
		dialog.show();
    	
    }
}
