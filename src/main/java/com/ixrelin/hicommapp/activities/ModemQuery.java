/*
 * Shows a modem's status on one screen. A button sends a query or force-upload instruction through
 * ADatcom, and a background thread then polls for console text every 800 ms. Once a reply carries
 * a finish code, the thread fetches a block of modem details and fills the firmware, status,
 * network name and signal fields. Workers hand every result to the UI thread with runOnUiThread,
 * where updateText appends console lines, setInformation decodes the details and alertExit reports
 * errors. getModemInfo and forceUpload run the same polling through the getModem runnable, under a
 * cancellable dialog and a partial wake lock.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.service.ADatcom;
import com.ixrelin.hicommapp.types.typeModemCommand;
import com.ixrelin.hicommapp.types.typeModemInfo;
import com.ixrelin.hicommapp.util.ComObject;

/**
 * The view fields are looked up in onCreateView, and the click handlers, workers and display
 * methods use them without null checks, so they rely on onCreateView having run first.
 */
public class ModemQuery extends Fragment {

    View			rootView;
    EditText        etConsole;
    Button			btnQuery;
    Button			btnUpload;
    EditText		lblFirmware;
    EditText		lblStatus;
    EditText		lblName;
    EditText		lblStrength;
    boolean		 	paused 		= false;
    /**
     * Spinner shown by queryClicked and uploadClicked; the worker dismisses whichever dialog this
     * field holds at the moment it finishes.
     */
    ProgressDialog  progress;
    /**
     * Dialog for getModemInfo and forceUpload; the getModem loop checks its visibility on every
     * pass, so hiding it through its Cancel button stops the poll.
     */
    ProgressDialog  ringDialog;
    boolean         pause;
    /**
     * One object reused for every poll reply: setArray refills it from each read, and the posted
     * runnables read it when they run, not when they were posted.
     */
    typeModemCommand modemCommand = new typeModemCommand();
    /**
     * Receives the detail block fetched after a finish code; setInformation reads it on the UI
     * thread.
     */
    typeModemInfo modemInfo = new typeModemInfo();
    Handler         updateProgress = new Handler();

    /**
     * Looks up the views, wires both buttons, and clears the console and the four detail fields,
     * so every new screen starts empty.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_query_modem, container, false);
        // Keeps the display on while this screen is up, because a query can poll for many 800 ms
        // rounds.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        etConsole = (EditText) rootView.findViewById(R.id.etSerial);
        // A null key listener makes the console read-only; text only arrives through updateText.
        etConsole.setKeyListener(null);

        lblFirmware = (EditText) rootView.findViewById(R.id.lblFirmwareV);
        lblStatus = (EditText) rootView.findViewById(R.id.lblNStatus);
        lblName = (EditText) rootView.findViewById(R.id.lblNName);
        lblStrength = (EditText) rootView.findViewById(R.id.lblSStregnth);

        btnQuery = (Button) rootView.findViewById(R.id.btnQuery);
        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryClicked();
            }
        });

        btnUpload = (Button) rootView.findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadClicked();
            }
        });


        // Bottom gravity and a scrolling movement method let the console grow downward as lines
        // are appended and be scrolled by touch.
        etConsole.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        etConsole.setText("");
        etConsole.setMovementMethod(new ScrollingMovementMethod());

        lblFirmware.setText("");
        lblStatus.setText("");
        lblName.setText("");
        lblStrength.setText("");

        // Disable the soft keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        return rootView;
    }

    /**
     * setCancelable(false) blocks the back key, so only the Cancel button or the worker's final
     * dismiss closes this dialog; no instruction is sent before getModem starts polling.
     */
    public void getModemInfo(){

        ringDialog = new ProgressDialog(getActivity());
        ringDialog.setTitle("Please wait...");
        ringDialog.setMessage("Querying Modem...");
        ringDialog.setCancelable(false);
        // Cancel only dismisses the dialog; the worker sees isShowing() turn false on its next
        // pass and leaves the loop.
        ringDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        ringDialog.show();
        // The empty anonymous subclass adds nothing; the new thread simply runs getModem.run.
        new Thread(new getModem() {
        }).start();
    }

    /**
     * Matches getModemInfo apart from the dialog message: it starts the same getModem poll and
     * sends no instruction of its own.
     */
    public void forceUpload(){

        ringDialog = new ProgressDialog(getActivity());
        ringDialog.setTitle("Please wait...");
        ringDialog.setMessage("Forcing Upload...");
        ringDialog.setCancelable(false);
        ringDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        ringDialog.show();
        new Thread(new getModem() {
        }).start();
    }

