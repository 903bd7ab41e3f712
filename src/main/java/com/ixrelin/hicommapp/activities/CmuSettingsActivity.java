/*
 * Reads and writes a connected unit's CMU settings through ADatcom and shows them in three tabs:
 * Algorithm, Lanes and Factory, whose fragment classes show the values held in the static
 * CMUSettings objects. On creation the activity initialises CMUSettings and runs setValues in
 * read-only mode. The Update button runs it again with writing turned on, which first sends each
 * settings block to the unit and then reads the blocks back. All transfers run on one background
 * thread while a horizontal progress dialog counts up to 15 steps, and any failed transfer shows a
 * dialog whose OK button closes the activity. After a complete pass, the UI thread asks a tab
 * fragment to reload its fields from CMUSettings.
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
import com.ixrelin.hicommapp.util.CMUSettings;
import com.ixrelin.hicommapp.util.ComObject;
import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.Functions;
import com.ixrelin.hicommapp.util.UnitConnected;

public class CmuSettingsActivity extends FragmentActivity
{

    /**
     * Tab host holding Algorithm at index 0, Lanes at 1 and Factory at 2; setValues compares
     * getCurrentTab against these indexes to pick which fragment to refresh.
     */
    private FragmentTabHost mTabHost;
    Handler updateProgress = new Handler();
    Button btnUpdate;
    ProgressDialog progress;
    /**
     * Progress dialog for the running transfer pass; each setValues call replaces it with a new
     * dialog, which is dismissed on success or on the first failure.
     */
    ProgressDialog progress2;
    /**
     * True only while onCreate runs its first load; the Update button's listener reads it at click
     * time, when it is already false, so later passes refresh whichever tab is showing.
     */
    boolean setup;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cmu_settings);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab so the host has the fragment manager and content container
        // the tab fragments need.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mTabHost.setBackgroundColor(0xFFD9DDDE);
         // The loop index decides the tab order: 0 adds Algorithm, 1 adds Lanes and 2 adds
         // Factory, matching the index checks at the end of setValues.
         for(int i=0;i<3;i++)
         {
        if(i==1)
            mTabHost.addTab(mTabHost.newTabSpec("lanes").setIndicator("Lanes", null), CmuLane.class, null);
        else if(i==0)
            mTabHost.addTab(mTabHost.newTabSpec("algorithm").setIndicator("Algorithm", null), CmuAlgorithm.class, null);
        else
            mTabHost.addTab(mTabHost.newTabSpec("factory").setIndicator("Factory", null), CmuFactory.class, null);
    }

       setup=true;
        // Prepares the shared settings objects before the first read; factory mode starts off each
        // time the activity is created.
        CMUSettings.initialise();
       CMUSettings.factoryMode=false;
       // The first pass only reads from the unit (toSet false), and with setup true it refreshes
       // the Algorithm tab, the first tab added and so the one shown at start; setup is cleared
       // right after because the pass goes on in its own thread.
       setValues(false, setup);
       setup=false;
        btnUpdate = (Button)  findViewById(R.id.btnUpdate);
        // Each tap writes the edited CMUSettings values to the unit and then reads them all back.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                setValues(true, setup);
            }});

    }



        /**
         * Starts one transfer pass on a new thread and returns at once. With toSet true it writes
         * the blocks to the unit in a fixed order and then reloads them; with toSet false it only
         * reloads. setup chooses which fragment is refreshed when the pass completes. It must be
         * called on the UI thread, since it creates and shows a dialog.
         */
        public void setValues(final boolean toSet, final boolean setup)
{
    // Fifteen steps match the setProgress calls from 1 up to 15 made during a full read-back.
    progress2 =new ProgressDialog(CmuSettingsActivity.this);
    progress2.setTitle("Updating Settings");
    progress2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progress2.setProgress(0);
    progress2.setMax(15);
    progress2.show();
    // Failures post alertExit through runOnUiThread, because the alert dialog is built and shown
    // on the UI thread, not on this worker thread.
    new Thread(new Runnable() {
        @Override
        public void run() {

           try {

            ComObject lngRet;

          // Write phase: each block is serialised with toByteArray and sent together with its own
          // size; the first failing write stops the whole pass.
          if(toSet) {
               lngRet = ADatcom.aInitData1((byte) 0xD7,
                       CMUSettings.systemSpecifics.toByteArray(),
                       CMUSettings.systemSpecifics.size(), 2);
               // A non-zero getRetval marks a failed transfer. The pattern repeated below is to
               // dismiss the dialog, post a closing alert and return, so no later block is sent or
               // read.
               if (lngRet.getRetval() != 0) {
                   progress2.dismiss();
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           alertExit("Unable to set modem options", "Error", 1);
                       }
                   });
                   // Thread.interrupted clears this thread's interrupt flag before the early
                   // return.
                   Thread.interrupted();
                   return;
               }


                progress2.setProgress(1);
                // The lpModemOptions block is written only for the four listed system types
                // running firmware 1.7.0 or newer; the read phase uses the same condition, so both
                // directions exchange the same blocks.
                boolean isFirmwareEqualOrAbove = Functions.isFirmwareEqualOrAbove(1, 7, 0);
                if (((UnitConnected.SystemType == Constants.HITRACUTC_WIM) || UnitConnected.SystemType == Constants.HITRACUTC_PIEZO_V2 || UnitConnected.SystemType == Constants.HITRACUTC_LOOP_V2 || UnitConnected.SystemType == Constants.HITRACCMU_V3) & isFirmwareEqualOrAbove) {

                    lngRet = ADatcom.aInitData1((byte) 0x64, CMUSettings.lpModemOptions.toByteArray(), CMUSettings.lpModemOptions.size(), 2);
                    if (lngRet.getRetval() != 0) {
                        progress2.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertExit("Unable to set modem options", "Error", 1);
                            }
                        });
                        Thread.interrupted();
                        return;
                    }
                }

                progress2.setProgress(2);
                // The macOptions and cycleSetup blocks are sent only to HITRACCMU_V3 units, so
                // other types skip both writes.
                if (UnitConnected.SystemType == Constants.HITRACCMU_V3) {
                    lngRet = ADatcom.aInitData1((byte) 0x6D, CMUSettings.macOptions.toByteArray(), CMUSettings.macOptions.size(), 2);
                    if (lngRet.getRetval() != 0) {
                        progress2.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertExit("Unable to set modem options", "Error", 1);
                            }
                        });
                        Thread.interrupted();
                        return;
                    }

                    lngRet = ADatcom.aInitData1((byte) 0xC1, CMUSettings.cycleSetup.toByteArray(), CMUSettings.cycleSetup.size(), 2);
                    if (lngRet.getRetval() != 0) {
                        progress2.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertExit("Unable to set cycle data", "Error", 1);
                            }
                        });
                        Thread.interrupted();
                        return;
                    }
                }

                progress2.setProgress(3);

                // hitracConfig is sent once with no retry, unlike the road, direction and security
                // blocks that follow.
                lngRet = ADatcom.aInitData1((byte) 0x89,
                        CMUSettings.hitracConfig.toByteArray(),
                        CMUSettings.hitracConfig.size(), 2);
                if (lngRet.getRetval() != 0) {
                    progress2.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alertExit("Unable to set configuration parameters", "Error", 1);
                        }
                    });
                    Thread.interrupted();
                    return;
                }

                   // Pack the eight road configurations into one buffer
                   byte[] toSend = new byte[CMUSettings.htRoadConfig[0].size() * 8];
                    // Each of the eight road configurations gets a slot the size of
                    // htRoadConfig[0]. With 20-byte entries, entry 3 starts at offset 60 and the
                    // buffer holds 160 bytes. The length copied is each entry's own size, so the
                    // entries are expected to share that size.
                    for (int x = 0; x < 8; x++) {
                        System.arraycopy(CMUSettings.htRoadConfig[x].toByteArray(), 0, toSend, (CMUSettings.htRoadConfig[0].size() * x), CMUSettings.htRoadConfig[x].size());
                    }
                    lngRet = ADatcom.aInitData1((byte) 0x8B, toSend, CMUSettings.htRoadConfig[0].size() * 8, 2);
                    // The 100 ms pause puts a delay between the send and the next step; an
                    // interrupt during the sleep is only logged and the pass continues.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Retry once before reporting an error
                    if (lngRet.getRetval() != 0) {
                        // The second attempt reuses the same packed buffer, and the pass is
                        // abandoned only if this attempt also fails.
                        lngRet = ADatcom.aInitData1((byte) 0x8B, toSend, CMUSettings.htRoadConfig[0].size() * 8, 2);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (lngRet.getRetval() != 0) {
                            progress2.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    alertExit("Unable to set configuration parameters", "Error", 1);
                                }
                            });
                            Thread.interrupted();
                            return;
                        }

                }

                progress2.setProgress(4);
                // Direction details follow the same send, pause and single-retry sequence as the
                // road configuration.
                lngRet = ADatcom.aInitData1((byte) 0xB5, CMUSettings.directionInfo.toByteArray(), CMUSettings.directionInfo.size(), 2);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (lngRet.getRetval() != 0) {
                    lngRet = ADatcom.aInitData1((byte) 0xB5, CMUSettings.directionInfo.toByteArray(), CMUSettings.directionInfo.size(), 2);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (lngRet.getRetval() != 0) {
                        progress2.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertExit("Unable to set lane direction details", "Error", 1);
                            }
                        });
                        Thread.interrupted();
                        return;
                    }
                }

                progress2.setProgress(5);

                // The securityCode block is neither written nor, later, read back on
                // HITRACUTC_PIEZO units.
                if(UnitConnected.SystemType!= Constants.HITRACUTC_PIEZO) {
                    lngRet = ADatcom.aInitData1((byte) 0xDC, CMUSettings.securityCode.toByteArray(), CMUSettings.securityCode.size(), 2);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (lngRet.getRetval() != 0) {
                        lngRet = ADatcom.aInitData1((byte) 0xDC, CMUSettings.securityCode.toByteArray(), CMUSettings.securityCode.size(), 2);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (lngRet.getRetval() != 0) {
                            progress2.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    alertExit("Unable to set unit ID", "Error", 1);
                                }
                            });
                            Thread.interrupted();
                            return;
                        }
                    }
                }
                // This check runs for every system type. When the security text is RESET the pass
                // stops after the writes: nothing is read back, and pressing OK on the alert
                // closes the activity.
                if ("RESET".equals(CMUSettings.securityCode.securityText))
                {
                    progress2.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alertExit("Unit reset", "", 1);
                        }
                    });
                    Thread.interrupted();
                    return;

                }
        }
                // Read phase, reached after a successful write phase or directly when toSet is
                // false.
                progress2.setProgress(6);

               // The shared objects are reinitialised before reading. For HITRACUTC_PIEZO units
               // the whole read block is skipped, so the fragments are refreshed from these
               // freshly initialised values.
               CMUSettings.initialise();
               if(UnitConnected.SystemType!=Constants.HITRACUTC_PIEZO) {
                   // Each read asks for the size of the matching local object, and only a
                   // successful reply is passed to setArray, so a failed read leaves the object as
                   // initialise left it.
                   lngRet = ADatcom.aGetData1((byte) 0xD6, CMUSettings.systemSpecifics.size(), 2);
                   progress2.setProgress(6);
                   if (lngRet.getRetval() != 0) {
                       progress2.dismiss();
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               alertExit("Unable to set modem options", "Error", 1);
                           }
                       });
                       Thread.interrupted();
                       return;
                   } else
                       CMUSettings.systemSpecifics.setArray(lngRet.getData());
                   progress2.setProgress(7);
                   lngRet = ADatcom.aGetData1((byte) 0xB1, CMUSettings.securityCode.size(), 2);
                   if (lngRet.getRetval() != 0) {
                       progress2.dismiss();
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               alertExit("Unable to get confiuration parameters", "Error", 1);
                           }
                       });
                       Thread.interrupted();
                       return;
                   } else
                       CMUSettings.securityCode.setArray(lngRet.getData());

                   progress2.setProgress(8);
                   // Reads mirror the writes: macOptions and cycleSetup are fetched only for
                   // HITRACCMU_V3.
                   if (UnitConnected.SystemType == Constants.HITRACCMU_V3) {

                       lngRet = ADatcom.aGetData1((byte) 0x6C, CMUSettings.macOptions.size(), 2);
                       if (lngRet.getRetval() != 0) {
                           progress2.dismiss();
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   alertExit("Unable to get confiuration parameters", "Error", 1);
                               }
                           });
                           Thread.interrupted();
                           return;
                       } else
                           CMUSettings.macOptions.setArray(lngRet.getData());

                       progress2.setProgress(9);
                       lngRet = ADatcom.aGetData1((byte) 0xC0, CMUSettings.cycleSetup.size(), 2);
                       if (lngRet.getRetval() != 0) {
                           progress2.dismiss();
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   alertExit("Unable to get cycle settings", "Error", 1);
                               }
                           });
                           Thread.interrupted();
                           return;
                       } else
                           CMUSettings.cycleSetup.setArray(lngRet.getData());
                   }
                   progress2.setProgress(10);

                   boolean isFirmwareEqualOrAbove = Functions.isFirmwareEqualOrAbove(1, 7, 0);
                   boolean ShowModem = ((UnitConnected.SystemType == Constants.HITRACUTC_WIM) || UnitConnected.SystemType == Constants.HITRACUTC_PIEZO_V2 || UnitConnected.SystemType == Constants.HITRACUTC_LOOP_V2 || UnitConnected.SystemType == Constants.HITRACCMU_V3);
                   // Same system-type and firmware gate as the lpModemOptions write above.
                   if (ShowModem & isFirmwareEqualOrAbove) {
                       lngRet = ADatcom.aGetData1((byte) 0x63, CMUSettings.lpModemOptions.size(), 2);
                       if (lngRet.getRetval() != 0) {
                           progress2.dismiss();
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   alertExit("Unable to get modem details", "Error", 1);
                               }
                           });
                           Thread.interrupted();
                           return;
                       } else
                           CMUSettings.lpModemOptions.setArray(lngRet.getData());
                   }
                   progress2.setProgress(11);
                   // genRedimInfo is requested with a different byte on Evolution units; both
                   // paths fill the same object.
                   if (UnitConnected.IsEvolution) {
                       lngRet = ADatcom.aGetData1((byte) 0x6B, CMUSettings.genRedimInfo.size(), 2);
                   } else {
                       lngRet = ADatcom.aGetData1((byte) 0x99, CMUSettings.genRedimInfo.size(), 2);
                   }
                   if (lngRet.getRetval() != 0) {
                       progress2.dismiss();
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               alertExit("Unable to get lane settings", "Error", 1);
                           }
                       });
                       Thread.interrupted();
                       return;
                   } else
                       CMUSettings.genRedimInfo.setArray(lngRet.getData());

                   progress2.setProgress(12);
                   // Sanity check on the lane data: more than 365 storage days or more than 8
                   // lanes counts as a bad reply and ends the pass. For example, lanes = 9 stops
                   // here with the lane settings alert. The limit of 8 matches the eight road
                   // configuration entries.
                   if (CMUSettings.genRedimInfo.daysStorage > 365 || CMUSettings.genRedimInfo.lanes > 8) {
                       progress2.dismiss();
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               alertExit("Unable to get lane settings", "Error", 1);
                           }
                       });
                       Thread.interrupted();
                       return;
                   }
                   // HITRACCMU_V1 and V2 units on firmware 2.0.0 or newer always get lanes set to
                   // 2, overriding the value just read and checked.
                   if ((UnitConnected.SystemType == Constants.HITRACCMU_V1) || (UnitConnected.SystemType == Constants.HITRACCMU_V2)) {
                       if (Functions.isFirmwareEqualOrAbove(2, 0, 0)) {
                           CMUSettings.genRedimInfo.lanes = 2;
                       }
                   }

                   lngRet = ADatcom.aGetData1((byte) 0x88, CMUSettings.hitracConfig.size(), 2);
                   if (lngRet.getRetval() != 0) {
                       progress2.dismiss();
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               alertExit("Unable to get configuration parameters", "Error", 1);
                           }
                       });
                       Thread.interrupted();
                       return;
                   } else
                       CMUSettings.hitracConfig.setArray(lngRet.getData());
                   progress2.setProgress(13);
                   // Road configs are reset before the combined read, and the requested size is
                   // eight times the reset entry's size; the reply is handed whole to
                   // setRoadConfigArray.
                   CMUSettings.initialiseRoadConfig();
                   lngRet = ADatcom.aGetData1((byte) 0x8A, CMUSettings.htRoadConfig[0].size() * 8, 2);
                   if (lngRet.getRetval() != 0) {
                       progress2.dismiss();
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               alertExit("Unable to get configuration parameters", "Error", 1);
                           }
                       });
                       Thread.interrupted();
                       return;
                   } else
                       CMUSettings.setRoadConfigArray(lngRet.getData());
                   progress2.setProgress(14);
                   lngRet = ADatcom.aGetData1((byte) 0xB4, CMUSettings.directionInfo.size(), 2);
                   if (lngRet.getRetval() != 0) {
                       progress2.dismiss();
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               alertExit("Unable to get direction information", "Error", 1);
                           }
                       });
                       Thread.interrupted();
                       return;
                   } else
                       CMUSettings.directionInfo.setArray(lngRet.getData());
                   // Step 15 is the last read, after which a successful pass leaves the try block.
                   progress2.setProgress(15);

               }


           }
            catch(Exception ex)
            {
                // Any exception thrown in either phase, including a failed array copy, ends the
                // pass with a general alert that closes the activity.
                progress2.dismiss();
                ex.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertExit("Unable to get settings", "Error", 1);
                    }
                });

                Thread.interrupted();
                return;
            }
                // Reached only when no step returned early. The dialog is closed, and
                // runOnUiThread puts the fragment refresh on the UI thread.
                progress2.setProgress(5);
                progress2.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After the first load the Algorithm fragment is refreshed whichever tab
                        // is selected; later passes refresh only the tab currently selected,
                        // through the fragment classes' static getCurrentSettings.
                        if(!setup) {
                            if (mTabHost.getCurrentTab()==1)
                                CmuLane.getCurrentSettings();
                            else if (mTabHost.getCurrentTab()==0)
                            CmuAlgorithm.getCurrentSettings();
                            else
                                CmuFactory.getCurrentSettings();
                        }
                        else
                            CmuAlgorithm.getCurrentSettings();
                    }});



        }}).start(); }

    /**
     * Shows a dialog with one OK button, and when exit is 1, pressing OK finishes the activity.
     * Every call in this file passes 1 and runs on the UI thread through runOnUiThread.
     */
    private void alertExit(String text, String title, final int exit)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(CmuSettingsActivity.this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(exit==1)
                    CmuSettingsActivity.this.finish();
            }
        });
        builder.setMessage(text).setTitle(title);
        AlertDialog dialog = builder.create();

        dialog.show();

    }


}
