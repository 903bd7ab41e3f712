/*
 * Lists firmware files from the device's Download/HiComm/Firmware folder and uploads the one the
 * user picks to the connected unit. A tap on a list row opens a Yes/No dialog; Yes stores the
 * chosen file in selectedFile and starts a worker thread that reads the whole file, checks the
 * name against the unit type to pick a processor code, and sums the bytes into a checksum. The
 * worker first sends a header record through ADatcom with command 0x7E, then the file in
 * fixed-size pages with command 0x7F, holding a partial wake lock and moving a progress dialog as
 * it goes. The progress, wakeLock and selectedFile fields are shared between the UI thread and the
 * worker, and every outcome ends in alertExit on the UI thread.
 */
package com.ixrelin.hicommapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.service.ADatcom;
import com.ixrelin.hicommapp.types.typeFirmwareData;
import com.ixrelin.hicommapp.types.typeHitracVersion;
import com.ixrelin.hicommapp.util.ComObject;
import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.UnitConnected;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirmwareActivity extends Activity{
	

	/**
	 * Download/HiComm/Firmware is both the folder populateList scans and the parent used to
	 * resolve the tapped file name into selectedFile.
	 */
	File dlFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	File hicommFolder = new File(dlFolder, "HiComm");
	File dir = new File(hicommFolder, "Firmware");
	
	/**
	 * Created and acquired inside each upload worker and released on its exit paths, so the CPU
	 * keeps running while a long upload is in progress.
	 */
	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;
	
	/**
	 * Processor codes copied into firmwareData.processor; the two BLUE2 codes are chosen by file
	 * name, the others by the connected unit type.
	 */
	final private short BLUE2_PRIMARY = 0x27;
	final private short BLUE2_PROFILER  = 0x28;
	
	final private short BLUE_PROCESSOR = 0x17;
	final private short AQM_PROCESSOR = 0x1A;
	final private short BLUET_PROCESSOR = 0x27;

	/**
	 * A new dialog is built for each upload; the worker and refuseUpload dismiss it.
	 */
	ProgressDialog progress;
	Handler updateProgress = new Handler();

	File selectedFile;

	private ListView foundFiles;
	File[] savedFiles;
	private ArrayAdapter<String> adapter;
	
	/**
	 * The row last tapped; resetRowBackground expects this to be set, which holds because the
	 * dialog that calls it only opens after a tap.
	 */
	View selectedRow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_firmware);

		foundFiles = (ListView)findViewById(R.id.listView);
		foundFiles.setBackgroundColor(Color.LTGRAY);

		// The row is darkened and the title changed before the user confirms, so the No branch in
		// firmwareSelected has to undo both.
		foundFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				v.setBackgroundColor(Color.DKGRAY);
				setSelectedRow(v);
				changeTitle("Uploading file...");
				String value = (String)parent.getItemAtPosition(position);
				firmwareSelected(value);    
			}
		});
		setTitle("Select Firmware File");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		foundFiles.setAdapter(adapter);
		populateList();
	}
	
	private void setSelectedRow(View v) {
		selectedRow = v;
	}
	
	private void resetRowBackground() {
		selectedRow.setBackgroundColor(Color.LTGRAY);
	}
	
	private void changeTitle(String text) {
		setTitle(text);
	}

	/**
	 * Asks the user to confirm; Yes resolves the name against dir and sends BLUE2 units to their
	 * own routine, since those use a different header sequence and choose the processor from the
	 * file name.
	 */
	private void firmwareSelected(final String fileName) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					// Set here on the UI thread before the worker starts, so the worker always
					// reads the confirmed file.
					selectedFile = new File(dir, fileName);
					if(UnitConnected.SystemType == Constants.HITRACBLUE2) {
						uploadBlue2Firmware();
					} else {
						uploadFirmware();
					}
					break;	
				case DialogInterface.BUTTON_NEGATIVE:
					changeTitle("Select Firmware File");
					resetRowBackground();
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Upload " +fileName + "?").setPositiveButton("Yes", dialogClickListener)
		.setNegativeButton("No", dialogClickListener).show();
	}

	/**
	 * Runs the upload for every unit type except BLUE2 on a background thread, because the ADatcom
	 * calls block until the unit replies.
	 */
	private void uploadFirmware() {
		
		progress = new ProgressDialog(this);
		progress.setTitle("Uploading Firmware");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setProgress(0);
		progress.setCancelable(false);
		progress.show();

		new Thread(new Runnable() {
			private ComObject lngRet;
			@Override
			public void run() {
				typeFirmwareData firmwareData = new typeFirmwareData();
				typeHitracVersion hitracVersion = new typeHitracVersion();
				powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "downloadLock");
				wakeLock.acquire();

				short pageSize;
				// These loop-type units take 2048-byte pages and all others 256; the same size
				// goes into the header so the unit knows how to split the data.
				if(UnitConnected.SystemType == Constants.HITRACUTC_LOOP || UnitConnected.SystemType == Constants.HITRACUTC_LOOP_V2 || UnitConnected.SystemType == Constants.HITRACUTC_ILOOP || UnitConnected.SystemType == Constants.HITRACUTC_PIEZO_V2 || UnitConnected.SystemType == Constants.HITRACUTC_WIM) {
					pageSize = 2048;
				} else {
					pageSize = 256;
				}
				boolean cancelUpload = false;
				// check that the selected file matches the connected unit type
				switch(UnitConnected.SystemType) {
				// Names holding CMU_V2 or CMU_V3 also contain CMU, so they are ruled out first or
				// a V2/V3 file would be accepted for a V1 unit.
				case Constants.HITRACCMU_V1:
					if(selectedFile.getName().contains("CMU_V2") || selectedFile.getName().contains("CMU_V3")) {
						cancelUpload = true;
					} else if(selectedFile.getName().contains("CMU")) {
						firmwareData.processor = 0x12;
					} else {
						cancelUpload = true;
					}
					break;
				case Constants.HITRACCMU_V2:
					if(selectedFile.getName().contains("CMU_V2")) {
						firmwareData.processor = 0x1A;
					} else {
						cancelUpload = true;
					}
					break;
				case Constants.HITRACBLUE:
					// BLUE-T names also contain BLUE, so they are excluded explicitly to keep
					// BLUE-T files off plain BLUE units.
					if(selectedFile.getName().contains("BLUE") && !selectedFile.getName().contains("BLUE-T")) {
						firmwareData.processor = BLUE_PROCESSOR;
					} else {
						cancelUpload = true;
					}
					break;
				case Constants.HITRACAQM:
					if(selectedFile.getName().contains("AQM")) {
						firmwareData.processor = AQM_PROCESSOR;
					} else {
						cancelUpload = true;
					}
					break;
				case Constants.HITRACBLUET:
					if(selectedFile.getName().contains("BLUE-T")) {
						firmwareData.processor = BLUET_PROCESSOR;
					} else {
						cancelUpload = true;
					}
					break;
				case Constants.HITRACCMU_V3:
					if(selectedFile.getName().contains("CMU_V3")) {
						firmwareData.processor = 0x21;
					} else {
						cancelUpload = true;
					}
					break;
				}


				// A unit type with no case above leaves cancelUpload false and the processor field
				// at its default value.
				if(cancelUpload) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							alertExit("Invalid firmware file for unit type", "Error",0,0);
						}
					});
					Thread.interrupted();
					progress.dismiss();
					wakeLock.release();
				} else {
					int i, j = 0;
					int firmwareLength = (int) selectedFile.length();
					// Rounds up to whole pages, e.g. a 1000-byte file with 256-byte pages gives
					// (999 / 256) + 1 = 4 pages, and a 4096-byte file with 2048-byte pages gives
					// (4095 / 2048) + 1 = 2.
					short numPages = (short) (((firmwareLength - 1) / pageSize) + 1);
					int length = firmwareLength;
					byte[] bytes = new byte[length];
					
					progress.setMax(firmwareLength);
					progress.setMessage("Upload in progress...\n" + j + "\\" + firmwareLength);	
					FileInputStream fin = null;
					try {
						fin = new FileInputStream(selectedFile);
						fin.read(bytes);
					} catch (FileNotFoundException e) {
						cancelUpload = true;
					} catch (IOException e) {
						cancelUpload = true;
					}finally {
						try {
							if (fin != null) {
								fin.close();
							}
						} catch (IOException ex) {
						}
					}
					if(cancelUpload) {
						refuseUpload("Unable to read firmware file");
						return;
					}
					int checkSum = 0;
					for (i = 0; i < length; i++) {
						// Masking with 0xFF adds each byte as unsigned, so a byte of -1 counts as
						// 255 rather than lowering the sum.
						checkSum += bytes[i] & 0xFF;
					}

					firmwareData.checksum = checkSum;
					firmwareData.size  = length;
					firmwareData.pageSize = pageSize;

					boolean boolContinue = true;
					// Only CMU_V1 units are asked for their version first, because the header
					// length they accept depends on it.
					if(UnitConnected.SystemType == Constants.HITRACCMU_V1) {

						// Requests a version record of hitracVersion.size() bytes with command
						// 0xBC; a nonzero return value means the request failed.
						lngRet = ADatcom.aGetData1((byte) 0xBC, hitracVersion.size(), 2);
						if(lngRet.getRetval() == 0) {
							hitracVersion.setArray(lngRet.getData());
							int iMajor = 0;
							int iMinor = 0;
							try {
								// Takes one digit before the separator and two after, so "1.40"
								// gives major 1 and minor 40; a parse failure leaves the value at
								// 0.
								iMajor = Integer.parseInt(hitracVersion.primary.substring(0, 1));
							} catch(Exception e) {

							}
							try {
								iMinor = Integer.parseInt(hitracVersion.primary.substring(2, 4));
							} catch(Exception e) {

							}
							if(iMajor == 1 && iMinor == 40) {
								// Version 1.40 takes a header two bytes shorter than the full
								// typeFirmwareData record.
								lngRet = ADatcom.aInitData1((byte) 0x7E, firmwareData.toByteArray(), firmwareData.size() - 2, 2);
							} else {
								lngRet = ADatcom.aInitData1((byte) 0x7E, firmwareData.toByteArray(), firmwareData.size(), 2);
							}
						} else {
							progress.dismiss();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									alertExit("Get firmware version error", "Error",1,0);
								}
							});
							Thread.interrupted();
							wakeLock.release();
							return;
						}
						
					} else {
						lngRet = ADatcom.aInitData1((byte) 0x7E, firmwareData.toByteArray(), firmwareData.size(), 2);
					}

					if(lngRet.getRetval() != 0) {
						progress.dismiss();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								alertExit("Error sending firmware", "Error",1,0);
							}
						});
						Thread.interrupted();
						wakeLock.release();
						return;
					}

					byte[] toSend = new byte[pageSize];

					if (boolContinue){
						// Full pages copy pageSize bytes; the last copies only what is left, e.g.
						// 1000 - 3 * 256 = 232 bytes for the 1000-byte file.
						for (i = 0; i < numPages; i++) {
							progress.setProgress(i*pageSize);
							if (i < numPages - 1) {
								System.arraycopy(bytes, i*pageSize, toSend, 0, pageSize);
							} else {
								System.arraycopy(bytes, i*pageSize, toSend, 0, length - i*pageSize);
							}
							
							// Every page is sent as pageSize bytes, including the last shorter
							// one.
							lngRet = ADatcom.aInitData1((byte) 0x7F, toSend, pageSize, 2);
							if(lngRet.getRetval() != 0) {
								progress.dismiss();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										alertExit("Error sending firmware", "Error",1,0);
									}
								});
								Thread.interrupted();
								wakeLock.release();
								return;
							}
							if(!boolContinue) {
								i = numPages - 1;
							}
						}
					}


					// When the loop runs to the end i equals numPages, because any failed send
					// returns earlier.
					if(boolContinue && i == numPages) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Result -1 is Activity.RESULT_OK, and exit 1 makes alertExit
								// finish the activity after OK.
								alertExit("The unit will now restart", "Firmware Uploaded",1,-1);
							}
						});
						Thread.interrupted();
						progress.dismiss();
						wakeLock.release();
					} else {
						try {
							updateProgress.post(new Runnable() {
								@Override
								public void run() {
									progress.setProgress(1);
									progress.setMessage("Upload in progress...\n");
								}
							});	

						} catch(Exception e) {
						}
						progress.dismiss();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Uploads to BLUE2 units: the header is sent once with the real size and checksum, the pages
	 * follow, then a second header with every field zero.
	 */
	private void uploadBlue2Firmware() {
		progress = new ProgressDialog(this);
		progress.setTitle("Uploading Firmware");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setProgress(0);
		progress.setCancelable(false);
		progress.show();

		new Thread(new Runnable() {
			private ComObject lngRet;
			@Override
			public void run() {
				typeFirmwareData firmwareData = new typeFirmwareData();
				try {
					short pageSize;
					pageSize = 256;

					powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
					wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "downloadLock");
					wakeLock.acquire();

					Log.d("Debug","1");
					String fileName = selectedFile.getName();
					
					// The file name alone decides between the primary and profiler processor; any
					// other BLUE2 file is refused before anything is sent.
					if(fileName.contains("BLUE2MASTER")) {
						firmwareData.processor = BLUE2_PRIMARY;
					} else if(fileName.contains("BLUE2SLAVE")) {
						firmwareData.processor = BLUE2_PROFILER;
					} else {
						refuseUpload("Invalid firmware file for unit type");
						return;
					}
					
					int numPages;
					int firmwareLength = (int) selectedFile.length();
					numPages = ((firmwareLength - 1) / pageSize) + 1;
					int length = firmwareLength;
					// The buffer is rounded up to whole pages and new Java arrays start zeroed, so
					// bytes past the end of the file read as 0, e.g. 1000 bytes in a 1024-byte
					// buffer.
					int fullBufferSize = pageSize * numPages;
					byte[] bytes = new byte[fullBufferSize];
					int i, j;
					j = 0;
					progress.setMax(firmwareLength);
					progress.setMessage("Upload in progress...\n" + j + "\\" + firmwareLength);	
					Log.d("Debug","2");
					FileInputStream fin = null;
					boolean readFailed = false;
					try {
						fin = new FileInputStream(selectedFile);

						fin.read(bytes);
					} catch (FileNotFoundException e1) {
						readFailed = true;
					} catch (IOException e) {
						readFailed = true;
					}finally {
						try {
							if (fin != null) {
								fin.close();
							}
						} catch (IOException ex) {
						}
					}
					if(readFailed) {
						refuseUpload("Unable to read firmware file");
						return;
					}
					Log.d("Debug","3");
					int checksum = 0;
					// The checksum covers only the file's own bytes, not the zero padding up to
					// fullBufferSize.
					for (i = 0; i < length; i++) {
						checksum += bytes[i] & 0xFF;
					}

					firmwareData.checksum = checksum;
					firmwareData.size = length;
					firmwareData.pageSize = pageSize;

					Log.d("Debug","4");
					lngRet = ADatcom.aInitData1((byte) 0x7E, firmwareData.toByteArray(), firmwareData.size(), 2);
					if(lngRet.getRetval() == 0) {
						byte[] toSend = new byte[pageSize];
						Log.d("Debug","5");
						for (i = 0; i < numPages; i++) {			
							progress.setProgress(i*pageSize);
							if (i < numPages - 1) {
								System.arraycopy(bytes, i*pageSize, toSend, 0, pageSize);
							} else {
								System.arraycopy(bytes, i*pageSize, toSend, 0, length - i*pageSize);
								for(j = (length - i*pageSize); j < length; j++) {
									bytes[j] = 0;
								}
							}
							Log.d("Debug","6");
							// Waits 10 ms between pages; an interrupt here throws into the outer
							// catch.
							Thread.sleep(10);
						
							if(ADatcom.aInitData1((byte) 0x7F, toSend, pageSize, 2).getRetval() != 0) {
								progress.dismiss();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										alertExit("Error sending firmware", "Error",1,0);
									}
								});
								wakeLock.release();
								Thread.interrupted();					
								return;
							}
							Log.d("Debug","7");
						}
						// an empty header ends the upload
						firmwareData.checksum = 0;
						firmwareData.size = 0;
						firmwareData.processor = 0;
						firmwareData.pageSize = 0;
						
						// The zeroed header is sent with the full record length from size(), not
						// with the zero stored in its size field.
						if(ADatcom.aInitData1((byte) 0x7E, firmwareData.toByteArray(), firmwareData.size(), 2).getRetval() != 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									alertExit("Error sending firmware", "Error",1,0);
								}
							});
							wakeLock.release();
							progress.dismiss();
							Thread.interrupted();
							return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								alertExit("The unit will now restart", "Firmware Uploaded",1,-1);
							}
						});
						wakeLock.release();
						progress.dismiss();
						Thread.interrupted();
						return;
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								alertExit("Error sending firmware", "Error",1,0);
							}
						});
						wakeLock.release();
						progress.dismiss();
						Thread.interrupted();
						return;
					}
				} catch(Exception e) {
					
				}
			}
		}).start();
	}

	/**
	 * Fills the list with the names in dir that match the firmware pattern, and shows a dialog
	 * that closes the activity when nothing usable is found.
	 */
	private void populateList() {
		boolean  boolFound;
		boolFound = false;

		// A fresh adapter on each call keeps repeated calls from adding the same names twice.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		foundFiles.setAdapter(adapter);

		try { 
			// listFiles returns null when the folder is missing or cannot be read, which leads to
			// the branch that names the expected folder.
			savedFiles = dir.listFiles();
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(FirmwareActivity.this);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					finish();
				}

			});
			builder.setMessage("Unable to get files").setTitle("Logs");
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		if (savedFiles != null && savedFiles.length != 0) {
			for (int i = 0; i < savedFiles.length; i++) {
				// Needs a Firmware_ prefix, a version with at least major.minor and a .dat ending,
				// e.g. Firmware_CMU_V2_1.40.dat matches while CMU_1.40.dat does not.
				Pattern p = Pattern.compile("^Firmware_(.*)_\\d+\\.\\d+\\.?\\d*(.*)\\.dat$");
				Matcher m = p.matcher(savedFiles[i].getName());
				if (m.matches() == true) {
					adapter.add(savedFiles[i].getName());
					boolFound = true;
				}
			}
			adapter.notifyDataSetChanged();
			// Files exist but none match the pattern, so the user is told and the activity ends on
			// OK.
			if (!boolFound) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}

				});
				builder.setMessage("No firmware files found").setTitle("Firmware Upload");
				AlertDialog dialog = builder.create();
				dialog.show();
				return;
			} 
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					finish();
				}

			});
			builder.setMessage("No firmware files found\nFiles should be saved in \\Download\\HiComm\\Firmware").setTitle("Firmware Upload");
			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		}
	}

	/**
	 * Ends an upload worker that sends nothing: closes the spinner, shows text and releases the
	 * wake lock.
	 */
	private void refuseUpload(final String text) {
		// Must only run after uploadFirmware or uploadBlue2Firmware has created progress and
		// acquired wakeLock.
		progress.dismiss();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alertExit(text, "Error",0,0);
			}
		});
		wakeLock.release();
	}

	/**
	 * Exit 1 sets the given result code and finishes the activity when OK is pressed; exit 0 only
	 * closes the dialog so the user can pick another file.
	 */
	private void alertExit(String text, String title, final int exit, final int result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if(exit == 1) {
					setResult(result);
					finish();
				}
			}
		});
		builder.setMessage(text).setTitle(title);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Inflates the same fragment_firmware layout without attaching it to the container.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_firmware, container, false);
			return rootView;
		}
	}
}
