/*
 * Carries the serial number from the launching intent through to the log, download and about
 * screens, and picks the settings and download screens from UnitConnected.SystemType. On each
 * resume it checks ADatcom.connected() and either closes itself or calls getUnitTime. getUnitTime
 * reads the unit's date and then its time on a worker thread while a three-step progress dialog
 * advances. It then posts one display text to tvDateTime on the UI thread. The firmware screen is
 * started with request code 0, and onActivityResult matches that code to decide whether to close
 * the connection.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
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
import com.ixrelin.hicommapp.util.ComObject;
import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.UnitConnected;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Main menu shown while a unit is connected. Buttons open the per-feature screens, and the unit
 * connection is closed when this activity is destroyed (other than to be recreated for a
 * configuration change), disconnected, or after a firmware screen returns RESULT_OK.
 */
public class OptionsActivity extends AppCompatActivity {

    Button btnLog, btnSettings, btnStatus, btnRTV, btnModem, btnDownload, btnAbout, btnDisconnect, btnFirmware, btnTimeDate;
    /**
     * The worker thread fills date and time through setArray, and their now fields are read
     * afterwards on the UI thread. The same two instances are reused on every resume.
     */
    typeDate date = new typeDate();
    typeTime time = new typeTime();
    typePresentStatus presentStatus = new typePresentStatus();
    TextView tvDateTime;

    Handler updateProgress = new Handler();
    /**
     * A new dialog replaces this field on each getUnitTime call. The worker keeps its own final
     * copy, so a later call cannot swap the dialog it updates and dismisses.
     */
    ProgressDialog progressD;

