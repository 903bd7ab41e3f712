/*
 * Shows live vehicle records read from the connected unit in a list that keeps the newest entry in
 * view. startRTV's worker picks a TimerTask by SystemType: a MAC record reader for the Blue types,
 * or, after a direction-info read, a vehicle record reader for the rest. It then schedules that
 * task on the Timer every 800 ms. Each tick runs on the timer thread, uses the volatile pause flag
 * to mark a request in progress, and posts parsed records to the UI thread for the adapter. The
 * Pause button only toggles paused, which drops records from the display while polling goes on.
 * Back, onPause, onStop and onDestroy each wait for pause to clear before cancelling the timer.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.service.ADatcom;
import com.ixrelin.hicommapp.types.typeDirectionInfo;
import com.ixrelin.hicommapp.types.typeHitrac100xVehicleRecord;
import com.ixrelin.hicommapp.types.typeMacRecord;
import com.ixrelin.hicommapp.types.typeVehicleRecord;
import com.ixrelin.hicommapp.util.ComObject;
import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.UnitConnected;

import java.util.Timer;
import java.util.TimerTask;

public class RtvActivity extends AppCompatActivity {

    private ListView foundList;
    /**
     * Holds the "No Detections" placeholder until the first record arrives.
     */
    private ArrayAdapter<String> adapter;
    Button btnBack, btnPause;
    Timer timer;
    TimerTask getRtv;
    ProgressDialog progress2;
    /**
     * Only Blue units use this buffer.
     */
    private typeMacRecord macData = new typeMacRecord();
    /**
     * Older-layout buffer, filled only for HITRACCMU_V1 and HITRACCMU_V2 and then copied into
     * RTVData by swapRecord.
     */
    private typeVehicleRecord buffRTVData = new typeVehicleRecord();
    /**
     * Every non-Blue unit is shown from this newer layout.
     */
    private typeHitrac100xVehicleRecord RTVData = new typeHitrac100xVehicleRecord();
    /**
     * Read once at start and passed to getRecord for every displayed record.
     */
    private typeDirectionInfo directionInfo = new typeDirectionInfo();
    /**
     * pause is set by the timer thread while it talks to the unit, and paused is the user's
     * display toggle. Both are volatile because UI and timer threads read and write them.
     */
    volatile boolean pause = false, paused = false;
    /**
     * Only read and written on the UI thread, so the placeholder is cleared exactly once.
     */
    boolean detected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_rtv);
        setTitle("RTV");

        btnBack  = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                while(pause);
                timer.cancel();
                finish();
            }
        });

        btnPause = (Button) findViewById(R.id.btnPause);
        btnPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Polling continues while paused. Records that arrive during that time are
                // dropped, not queued.
                if(paused == false){
                    paused = true;
                    btnPause.setText("Resume");
                } else {
                    paused = false;
                    btnPause.setText("Pause");
                }
            }
        });

        foundList = (ListView) findViewById(R.id.listView);
        foundList.setBackgroundColor(Color.LTGRAY);
        // Always-scroll transcript mode combined with stacking from the bottom keeps the newest
        // record visible as entries are added.
        foundList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        foundList.setStackFromBottom(true);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        foundList.setAdapter(adapter);
        adapter.add("No Detections");
        startRTV();
    }

    private void startRTV(){
        progress2 = new ProgressDialog(this);
        progress2.setTitle("Starting RTV");
        progress2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress2.setProgress(0);
        // Progress reaches 1 when the worker starts and 2 once a task has been chosen.
        progress2.setMax(2);
        progress2.show();
        // Created before the worker starts, so the back button and the lifecycle methods always
        // have a timer to cancel.
        timer = new Timer();
        (new Thread(new Runnable() {
            public void run() {
                try {
                    progress2.setProgress(1);
                    if (UnitConnected.SystemType == Constants.HITRACBLUE || UnitConnected.SystemType == Constants.HITRACBLUE2 || UnitConnected.SystemType == Constants.HITRACBLUET) {//Blue units use the MAC record task.
                        getRtv = new getRtvBlue();
                    } else {
                        // Only non-Blue units need direction info. If the read fails, the screen
                        // ends through the alert, and nothing is scheduled.
                        ComObject lngRet = ADatcom.aGetData1((byte) 0xB4, directionInfo.size(), 2);
                        if (lngRet.getRetval() != 0L) {
                            progress2.dismiss();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    alertExit("Unable to get unit information", "Error", 1);
                                }
                            });
                            // Thread.interrupted() clears the worker's interrupt status. The
                            // return then ends the worker before getRtv is scheduled.
                            Thread.interrupted();
                            return;
                        } else {
                            directionInfo.setArray(lngRet.getData());
                            getRtv = new getRtvUTC();
                        }
                    }
                    progress2.setProgress(2);
                } catch (Exception e) {
                    // Any exception during setup ends the screen with "Unable to get RTV".
                    progress2.dismiss();
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            alertExit("Unable to get RTV", "Error", 1);
                        }
                    });
                    Thread.interrupted();
                    return;
                }
                progress2.dismiss();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The first poll starts after 100 ms and then repeats every 800 ms. A
                        // TimerTask instance can be scheduled only once, so resume() cannot reuse
                        // getRtv after cancel(). A screen left during startup has cancelled the
                        // timer and is finishing, so nothing is scheduled.
                        if (!isFinishing())
                            timer.schedule(getRtv, 100, 800);
                    }
                });
            }
        })).start();
    }

    class getRtvBlue extends TimerTask {
        @Override
        public void run() {
            // If the previous request is still marked in progress, the tick does nothing.
            if (pause == false) {
                pause = true;
                final ComObject lngRet = ADatcom.aGetRTV((byte) 0x6f, macData.size());
                // On Blue units a failed read is silent: no alert appears, the list is not
                // updated, and the next tick tries again.
                if (lngRet.getRetval() == 0L) {
                    macData.setArray(lngRet.getData());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateListBlue(macData);
                        }
                    });
                }
                pause = false;
            }
        }
    }

    /**
     * The first record clears the placeholder even while paused. For example, if the first record
     * arrives while paused, the list is left empty until the user resumes and another record
     * comes.
     */
    public void updateListBlue(typeMacRecord data){
        if(detected == false){
            adapter.clear();
            detected = true;
        }
        if(paused == false)
            adapter.add(data.getRecord());
    }

    class getRtvUTC extends TimerTask {
        @Override
        public void run() {
            if(pause == false) {
                pause = true;
                ComObject lngRet = new ComObject();
                // HITRACCMU_V3 and every other non-Blue type take the newer path below.
                if (UnitConnected.SystemType == Constants.HITRACCMU_V1 || UnitConnected.SystemType == Constants.HITRACCMU_V2) {
                    // Units of type 18 and 26 return the older record, 48 bytes shorter than
                    // typeVehicleRecord.size(). A failed read is retried once, unless the return
                    // value is NAK.
                    lngRet = ADatcom.aGetRTV((byte) 0x98, buffRTVData.size()-48);
                    if(lngRet.getRetval() != 0 && lngRet.getRetval() != Constants.NAK){
                        lngRet = ADatcom.aGetRTV((byte) 0x98, buffRTVData.size()-48);
                    }
                    if (lngRet.getRetval() == 0L) {
                        buffRTVData.setArray(lngRet.getData());
                        swapRecord();
                        // swapRecord copies chassisHeightCode, and this line then overrides it, so
                        // the older units always show 0.
                        RTVData.chassisHeightCode = 0;
                    }
                } else {
                    // Requests 8 bytes fewer than RTVData.size().
                    lngRet = ADatcom.aGetRTV((byte) 0x98, RTVData.size()-8);
                    if (lngRet.getRetval() == 0L) {
                        RTVData.setArray(lngRet.getData());
                    }
                }
                // NAK is treated as "no new record": no alert and no list update. Any other nonzero
                // value shows an alert that ends the screen.
                if((lngRet.getRetval() != 0) && (lngRet.getRetval() != Constants.NAK)){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            alertExit("Unable to get RTV", "Error", 1);
                        }
                    });
                } else {
                    // On the older path this is the retval after any retry, so a retry that
                    // succeeds still updates the list.
                    if(lngRet.getRetval() == 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                updateListUTC(RTVData);
                            }
                        });
                    }
                }
                // Cleared on every path, including after the alert is posted, so polling goes on
                // until the alert's OK finishes the screen.
                pause = false;
            }
        }
    }

    /**
     * Works like updateListBlue, but formats the record with the direction info read at start.
     */
    private void updateListUTC(typeHitrac100xVehicleRecord data){
        if(detected == false){
            adapter.clear();
            detected = true;
        }
        if(paused == false)
            adapter.add(data.getRecord(directionInfo));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rtv, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // Every item is passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing calls this. A timer that has been cancelled cannot be scheduled again.
     */
    public void resume(){
        timer.schedule(getRtv, 0, 800);
    }

    /**
     * Cancels the timer itself, not only the task, so after this call no task can run on it again.
     */
    public void pause(){timer.cancel();}

    /**
     * Copies the older record into the newer layout. Nine axle spaces and ten weights are copied,
     * and the rest of the 24 slots are zeroed so that values from an earlier record do not remain.
     */
    private void swapRecord() {
        RTVData.ANPRTime = buffRTVData.ANPRTime;
        for (int X = 0; X < 9;X++){
            RTVData.axleSpace[X] = buffRTVData.axleSpace[X];
        }
        for (int X = 9; X < 24;X++){
            RTVData.axleSpace[X] = 0;
        }
        for (int X = 0; X < 10;X++){
            RTVData.axleWeight[X] = buffRTVData.axleWeight[X];
        }
        for (int X = 10; X < 24;X++){
            RTVData.axleWeight[X] = 0;
        }
        RTVData.chassisHeightCode = buffRTVData.chassisHeightCode;
        RTVData.classIndex = buffRTVData.classIndex;
        RTVData.className = buffRTVData.className;
        RTVData.classPicture = buffRTVData.classPicture;
        RTVData.direction = buffRTVData.direction;
        RTVData.gap = buffRTVData.gap;
        RTVData.grossWeight = buffRTVData.grossWeight;
        RTVData.headway = buffRTVData.headway;
        RTVData.lane = buffRTVData.lane;
        RTVData.legalStatus = buffRTVData.legalStatus;
        RTVData.length = buffRTVData.length;
        RTVData.loopFailure = buffRTVData.loopFailure;
        RTVData.loopOnTime = buffRTVData.loopOnTime;
        RTVData.numberOfAxles = buffRTVData.numberOfAxles;
        RTVData.overhang = buffRTVData.overhang;
        RTVData.overHeight = buffRTVData.overHeight;
        RTVData.overWeight = buffRTVData.overWeight;
        RTVData.registrationCode = buffRTVData.registrationCode;
        RTVData.registrationNumber = buffRTVData.registrationNumber;
        RTVData.serialNumber = buffRTVData.serialNumber;
        RTVData.speed = buffRTVData.speed;
        RTVData.straddle = buffRTVData.straddle;
        // Copies only the first ten strainCount entries.
        for (int X = 0; X < 10;X++){
            RTVData.strainCount[X] = buffRTVData.strainCount[X];

        }
        RTVData.temperature = buffRTVData.temperature;
        RTVData.timeDate = buffRTVData.timeDate;
        RTVData.timeOffset = buffRTVData.timeOffset;
        RTVData.validity = buffRTVData.validity;
        // The eight vehicle counts are copied index by index.
        RTVData.vehicleCount[0] = buffRTVData.vehicleCount[0];
        RTVData.vehicleCount[1] = buffRTVData.vehicleCount[1];
        RTVData.vehicleCount[2] = buffRTVData.vehicleCount[2];
        RTVData.vehicleCount[3] = buffRTVData.vehicleCount[3];
        RTVData.vehicleCount[4] = buffRTVData.vehicleCount[4];
        RTVData.vehicleCount[5] = buffRTVData.vehicleCount[5];
        RTVData.vehicleCount[6] = buffRTVData.vehicleCount[6];
        RTVData.vehicleCount[7] = buffRTVData.vehicleCount[7];
    }

    /**
     * With exit 1 the OK button also finishes the screen; any other value only dismisses the
     * dialog.
     */
    private void alertExit(String text, String title, final int exit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                if(exit == 1){
                    RtvActivity.this.finish();
                }
            }
        });
        builder.setMessage(text).setTitle(title);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed(){
        while(pause);
        timer.cancel();
        finish();
    }

    @Override
    protected void onPause() {
        while(pause);
        timer.cancel();
        RtvActivity.this.finish();
        super.onPause();
    }

    @Override
    protected void onStop(){
        while(pause);
        // Timer.cancel has no further effect after the first call, so repeating it in onStop and
        // onDestroy is harmless.
        timer.cancel();
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        while(pause);
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the superclass is called, so the list and the timer are left as they are.
        super.onConfigurationChanged(newConfig);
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
            // Inflates fragment_rtv, the same layout the activity sets directly in onCreate.
            View rootView = inflater.inflate(R.layout.fragment_rtv, container, false);
            return rootView;
        }
    }
}