    /**
     * Background poll for getModemInfo and forceUpload. It holds a partial wake lock so the CPU
     * keeps running with the screen off, reads console text until a finish code arrives or the
     * dialog is cancelled, and then releases the lock and closes the dialog on the paths that
     * reach the end of run.
     */
    public class getModem implements Runnable{

        PowerManager powerManager;
        PowerManager.WakeLock wakeLock;

        public void run(){

            try {

                powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "getModemLock");
                wakeLock.acquire();

                boolean finished = false;

                Thread.sleep(300);
                ADatcom.flushComm(); // Flush the buffers since we should be empty

                // Each pass waits 800 ms and reads one reply of modemCommand.size() bytes. A
                // non-zero return code is not treated as an error; the pass just repeats. The loop
                // therefore ends only on a finish code, a failed detail fetch, a hidden dialog or
                // an exception.
                while(!finished){

                    if(ringDialog.isShowing()){

                        Thread.sleep(800);
                        ComObject lngRet = ADatcom.aGetRTV((byte)0x67, modemCommand.size());

                        // Only a zero return code means a reply was read, and its bytes are copied
                        // into modemCommand before isFinished is checked.
                        if(lngRet.getRetval() == 0){

                            modemCommand.setArray(lngRet.getData());
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    updateText(modemCommand);
                                }
                            });

                            // 1234 in isFinished ends the run normally: the detail block is
                            // fetched once and the loop stops.
                            if(modemCommand.isFinished == 1234){

                                // The detail read is sized to modemInfo; if it fails, the worker
                                // ends at once instead of showing partial data.
                                lngRet = ADatcom.aGetData1((byte)0xFE, modemInfo.size(), 2);
                                if(lngRet.getRetval() != 0){

                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The early return below skips the release after the
                                            // loop, so this posted runnable is what frees the wake
                                            // lock.
                                            wakeLock.release();
                                            alertExit("Error receiving modem query details",
                                                    "Error", 0);
                                        }
                                    });

                                    Thread.interrupted();
                                    return;
                                }

