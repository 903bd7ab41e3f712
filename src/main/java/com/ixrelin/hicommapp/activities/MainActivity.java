/*
 * Main menu screen of the app: it decides from a registration check which buttons to show,
 * requests runtime permissions at startup, and launches the other screens. onCreate binds the
 * buttons and their click handlers, configures logging, then calls checkMac and
 * checkAndRequestPermissions in that order; checkMac needs the button fields already bound because
 * it changes their visibility. The permissions_pending counter is shared by
 * checkAndRequestPermissions, onRequestPermissionsResult and connectUnit, and a Bluetooth
 * connection is only started once it is zero. Registering by code writes the typed key to a file
 * under the public Downloads folder and then re-runs checkMac. Turning Bluetooth on goes through
 * startActivityForResult with request code 1, which onActivityResult answers.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.microlog4android.config.PropertyConfigurator;
import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.util.Functions;
import com.ixrelin.hicommapp.util.RegisteredMacs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Entry menu activity whose state is the five menu buttons, the last typed registration code and
 * the pending-permission count, all touched only from lifecycle callbacks and click handlers on
 * the main thread.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code for the single batched permission request; onRequestPermissionsResult only acts
     * on results that carry this code.
     */
    private static final int PERMISSION_ALL = 1;
    private static final int PERMISSIONS_REQUEST_BLUETOOTH = 10;
    private static final int PERMISSIONS_REQUEST_BLUETOOTH_ADMIN = 11;
    private static final int PERMISSIONS_REQUEST_INTERNET = 12;
    private static final int PERMISSIONS_REQUEST_NETWORK_STATE = 13;
    private static final int PERMISSIONS_REQUEST_STORAGE = 14;
    private static final int PERMISSIONS_REQUEST_WAKE_LOCK = 15;
    private static final int PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 16;

    /**
     * Number of permissions still outstanding from the last batch request: set to the count of
     * missing permissions, lowered by one for each grant and never below zero. For example, with 3
     * missing and 2 granted it ends at 1, and connectUnit then shows the settings toast instead of
     * connecting.
     */
    private int permissions_pending = 0;

    /**
     * Returns false as soon as one listed permission is not granted. A null context, a null array
     * or an empty list all give true, because the loop never runs.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private Button btnConnect;
    private Button btnRegister;
    private Button btnIP;
    private Button btnData;
    private Button btnLogs;

    /**
     * Registration code typed in the registerCode dialog; writeToSDFile reads it, so it must be
     * set before that call.
     */
    private String keyValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);


        TextView textView= (TextView) findViewById(R.id.scroll);

        // A marquee only scrolls while its view is selected, so setSelected(true) is what starts
        // the scrolling; single-line mode keeps the text on one line so it can run sideways.
        textView.setSelected( true );
        textView.setEllipsize( TextUtils.TruncateAt.MARQUEE );
        textView.setTextColor( Color.parseColor("#E52316") );
        textView.setSingleLine( true );


        TextView tvVersion = (TextView)findViewById(R.id.tvVersion);

        // getPackageInfo can throw NameNotFoundException; on any failure the version label is left
        // blank rather than stopping the screen from opening.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText("Version: "+version);
        } catch (Exception exception){
            tvVersion.setText("");
        }

        // Every menu button just opens another screen, except Connect, which first goes through
        // the Bluetooth and permission checks in connectUnit.
        btnIP = (Button)findViewById(R.id.btnIP);
        btnIP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, IPConnectActivity.class);
                startActivity(intent);

            }
        });

        btnConnect = (Button)findViewById(R.id.btnConnect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                connectUnit();

            }
        });

        btnData = (Button)findViewById(R.id.btnFirmware);
        btnData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                displayData();

            }
        });

        btnLogs = (Button)findViewById(R.id.btnSavedLogs);
        btnLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                displayLogs();

            }
        });

        btnRegister = (Button)findViewById(R.id.btnRegister);
        // The user is asked first whether they already have a code: Yes leads to registerCode, No
        // to the registration screen. Any other which value matches neither case and does nothing.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //dialog to ascertain whether user has registration code or not
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked, open textbox to input registration code
                                registerCode();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked, open the user registration screen
                                userRegistration();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Do you have a registration code?\n").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

        //Configure Logging
        PropertyConfigurator.getConfigurator(this).configure();

        //check whether this device is registered
        checkMac();

        // Runs after checkMac, so the buttons are already set up. The answer to the request
        // arrives later in onRequestPermissionsResult, which updates permissions_pending.
        checkAndRequestPermissions();
    }

    /**
     * Opens the screen used when the user has no registration code.
     */
    private void userRegistration(){
        Intent intent = new Intent(this, UserRegistrationActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a text-entry dialog that does not block. The real work happens in the OK handler,
     * which stores the code and then calls checkMac again to refresh the buttons and choose the
     * toast. No cancel button is set, so the only way out without saving is to dismiss the dialog.
     */
    private void registerCode(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Registration");
        builder.setMessage("Input registration code");

        // Set up the input
        final EditText input = new EditText(this);
        // sets the input as all caps text
        input.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // The EditText is the whole body of the dialog; the AllCaps filter upper-cases letters as
        // they are typed, so the stored code is always in capitals.
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                keyValue = input.getText().toString();
                // Both failure branches show the same message, so a storage check that fails and a
                // write that fails look the same to the user.
                if (Functions.checkExternalMedia()) {
                    if (writeToSDFile() == 0){
                        // The code is saved first, so checkMac runs the registration check with
                        // the new file already in place; the toast depends on the boolean it
                        // returns.
                        if (checkMac()) {
                            Toast.makeText(MainActivity.this, "Device Registered", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainActivity.this, "Invalid registration code, please contact Example Support\n+00 (0)1632 960000", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "Error storing key", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Error storing key", Toast.LENGTH_LONG).show();
                }
            }
        });


        builder.show();

        // builder.show() returns at once, so this call runs before the user has typed anything;
        // the OK handler calls checkMac again once the code is saved.
        checkMac();
    }

    /**
     * Writes keyValue to HiComm/id.txt in the public Downloads directory. Any earlier content is
     * replaced, because the stream is opened without append. Returns 0 on success and 1 if any
     * step throws; the outer try covers failures while finding or creating the folder.
     */
    private int writeToSDFile(){

        //Find the public downloads directory using the API

        try {

            File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File hfolder = new File(sdCard, "HiComm");

            if (!hfolder.exists()){
                // mkdir creates only the last path level. If it fails, opening the stream below
                // throws and the method returns 1.
                hfolder.mkdir();
            }

            File file = new File(hfolder, "id.txt");

            //create the file if it doesnt exist
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    //ignored, the write below reports the failure
                }
            }
            //write the data
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                // getBytes uses the platform default charset.
                byte[] data = keyValue.getBytes();
                fOut.write(data);

                fOut.close();

                //everything complete return 0
                return 0;
            } catch (Exception e) {
            }

        } catch (Exception e){
        }


        //if it makes it to here then there was an error. Return 1
        return 1;
    }

    /**
     * Has RegisteredMacs check registration using this activity as its context, then sets up the
     * menu from userValid. With 0 it shows the working buttons, hides Register, creates the
     * storage folders and returns true. With -1 it hides them, shows Register and returns false.
     * Any other code leaves visibility unchanged and returns false.
     */
    private boolean checkMac(){
        int userValid = 0;
        boolean result = false; // assume it is not valid

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        RegisteredMacs.setContext(this);
        RegisteredMacs.checkRegistered();


        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        switch (userValid){
            case 0:

                btnConnect.setVisibility(View.VISIBLE);
                btnData.setVisibility(View.VISIBLE);
                btnLogs.setVisibility(View.VISIBLE);
                btnIP.setVisibility(View.VISIBLE);
                btnRegister.setVisibility(View.GONE);

                //check for folders
                checkFolders();

                // Only this branch reports the device as registered to callers such as the
                // registerCode OK handler.
                result = true;
                break;
            case -1:

                btnConnect.setVisibility(View.GONE);
                btnData.setVisibility(View.GONE);
                btnLogs.setVisibility(View.GONE);
                btnIP.setVisibility(View.GONE);
                btnRegister.setVisibility(View.VISIBLE);
                break;
        }

        return result;
    }

    /**
     * Creates Downloads/HiComm and its Firmware and Logs subfolders wherever they are not already
     * directories; mkdirs also builds any missing parents. The return values are ignored, so a
     * failure is not reported here.
     */
    private void checkFolders(){

        File fdownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        File fhicomm = new File(fdownloads, "HiComm");

        if( !fhicomm.isDirectory() ) {
            fhicomm.mkdirs();
        }

        File f = new File(fhicomm, "Firmware");

        if( !f.isDirectory() ) {
            f.mkdirs();
        }

        File f2 = new File(fhicomm, "Logs");

        if( !f2.isDirectory() ) {
            f2.mkdirs();
        }

    }

    /**
     * Opens the saved-logs screen with no extras.
     */
    public void displayLogs(){
        Intent intent = new Intent(this, SavedLogsActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the conversion screen with no extras.
     */
    public void displayData(){
        Intent intent = new Intent(this, ConvertActivity.class);
        startActivity(intent);
    }

    /**
     * Checks, in this order, that the device has a Bluetooth adapter and that no permission from
     * the startup request is still pending, then hands over to initialiseConnection. Permissions
     * are requested only from onCreate, so a pending one is not asked for again here, which is why
     * the toast points the user to settings.
     */
    public void connectUnit(){
        //bluetooth adapter
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();


        if(bluetooth == null) {
            String status = "Device does not have bluetooth";
            Toast.makeText(this, status, Toast.LENGTH_LONG).show();

        } else {
            if (permissions_pending == 0) {
                initialiseConnection();
            } else {

                Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();

            }

        }
    }

    /**
     * Collects each of the eight permissions not yet granted, stores how many there are in
     * permissions_pending and asks for all of them in one request under PERMISSION_ALL. Returns
     * true only when nothing is missing, and permissions_pending then stays 0. For example, if
     * only the two storage permissions are missing, the list holds both and the counter becomes 2.
     */
    private boolean checkAndRequestPermissions() {
        int BluetoothPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH);
        int BluetoothAdminPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_ADMIN);
        int InternetPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET);
        int NetworkState = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_NETWORK_STATE);
        int StoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ReadStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int AccessCoarsePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int WakeLockPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WAKE_LOCK);

        List<String> listPermissionsNeeded = new ArrayList<>();

        // Reset first so a second call starts from zero instead of adding to an old count.
        permissions_pending = 0;

        if (BluetoothPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.BLUETOOTH);
        }
        if (BluetoothAdminPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.BLUETOOTH_ADMIN);
        }
        if (InternetPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.INTERNET);
        }
        if (NetworkState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (StoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (AccessCoarsePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (WakeLockPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WAKE_LOCK);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            permissions_pending = listPermissionsNeeded.size();
            // The list is turned into the String array that requestPermissions expects; the return
            // value false tells callers the answer is still to come.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_ALL);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Walks permissions and grantResults by the same index. Each granted entry lowers
     * permissions_pending by one. Each denied entry shows a toast only when the system says a
     * rationale should be shown. The branches for the different permissions differ only in the
     * name they check and the toast text.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ALL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // permissions and grantResults are parallel arrays, so index ipermission pairs
                    // a permission name with its result.
                    for (int ipermission = 0; ipermission < permissions.length; ipermission++) {
                        if (permissions[ipermission].equals(android.Manifest.permission.BLUETOOTH)) {
                            if (grantResults[ipermission] == PackageManager.PERMISSION_GRANTED) {
                                // permission was granted
                                if (permissions_pending > 0) {
                                    // The guard keeps the counter at zero or above.
                                    permissions_pending--;
                                }
                            } else {

                                // permission denied
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.BLUETOOTH)) {
                                    // shouldShowRequestPermissionRationale returns false once the
                                    // user has chosen not to be asked again, so such a denial
                                    // gives no toast.
                                    Toast.makeText(this, "Bluetooth Permission is required for this app", Toast.LENGTH_LONG).show();
                                }

                            }
                        } else if (permissions[ipermission].equals(android.Manifest.permission.BLUETOOTH_ADMIN)) {

                            if (grantResults[ipermission] == PackageManager.PERMISSION_GRANTED) {
                                // permission was granted
                                if (permissions_pending > 0) {
                                    permissions_pending--;
                                }
                            } else {

                                // permission denied
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.BLUETOOTH_ADMIN)) {
                                    Toast.makeText(this, "Bluetooth Admin Permission is required for this app", Toast.LENGTH_LONG).show();
                                }

                            }
                        } else if (permissions[ipermission].equals(android.Manifest.permission.INTERNET)) {
                            if (grantResults[ipermission] == PackageManager.PERMISSION_GRANTED) {
                                // permission was granted
                                if (permissions_pending > 0) {
                                    permissions_pending--;
                                }
                            } else {

                                // permission denied
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.INTERNET)) {
                                    Toast.makeText(this, "Internet Permission is required for this app", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else if (permissions[ipermission].equals(android.Manifest.permission.ACCESS_NETWORK_STATE)) {
                            if (grantResults[ipermission] == PackageManager.PERMISSION_GRANTED) {
                                // permission was granted
                                if (permissions_pending > 0) {
                                    permissions_pending--;
                                }
                            } else {

                                // permission denied
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
                                    Toast.makeText(this, "Network State Permission is required for this app", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else if (permissions[ipermission].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResults[ipermission] == PackageManager.PERMISSION_GRANTED) {
                                // permission was granted
                                if (permissions_pending > 0) {
                                    permissions_pending--;
                                }
                            } else {

                                // permission denied
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    Toast.makeText(this, "Write Storage Permission is required for this app", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else if (permissions[ipermission].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (grantResults[ipermission] == PackageManager.PERMISSION_GRANTED) {
                                // permission was granted
                                if (permissions_pending > 0) {
                                    permissions_pending--;
                                }
                            } else {

                                // permission denied
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    Toast.makeText(this, "Read Storage Permission is required for this app", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else if (permissions[ipermission].equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (grantResults[ipermission] == PackageManager.PERMISSION_GRANTED) {
                                // permission was granted
                                if (permissions_pending > 0) {
                                    permissions_pending--;
                                }
                            } else {

                                // permission denied
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    Toast.makeText(this, "Location Permission is required for this app", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else if (permissions[ipermission].equals(android.Manifest.permission.WAKE_LOCK)) {
                            if (grantResults[ipermission] == PackageManager.PERMISSION_GRANTED) {
                                // permission was granted
                                if (permissions_pending > 0) {
                                    permissions_pending--;
                                }
                            } else {

                                // permission denied
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WAKE_LOCK)) {
                                    Toast.makeText(this, "Wake lock Permission is required for this app", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }


            }
        }
    }

    /**
     * Relies on a non-null adapter, which connectUnit has already checked. If Bluetooth is off, it
     * asks the system to turn it on with request code 1 and leaves the next step to
     * onActivityResult; otherwise it opens the device chooser directly.
     */
    private void initialiseConnection() {
        //bring up a selector for which device to connect to
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

        if(!bluetooth.isEnabled()){
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        } else{

            Intent intent = new Intent(this, GetDevicesActivity.class);
            startActivity(intent);
        }


    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // Request code 1 matches the request to turn Bluetooth on in initialiseConnection.
            case 1:
                // RESULT_OK means the user turned Bluetooth on, so the flow continues at the
                // device chooser as if Bluetooth had been on from the start. Any other result,
                // including cancelling, shows an error dialog.
                if (resultCode == RESULT_OK){


                    Intent intent = new Intent(this, GetDevicesActivity.class);
                    startActivity(intent);

                } else {
                    /*show dialog box with the error*/
                    alertExit("Failed to enable bluetooth","Error");
                }
                break;
        }
    }

    /**
     * Shows a dialog with the given title and message. The OK listener is empty, so OK only closes
     * the dialog and the activity stays open.
     */
    private void alertExit(final String text, final String title)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setMessage(text).setTitle(title);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
