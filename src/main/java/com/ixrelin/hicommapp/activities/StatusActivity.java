/*
 * Shows a connected unit's battery, temperature, supply voltage, date and time, and lets the user
 * write the phone's clock to the unit. onCreate binds the views and calls getUnitStatus, whose
 * background thread reads the status and the date through ADatcom while advancing a three-step
 * progress dialog, then starts a Timer that rereads the unit time every 3 s through getTimeTask.
 * setTime cancels that timer, writes the time and date, rereads the date and starts a new timer.
 * The volatile pause flag is shared by the timer task and each exit path, which set it and cancel
 * the timer.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.service.ADatcom;
import com.ixrelin.hicommapp.types.typeDate;
import com.ixrelin.hicommapp.types.typePresentStatus;
import com.ixrelin.hicommapp.types.typeTime;
import com.ixrelin.hicommapp.types.typeTimeDate;
import com.ixrelin.hicommapp.util.ComObject;
import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.UnitConnected;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class StatusActivity extends AppCompatActivity {

    TextView lblBattery, lblLat, lblLong, lblTemp, lblSource, tvDate, tvTime;
    /**
     * Filled by setArray on worker threads, while its now field is read on the UI thread inside
     * the posted runnables.
     */
    typeDate date = new typeDate();
    /**
     * Refilled by each getTimeTask run on the timer thread; tvTime shows its now field.
     */
    typeTime time = new typeTime();
    Button setTimeDate;

    typePresentStatus presentStatus = new typePresentStatus();

    ProgressDialog progress;
    /**
     * Replaced by startTime on worker threads and cancelled from the UI thread; it stays null
     * until the first startTime runs.
     */
    volatile Timer timer;
    TimerTask getUnitTime;
    Handler updateProgress = new Handler();
    /**
     * Set by every exit path so polling stops, and also held true by getTimeTask during its own
     * read so an overlapping run skips.
     */
    volatile boolean pause = false;

    public String serialNumber = new String();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_status);

        lblBattery = (TextView) findViewById(R.id.lblBattery);

        tvDate = (TextView) findViewById(R.id.tvDate);
        tvTime = (TextView) findViewById(R.id.tvTime);

        tvTime.setText("-");
        tvDate.setText("-");
        lblSource = (TextView) findViewById(R.id.lblSource);
        setTimeDate = (Button) findViewById(R.id.btnSetDateTime);
        setTimeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUpdateTime();
            }
        });
        lblTemp = (TextView) findViewById(R.id.lblTemp);
        // only these system types support setting the unit's time/date
        if(UnitConnected.SystemType != Constants.HITRACBLUE&&UnitConnected.SystemType!=Constants.HITRACBLUE2&&UnitConnected.SystemType!=Constants.HITRACBLUET&&UnitConnected.SystemType!=Constants.HITRACCMU_V2&&UnitConnected.SystemType!=Constants.HITRACCMU_V3){
            setTimeDate.setEnabled(false);
        }
        setTitle("Current Status");
        // Called after all views are bound, because its worker thread writes to them.
        getUnitStatus();
    }

    /**
     * Starts polling the unit time immediately and then every 3000 ms. Each call builds a new
     * Timer and task, so the previous timer must be cancelled first. Once an exit path has set
     * pause, the screen has been left and the new timer is cancelled at once.
     */
    private void startTime(){
        timer = new Timer();
        getUnitTime = new getTimeTask();
        timer.schedule(getUnitTime, 0 , 3000);
        if(pause) timer.cancel();
    }

    /**
     * Unlike startTime, this reuses the current getUnitTime task and waits 3000 ms before the
     * first read.
     */
    public void resume(){
        timer = new Timer();
        timer.schedule(getUnitTime, 3000 , 3000);
    }
    /**
     * The catch covers a timer that is still null because getUnitStatus has not reached startTime
     * yet.
     */
    public void pause(){
        try{
            timer.cancel();
        }catch (Exception e){}
    }

    /**
     * The progress bar goes to 1 after the status read, 2 after the date read and 3 at the end,
     * matching setMax(3).
     */
    private void getUnitStatus(){
        progress = new ProgressDialog(this);
        progress.setTitle("Getting Status");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgress(0);
        progress.setMax(3);
        progress.show();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ComObject lngRet;
                typePresentStatus status = new typePresentStatus();
                // Two attempts; the reply length comes from the status type's own size.
                lngRet = ADatcom.aGetData1((byte) 0x87, status.size(), 2);
                progress.setProgress(1);
                // A failed status read ends the screen: alertExit with exit 1 finishes the
                // activity on OK, and the return skips the date read and the timer start.
                if(lngRet.getRetval() != 0){
                    progress.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alertExit("Error getting status", "Error", 1);
                        }
                    });
                    return;
                }
                status.setArray(lngRet.getData());
                // Strings are pulled out on the worker thread and only the setText calls are
                // posted to the UI thread, since views may only be touched there.
                final String bat = status.getBat();
                final String temp = status.getTemp();
                final String power = status.getPower();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblBattery.setText(bat + " Volts");
                        lblTemp.setText(temp + " Degrees");
                        lblSource.setText(power + " Volts");
                    }
                });
                // Stays -1 when the read fails, so only a successful read with setArray returning
                // 0 shows the date; anything else shows "Error".
                int dateSuccess = -1;
                lngRet = ADatcom.aGetData1((byte) 0xAD, date.size(), 2);
                if(lngRet.getRetval() != 0){
                }
                else{
                    dateSuccess = date.setArray(lngRet.getData());
                }
                progress.setProgress(2);
                if(dateSuccess ==0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvDate.setText(date.now);
                        }
                    });
                }
                else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvDate.setText("Error");
                        }
                    });
                }
                progress.setProgress(3);
                progress.dismiss();
                // Polling starts only after the dialog is dismissed, so the time reads never
                // compete with the status and date reads.
                startTime();
            }
        });
        t.start();
    }

    /**
     * Day, month and four-digit year separated by slashes, taken from the phone's clock.
     */
    public String getDate(){
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }
    /**
     * 24-hour clock with seconds.
     */
    public String getTime(){
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /**
     * setTime runs only on Yes; No just closes the dialog.
     */
    public void confirmUpdateTime(){
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Are you sure you want to update the time/date?");
        b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                setTime();
            }
        });
        b.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = b.create();
        dialog.show();
    }

    public void setTime(){
        progress = new ProgressDialog(this);
        progress.setTitle("Setting Unit Time");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgress(0);
        progress.setMax(3);
        progress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stops further reads; startTime builds a new timer at the end, so this one is
                // never reused.
                timer.cancel();
                // Waits for a time read already running on the timer thread, so the write has the
                // link to itself.
                synchronized (getUnitTime) {}
                ComObject lngRet;
                Integer calendarDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                // Calendar numbers Sunday as 1 through Saturday as 7; subtracting 2 gives Monday 0
                // through Saturday 5, and Sunday's -1 wraps to 6. Example: Wednesday is 4, so 2 is
                // sent.
                calendarDay = calendarDay - 2;
                if(calendarDay == -1){
                    calendarDay = 6;
                }
                typeTimeDate timeDate = new typeTimeDate();
                // Time and date come from two separate clock reads.
                timeDate.Time = getTime();
                timeDate.Date = getDate();
                timeDate.DayOfWeek = calendarDay;
                progress.setProgress(1);
                // Up to two attempts, each sending the command and then the encoded time and date.
                lngRet = ADatcom.aInitData1((byte)0x6A,timeDate.toByteArray(),timeDate.size(),2);
                // A failed write only logs and shows a toast; the date reread and the timer
                // restart below still run.
                if(lngRet.getRetval() != 0){
                    Log.d("Debug", "Set time/date failed: "+lngRet.getRetval()+", " + lngRet.getRetvalDesc());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(StatusActivity.this,"Setting time/date failed",Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(StatusActivity.this,"Time/Date set",Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Reread so tvDate shows what the unit now holds, whether or not the write
                // succeeded.
                int dateSuccess = -1;
                lngRet = ADatcom.aGetData1((byte) 0xAD, date.size(), 2);
                if(lngRet.getRetval() != 0){
                }
                else{
                    dateSuccess = date.setArray(lngRet.getData());
                }
                progress.setProgress(2);
                if(dateSuccess == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvDate.setText(date.now);
                        }
                    });
                }
                else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvDate.setText("Error");
                        }
                    });
                }
                progress.setProgress(3);
                progress.dismiss();
                startTime();
            }
        }).start();
    }

    /**
     * exit 1 makes OK close the screen; any other value only dismisses the dialog.
     */
    private void alertExit(String text, String title, final int exit){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (exit == 1) {
                    // Set before the cancel so that a worker thread still heading into startTime
                    // cancels its new timer at once.
                    pause = true;
                    try{
                        timer.cancel();
                    }catch (Exception e){}
                    finish();
                    // User clicked OK button
                }

            }
        });
        builder.setMessage(text).setTitle(title);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same shutdown sequence as alertExit with exit 1.
     */
    public void okClicked(View v){
        pause = true;
        try{
            timer.cancel();
        }catch (Exception e){}
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.status, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the same layout as the activity but binds no views and starts no reads.
     */
    public static class PlaceholderFragment extends Fragment {
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_status, container, false);
            return rootView;
        }
    }

    @Override
    protected void onStop() {
        // pause is left true, so a later timer run skips its read.
        pause = true;
        try{
            timer.cancel();
        }catch (Exception e){}
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        pause = true;
        try{
            timer.cancel();
        }catch (Exception e){}
        super.onDestroy();
    }

    /**
     * run is synchronized on the task, so the empty synchronized block in setTime waits until a
     * read in progress has finished.
     */
    class getTimeTask extends TimerTask {
        @Override
        public synchronized void run() {
            if(!pause){
                // Held true during the read and reset after it, so a run that starts while another
                // is still reading does nothing.
                pause = true;
                int timeSuccess = -1;
                ComObject lngRet;
                // Two attempts; the reply length comes from the time type's size.
                lngRet = ADatcom.aGetData1((byte) 0xAB, time.size(), 2);
                if(lngRet.getRetval() != 0){
                }
                else{
                    timeSuccess = time.setArray(lngRet.getData());
                }
                if(timeSuccess == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvTime.setText(time.now);
                        }
                    });
                }
                else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvTime.setText("Error");
                        }
                    });
                }
                pause = false;
            }
        }
    }
}