                                modemInfo.setArray(lngRet.getData());
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        setInformation(modemInfo);
                                    }
                                });

                                finished = true;
                            }
                            else if(modemCommand.isFinished == -46){
                                // -46 is reported as a modem timeout: the details are still
                                // fetched and shown, and the timeout alert is posted after them.
                                lngRet = ADatcom.aGetData1((byte)0xFE, modemInfo.size(), 2);
                                if(lngRet.getRetval() != 0){

                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            wakeLock.release();
                                            alertExit("Error receiving modem query details",
                                                    "Error", 0);
                                        }
                                    });

                                    Thread.interrupted();
                                    return;
                                }

                                modemInfo.setArray(lngRet.getData());
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        setInformation(modemInfo);
                                    }
                                });

                                finished = true;

                                // This path sets finished, so the release after the loop frees the
                                // wake lock; the posted runnable only shows the alert.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        alertExit("Modem timeout","Error",0);
                                        Thread.interrupted();
                                    }
                                });

                            }
                        }
                    }
                    else {
                        // The dialog was cancelled, stop polling
                        finished = true;
                    }

                }

                // Reached after a finish code or a hidden dialog; the error returns inside the
                // loop released the lock on the UI thread instead.
                wakeLock.release();
            }
            catch(Exception e){

                // Any exception from a sleep or a read lands here, such as an
                // InterruptedException, and the lock is released before the dialog check below.
                wakeLock.release();

            }

            // Closes the wait dialog unless Cancel already did; after a cancel isShowing() is
            // false and nothing more happens.
            if (ringDialog.isShowing())
                ringDialog.dismiss();
        }
    }

    /**
     * Appends one trimmed line preceded by a newline, so an empty console given " OK " becomes
     * "\nOK". A reply whose text is blank after trimming adds nothing, so empty polls leave the
     * console unchanged.
     */
    public void updateText(typeModemCommand mc) {

        if (mc.modemString.trim().length() != 0) {
            etConsole.setText(etConsole.getText() + "\n"
                    + mc.modemString.trim());
        }
    }

    /**
     * Decodes the detail block into the four labels; callers post it through runOnUiThread because
     * it touches views.
     */
    public void setInformation(typeModemInfo mi){

        lblFirmware.setText(mi.firmwareVersion.trim());
        lblFirmware.refreshDrawableState();

        // Bit 0x01 takes priority over every other bit. The registration bits 0x10, 0x20, 0x40 and
        // 0x80 are tested only when bit 0x02 is set, and in that order, so 0x32 reads as "Not
        // registered". If neither 0x01 nor 0x02 is set, or 0x02 is set alone, the status label
        // keeps its previous text.
        if((mi.modemStatus & 0x01) != 0){
            lblStatus.setText("No SIM");
        }
        else if((mi.modemStatus & 0x02) != 0){

            if((mi.modemStatus & 0x10) != 0){
                lblStatus.setText("Not registered");
            }
            else if((mi.modemStatus & 0x20) != 0){
                lblStatus.setText("Registered to home network");
            }
            else if((mi.modemStatus & 0x40) != 0){
                lblStatus.setText("Roaming network");
            }
            else if((mi.modemStatus & 0x80) != 0){
                lblStatus.setText("Searching for network");
            }
        }

        // The network name is shown as received, without the trim applied to the firmware text.
        lblName.setText(mi.networkName);

        // (2 * signal strength) - 113 = dBm
        // Where signal strength = 0-31

        if(mi.signalStrength >= 25 && mi.signalStrength <= 31){
            // Worked values: 31 gives 62 - 113 = -51 dBm (Very good), 18 gives -77 dBm (Okay), and
            // 0 gives -113 dBm (Very poor). Anything outside 0 to 31, such as 99 or a negative
            // value, falls to "No signal" with no dBm figure.
            lblStrength.setText("Very good ("+(mi.signalStrength*2-113)+" dBm)");
        }
        else if(mi.signalStrength >= 19 && mi.signalStrength <= 24){
            lblStrength.setText("Good ("+(mi.signalStrength*2-113)+" dBm)");
        }
        else if(mi.signalStrength >= 13 && mi.signalStrength <= 18){
            lblStrength.setText("Okay ("+(mi.signalStrength*2-113)+" dBm)");
        }
        else if(mi.signalStrength >= 7 && mi.signalStrength <= 12){
            lblStrength.setText("Poor ("+(mi.signalStrength*2-113)+" dBm)");
        }
        else if(mi.signalStrength >= 0 && mi.signalStrength <= 6){
            lblStrength.setText("Very poor ("+(mi.signalStrength*2-113)+" dBm)");
        }
        else
            lblStrength.setText("No signal");

    }

    /**
     * Clears the console and labels, shows a spinner, then sends instruction 0x66 on a new thread
     * and polls the way getModem does, but without a cancel check. The loop runs until a finish
     * code, a failed fetch or an exception.
     */
    public void queryClicked(){

        etConsole.setText("");
        lblFirmware.setText("");
        lblStatus.setText("");
        lblName.setText("");
        lblStrength.setText("");

        // Stored in the field so the worker can dismiss it from each of its exit paths.
        progress = new ProgressDialog(rootView.getContext());
        progress.setTitle("Querying Modem");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.setMax(3);
        progress.show();

        new Thread(new Runnable() {
            public void run() {
                try {
                    // Query Modem Instruction
                    int retVal = ADatcom.aSendInstr((byte) 0x66);
                    // A non-zero code stops the worker before any polling. The alert is posted
                    // with exit 1, so pressing OK also finishes the hosting activity.
                    if (retVal != 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                alertExit("Error receiving modem information",
                                        "Error", 1);
                            }
                        });

                        // Thread.interrupted() only clears the interrupt flag; the return that
                        // follows is what ends the worker.
                        progress.dismiss();
                        Thread.interrupted();
                        return;
                    }

                    boolean finished = false;

                    Thread.sleep(300);
                    ADatcom.flushComm(); // Flush the buffers since we should be empty

                    // With no cancel check here, a non-zero aGetRTV code simply repeats the pass
                    // after another 800 ms, for as long as the device keeps failing.
                    while(!finished){

                        Thread.sleep(800);
                        ComObject lngRet = ADatcom.aGetRTV((byte)0x67, modemCommand.size());

                        if(lngRet.getRetval() == 0){

                            modemCommand.setArray(lngRet.getData());
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                updateText(modemCommand);
                                }
                            });

                            // Success path: the details are fetched and shown, and finished ends
                            // the loop, so control reaches the dismiss after the catch block.
                            if(modemCommand.isFinished == 1234){

                                lngRet = ADatcom.aGetData1((byte)0xFE, modemInfo.size(), 2);
                                if(lngRet.getRetval() != 0){

                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {

                                            alertExit("Error receiving modem query details",
                                                    "Error", 0);
                                        }
                                    });

                                    progress.dismiss();
                                    Thread.interrupted();
                                    return;
                                }

                                modemInfo.setArray(lngRet.getData());
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {

                                        setInformation(modemInfo);
                                    }
                                });

                                finished = true;
                            }
                            else if(modemCommand.isFinished == -46){
                                // On -46 the details are still fetched and displayed, and a
                                // timeout alert follows. This branch returns directly rather than
                                // setting finished, so it dismisses the spinner itself.
                                lngRet = ADatcom.aGetData1((byte)0xFE, modemInfo.size(), 2);
                                if(lngRet.getRetval() != 0){

                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {

                                            alertExit("Error receiving modem query details",
                                                    "Error", 0);
                                        }
                                    });

                                    progress.dismiss();
                                    Thread.interrupted();
                                    return;
                                }

                                modemInfo.setArray(lngRet.getData());
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {

                                        setInformation(modemInfo);
                                    }
                                });

                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {

                                        alertExit("Modem timeout","Error",0);
                                    }
                                });

                                progress.dismiss();
                                Thread.interrupted();
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Once the screen is gone (destroyed, e.g. on rotation) the fragment has no
                    // activity, and the spinner's window went with it.
                    if (getActivity() == null)
                        return;
                    // Reached on any exception, such as an interrupted sleep or a failing read;
                    // the alert uses exit 0, so the activity stays open.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            alertExit("Error querying modem", "Error", 0);

                        }
                    });
                }

                // Only reached on normal completion or after an exception; the early returns above
                // dismiss the dialog themselves.
                progress.dismiss();
            }

        }).start();

    }

    /**
     * Same flow as queryClicked, differing only in the spinner title and in sending instruction
     * 0x65 first. Polling, finish codes and error alerts match queryClicked's.
     */
    public void uploadClicked(){

        etConsole.setText("");
        lblFirmware.setText("");
        lblStatus.setText("");
        lblName.setText("");
        lblStrength.setText("");

        progress = new ProgressDialog(rootView.getContext());
        progress.setTitle("Forcing Upload");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.setMax(3);
        progress.show();

        new Thread(new Runnable() {
            public void run() {
                try {
                    // Force Upload Instruction
                    int retVal = ADatcom.aSendInstr((byte) 0x65);
                    // A failed send also posts an exit-1 alert, so OK closes the activity.
                    if (retVal != 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                alertExit("Error receiving modem information",
                                        "Error", 1);
                            }
                        });

                        progress.dismiss();
                        Thread.interrupted();
                        return;
                    }

                    boolean finished = false;

                    Thread.sleep(300);
                    ADatcom.flushComm(); // Flush the buffers since we should be empty

                    while(!finished){

                        Thread.sleep(800);
                        // Reads with the same 0x67 call used by queryClicked and getModem, so
                        // console text appears the same way until a finish code arrives.
                        ComObject lngRet = ADatcom.aGetRTV((byte)0x67, modemCommand.size());

                        if(lngRet.getRetval() == 0){

                            modemCommand.setArray(lngRet.getData());
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    updateText(modemCommand);
                                }
                            });

                            if(modemCommand.isFinished == 1234){

                                lngRet = ADatcom.aGetData1((byte)0xFE, modemInfo.size(), 2);
                                if(lngRet.getRetval() != 0){

                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {

                                            alertExit("Error receiving modem query details",
                                                    "Error", 0);
                                        }
                                    });

                                    progress.dismiss();
                                    Thread.interrupted();
                                    return;
                                }

                                modemInfo.setArray(lngRet.getData());
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {

                                        setInformation(modemInfo);
                                    }
                                });

                                finished = true;
                            }
                            else if(modemCommand.isFinished == -46){
                                // -46 again ends in a timeout alert after the details are shown,
                                // with the spinner dismissed before returning.
                                lngRet = ADatcom.aGetData1((byte)0xFE, modemInfo.size(), 2);
                                if(lngRet.getRetval() != 0){

                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {

                                            alertExit("Error receiving modem query details",
                                                    "Error", 0);
                                        }
                                    });

                                    progress.dismiss();
                                    Thread.interrupted();
                                    return;
                                }

                                modemInfo.setArray(lngRet.getData());
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {

                                        setInformation(modemInfo);
                                    }
                                });

                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        alertExit("Modem timeout","Error",0);
                                    }
                                });

                                progress.dismiss();
                                Thread.interrupted();
                                return;
                            }
                        }

                    }

                } catch (Exception e) {
                    // Once the screen is gone (destroyed, e.g. on rotation) the fragment has no
                    // activity, and the spinner's window went with it.
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            alertExit("Error querying modem", "Error", 0);
                        }
                    });
                }

                // Reached only after the 1234 path or the exception handler; every other exit has
                // already dismissed the spinner.
                progress.dismiss();
            }

        }).start();
    }

    /**
     * Shows a modal alert with one OK button. It is built from getActivity(), so callers must run
     * it on the UI thread while the fragment is attached, which the workers do through
     * runOnUiThread. Exit 1 closes the hosting activity after OK; 0, used for every fetch and
     * timeout error, only dismisses the alert.
     */
    private void alertExit(String text,String title, final int exit){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();

                if(exit == 1){
                    getActivity().finish();
                }
            }
        });

        builder.setMessage(text)
                .setTitle(title);

        AlertDialog dialog = builder.create();

        dialog.show();
    }

}