    public String serialNumber = new String();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_options);
        tvDateTime = (TextView) findViewById(R.id.tvDateTime);
        Intent intent = getIntent();
        // The same extra key is used to forward the value to child screens. getStringExtra returns
        // null when the extra is absent, and that null then reaches the title and every forwarded
        // intent.
        serialNumber = intent.getStringExtra("com.ixrelin.hicommapp.MESSAGE");

        btnLog = (Button) findViewById(R.id.btnLog);
        btnLog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(OptionsActivity.this, LogActivity.class);
                intent.putExtra("com.ixrelin.hicommapp.MESSAGE", serialNumber);
                startActivity(intent);
            }
        });

        btnSettings = (Button) findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (UnitConnected.SystemType == Constants.HITRACBLUE || UnitConnected.SystemType == Constants.HITRACBLUE2 || UnitConnected.SystemType == Constants.HITRACBLUET) { //Blue units use the Blue settings view.
                    Intent intent = new Intent(OptionsActivity.this, BlueSettingsActivity.class);
                    startActivity(intent);
                } else if (UnitConnected.SystemType == Constants.HITRACCMU_V1 || UnitConnected.SystemType == Constants.HITRACCMU_V2 || UnitConnected.SystemType == Constants.HITRACCMU_V3) { //If it's a CMU unit. Launch CMU Settings View.
                    Intent intent = new Intent(OptionsActivity.this, CmuSettingsActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(OptionsActivity.this, "Not available", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnStatus = (Button) findViewById(R.id.btnStatus);
        btnStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(OptionsActivity.this, StatusActivity.class);
                startActivity(intent);
            }
        });

        btnRTV = (Button) findViewById(R.id.btnRTV);
        btnRTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(OptionsActivity.this, RtvActivity.class);
                startActivity(intent);
            }
        });

        // The modem button is bound to the btnQuery view id.
        btnModem = (Button) findViewById(R.id.btnQuery);
        btnModem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(OptionsActivity.this, ModemSettingsActivity.class);
                startActivity(intent);
            }
        });

        btnDownload = (Button) findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                // Unlike settings, download has no "Not available" case: every type that is not
                // one of the three Blue types, including unknown ones, opens DownloadVBVActivity.
                if (UnitConnected.SystemType == Constants.HITRACBLUE || UnitConnected.SystemType == Constants.HITRACBLUE2 || UnitConnected.SystemType == Constants.HITRACBLUET) {
                    intent = new Intent(OptionsActivity.this, DownloadActivity.class);
                } else {
                    intent = new Intent(OptionsActivity.this, DownloadVBVActivity.class);
                }
                intent.putExtra("com.ixrelin.hicommapp.MESSAGE", serialNumber);
                startActivity(intent);
            }
        });

        btnAbout = (Button) findViewById(R.id.btnAbout);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(OptionsActivity.this, AboutActivity.class);
                intent.putExtra("com.ixrelin.hicommapp.MESSAGE", serialNumber);
                startActivity(intent);
            }
        });

        btnDisconnect = (Button) findViewById(R.id.btnDisconnect);
        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ADatcom.aCloseCon();//disconnect from the unit
                // finish() leads to onDestroy, which calls aCloseCon again through disconnect().
                OptionsActivity.this.finish();
            }
        });

        btnFirmware = (Button) findViewById(R.id.btnFirmware);
        btnFirmware.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(OptionsActivity.this, FirmwareActivity.class);
                // Only a RESULT_OK reply for request code 0 closes the connection and leaves the
                // menu. Any other result returns to the menu with the unit still connected.
                startActivityForResult(intent, 0);
            }
        });

        // This title lasts only until onResume, which runs after onCreate and replaces it with the
        // serial number.
        setTitle("Menu");
    }


    /**
     * Steps the dialog from 0 to 3: step 1 after the date read, step 2 after the time read, step 3
     * at the end on both the normal and the exception path. A read counts as good only when retval
     * is 0 and setArray then returns 0. For example, date retval 0 with setArray returning 0 gives
     * dRet 0, and a nonzero time retval gives tRet -1, so the text becomes "Unit date at connect"
     * followed by date.now.
     */
    public void getUnitTime() {
        progressD = new ProgressDialog(this);
        progressD.setTitle("Getting unit time");
        progressD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressD.setProgress(0);
        progressD.setMax(3);
        progressD.show();
        final ProgressDialog dialog = progressD;
        (new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                    ComObject lngRet;
                    int tRet, dRet;
                    // A nonzero retval skips parsing and sets -1. Otherwise setArray's own return
                    // value decides, so data it rejects also counts as a failed read.
                    lngRet = ADatcom.aGetData1((byte) 0xAD, date.size(), 2);//Get the present date
                    if (lngRet.getRetval() != 0L) {
                        dRet = -1;
                    } else {
                        dRet = date.setArray(lngRet.getData());
                    }

                    dialog.setProgress(1);

                    lngRet = ADatcom.aGetData1((byte) 0xAB, time.size(), 2);//Get the present time
                    if (lngRet.getRetval() != 0L) {
                        tRet = -1;
                    } else {
                        tRet = time.setArray(lngRet.getData());
                    }
                    dialog.setProgress(2);

                    // Both good shows time and date, one good shows only that part, and neither
                    // shows the serial number.
                    if ((tRet == 0) && (dRet == 0)) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tvDateTime.setText("Unit date/time at connect: \n" + time.now + " " + date.now);
                            }
                        });
                    } else if (tRet == 0) {//The date call failed, use the time
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tvDateTime.setText("Unit time at connect: \n" + time.now);
                            }
                        });
                    } else if (dRet == 0) {//The time call failed, use the date
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tvDateTime.setText("Unit date at connect: \n" + date.now);
                            }
                        });
                    } else {//Both failed, show the serial number
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tvDateTime.setText(serialNumber);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception from the reads or the parsing falls back to the serial number.
                    // The two lines after the catch still finish the progress and dismiss the
                    // dialog.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            tvDateTime.setText(serialNumber);
                        }
                    });
                }
                dialog.setProgress(3);
                dialog.dismiss();
            }
        })).start();
    }

    public String getDate() {
        // Formats the device's current date in the default time zone as two-digit day, two-digit
        // month and four-digit year, separated by slashes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        return dateFormat.format(date);
    }

    public String getTime() {
        // Uses a 24-hour clock, so 9:05:03 in the evening becomes "21:05:03".
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        Date time = new Date();
        return dateFormat.format(time);
    }

    private void disconnect()
    {
        // Called only from onDestroy, and only when the activity is not being recreated for a
        // configuration change.
        ADatcom.aCloseCon();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than 0 are ignored.
        switch (requestCode){
            case 0:
                if(resultCode == RESULT_OK){
                    ADatcom.aCloseCon();
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // Every item is passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        // Closes the connection when the menu goes away, including when the system destroys the
        // activity, but not when it is only being recreated for a configuration change.
        if (!isChangingConfigurations())
            disconnect();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        setTitle(serialNumber);
        // Runs on every return from a child screen as well as at start, so a link that dropped
        // while another screen was open closes the menu. Through onDestroy, finishing also calls
        // disconnect.
        if (ADatcom.connected()) {
            // A new progress dialog and a new pair of reads are made on every resume, so the time
            // shown is refreshed each time the user comes back.
            getUnitTime();
        } else {
            Toast.makeText(this, "Connection Lost", Toast.LENGTH_LONG).show();
            finish();
        }

        super.onResume();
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
            // Inflates fragment_options, the same layout the activity sets directly in onCreate.
            View rootView = inflater.inflate(R.layout.fragment_options, container, false);
            return rootView;
        }
    }

    /**
     * With exit 1 the OK button also finishes the activity; any other value only dismisses the
     * dialog. It builds and shows a dialog, so it must be called on the UI thread.
     */
    private void alertExit(String text, String title, final int exit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id)
            {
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

}
