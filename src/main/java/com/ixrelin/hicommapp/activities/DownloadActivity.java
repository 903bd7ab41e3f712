package com.ixrelin.hicommapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.service.ADatcom;
import com.ixrelin.hicommapp.types.typeGeneralRedimType;
import com.ixrelin.hicommapp.types.typeMacData;
import com.ixrelin.hicommapp.types.typeModCompressedIndexDates;
import com.ixrelin.hicommapp.types.typeModMemoryArea;
import com.ixrelin.hicommapp.types.typeModMemoryCoordinates;
import com.ixrelin.hicommapp.types.typeModMemoryDate;
import com.ixrelin.hicommapp.util.ComObject;
import com.ixrelin.hicommapp.util.UnitConnected;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Downloads the MAC data of a Blue unit (types 23, 36 and 37). The days and hours are found as
 * DownloadVBVActivity finds them; each hour is saved as <ddMMyyyy>_MAC.<HH>, one 26-byte
 * typeMacHeader followed by 14-byte typeMacRecordData records, and the files are zipped under
 * the unit's name for ConvertActivity.convertMAC.
 */
public class DownloadActivity extends Activity {
	ProgressDialog progress;
	Handler updateProgress = new Handler();
	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;
	/**
	 * A list item that shows toDisplay but keeps key, the day's index into compressedIndexDates.
	 */
	private class dataEntry
	{
		public dataEntry(int key, String toDisplay)
		{
			this.key=key;
			this.toDisplay=toDisplay;
		}
		int key;
		String toDisplay;
		@Override
		public String toString()
		{
			return toDisplay;
		}
	}

	File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	File hicommFolder = new File(folder, "HiComm");
	File siteFolder;
	String serialNumber=new String();
	private ArrayAdapter<dataEntry> adapter;
	ListView macDays;
	typeGeneralRedimType genRedimInfo;
	typeModCompressedIndexDates[] compressedIndexDates;
	File zipFile;
	Button btnAll, btnNone, btnDownload;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_download_vbv);
		setTitle("Download MAC");

		serialNumber = getIntent().getStringExtra("com.ixrelin.hicommapp.MESSAGE");
		siteFolder = new File(hicommFolder,serialNumber);
		macDays = (ListView) findViewById(R.id.listView1);
		macDays.setBackgroundColor(Color.LTGRAY);
		btnAll=  (Button) findViewById(R.id.btnAll);
		btnAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				for(int i=0;i<macDays.getCount();i++)
					macDays.setItemChecked(i, true);
			}
		});
		btnNone=  (Button) findViewById(R.id.btnNone);
		btnNone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				for(int i=0;i<macDays.getCount();i++)
					macDays.setItemChecked(i, false);
			}
		});
		btnDownload=  (Button) findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				downloadClicked();
			}
		});
		macDays.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<dataEntry>(this,
				android.R.layout.simple_list_item_multiple_choice);
		macDays.setAdapter(adapter);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		populateList();
	}
	private void downloadClicked()
	{
		progress = new ProgressDialog(this);
		progress.setTitle("Downloading Data");
		progress.setMessage("Download in progress...");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setProgress(0);
		progress.setCancelable(false);
		progress.setMax(24);
		progress.show();
		final SparseBooleanArray checked = macDays.getCheckedItemPositions();
		new Thread(new Runnable() {
			public void run() {
				try {
					// A partial wake lock keeps the CPU running during a long serial download when
					// the screen turns off. Every exit path below releases it.
					powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
					wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,  "downloadLock");
					wakeLock.acquire();
					// The unit's MAC memory is read in typeMacData blocks of 2048 bytes: a 26-byte
					// header, then numberOfBytes bytes of 14-byte records in vehicleData.
					int intBlockSize = 2048;
					typeModMemoryDate memoryDate = new typeModMemoryDate();
					typeModMemoryArea memoryArea = new typeModMemoryArea();
					typeModMemoryCoordinates memoryCoordinates = new typeModMemoryCoordinates();
					typeMacData macData = new typeMacData();
					SimpleDateFormat formatLongDate = new SimpleDateFormat("ddMMyyyy");
					if(!  siteFolder.exists())
						siteFolder.mkdirs();
					for (int i=0; i<macDays.getCount(); i++) {
						final int curDay=i;
						updateProgress.post(new Runnable() {
							public void run() {
								progress.setMessage("Download in progress... Day "+(curDay+1)+"/"+macDays.getCount());
							}
						});
						final int intIndex = ((dataEntry)(macDays.getItemAtPosition(i))).key;
						if (checked.get(i)) {
							memoryDate.date = compressedIndexDates[intIndex].date;
							// The reply gives the day's per-hour start and end addresses.
							ComObject memoryMap = ADatcom.aGetData2((byte) 0x85, memoryDate.toByteArray(), memoryDate.size(),
									memoryCoordinates.size(), 2);
							if (memoryMap.getRetval() != 0) {
								wakeLock.release();
								progress.dismiss();
								runOnUiThread(new Runnable() {
									public void run() {
										alertExit("Error getting memory map", "Error", 1);
									}
								});
								Thread.interrupted();
								return;
							}
							memoryCoordinates.setArray(memoryMap.getData());
							String datShortDate = formatLongDate.format(toDate(compressedIndexDates[intIndex].date));
							int intSum = 1;
							for (int j=0; j<24; j++) {
								progress.setProgress(j);
								// Hour j is read only when bit j of validFlag is set and its address
								// range is neither empty, inverted nor over 500000 bytes, as in
								// DownloadVBVActivity.
								if ((compressedIndexDates[intIndex].validFlag & intSum) == intSum
										&& memoryCoordinates.endAddress[j] > memoryCoordinates.startAddress[j]
										&& (memoryCoordinates.endAddress[j] - memoryCoordinates.startAddress[j]) <= 500000) {
									File hourFile = new File(siteFolder, datShortDate+"_MAC."+(String.format("%02d",j)));
									BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(hourFile));
									boolean boolFirst = true;
									memoryArea.address = memoryCoordinates.startAddress[j];
									memoryArea.blocksize = (short) intBlockSize;
									while (memoryArea.address < memoryCoordinates.endAddress[j])
									{
										ComObject lngRetInner = ADatcom.aGetData2((byte) 0x86, memoryArea.toByteArray(), memoryArea.size(), memoryArea.blocksize, 2);
										if (lngRetInner.getRetval() != 0 || macData.setArray(lngRetInner.getData()) != 0)
										{
											out.close();
											wakeLock.release();
											progress.dismiss();
											runOnUiThread(new Runnable() {
												public void run() {
													alertExit("Error downloading MAC data", "Error", 1);
												}
											});
											Thread.interrupted();
											return;
										}
										// The hour file starts with the first block's header; every
										// block adds its records.
										if (boolFirst)
										{
											boolFirst = false;
											out.write(lngRetInner.getData(), 0, 26);
										}
										out.write(macData.vehicleData, 0, macData.numberOfBytes);
										memoryArea.address = memoryArea.address + memoryArea.blocksize;
									}
									out.close();
								}
								intSum = intSum * 2;
							}
						}
					}
					wakeLock.release();
					progress.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							macDays.clearChoices();
							adapter.notifyDataSetChanged();
							finishedDownload();
						}
					});
				} catch (final Exception e) {
					wakeLock.release();
					progress.dismiss();
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							alertExit("Error downloading data", "Error", 1);
						}
					});
					Thread.interrupted();
				}
			}
		}).start();
	}
	private void finishedDownload() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					createZipFile();
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						emailFile();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						// Saving deletes the site folder once it is zipped, so the zip is the only
						// copy.
						for (File f : siteFolder.listFiles())
							f.delete();
						siteFolder.delete();
						displayToast("Saved");
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					displayToast("Error saving files");
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage("Email downloaded files?").setPositiveButton("Email", dialogClickListener)
				.setNegativeButton("Save", dialogClickListener).show();
	}
	private void displayToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	private void emailFile()
	{
		try
		{
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			// The zip is sent as a file Uri through a share chooser.
			Uri uri = Uri.fromFile(zipFile);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			startActivityForResult(Intent.createChooser(emailIntent, "Sending email..."), 0);
		}
		catch (Throwable e)
		{
		}
	}
	/**
	 * Zips the files of siteFolder, by name alone, into hicommFolder as
	 * "<serial number>-<HHmmss ddMMyyyy>.zip", the name DownloadVBVActivity gives its zip.
	 */
	private void createZipFile() throws Exception {
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("HHmmss ddMMyyyy");
		zipFile=new File(hicommFolder,serialNumber+"-"+dateTimeFormat.format(new Date())+".zip");
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		byte data[] = new byte[2048];
		for (File f : siteFolder.listFiles()) {
			out.putNextEntry(new ZipEntry(f.getName()));
			FileInputStream in = new FileInputStream(f);
			int count;
			while ((count = in.read(data)) != -1)
				out.write(data, 0, count);
			in.close();
		}
		out.close();
	}
	private void populateList() {
		progress = new ProgressDialog(this);
		progress.setTitle("Getting MAC data");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setProgress(0);
		progress.setMax(2);
		progress.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					ComObject lngRetInner;
					genRedimInfo = new typeGeneralRedimType();
					// An Evolution unit answers with its days of storage on 0x6B; others on 0x99.
					if (UnitConnected.IsEvolution)
						lngRetInner = ADatcom.aGetData1((byte) 0x6b, genRedimInfo.size(), 2);
					else
						lngRetInner = ADatcom.aGetData1((byte) 0x99, genRedimInfo.size(), 2);
					if (lngRetInner.getRetval() != 0)
					{
						progress.dismiss();
						runOnUiThread(new Runnable() {
							public void run() {
								alertExit("Get system details error", "Error", 1);
							}
						});
						Thread.interrupted();
						return;
					}
					genRedimInfo.setArray(lngRetInner.getData());
					progress.setProgress(1);
					int maxDayStorage = genRedimInfo.daysStorage;
					compressedIndexDates = new typeModCompressedIndexDates[maxDayStorage];
					int recordSize = new typeModCompressedIndexDates().size();
					// All days' index records are requested in one block whose size is the record
					// size times daysStorage.
					lngRetInner = ADatcom.aGetData1((byte) 0x96, recordSize*maxDayStorage, 2);
					if (lngRetInner.getRetval() != 0)
					{
						progress.dismiss();
						runOnUiThread(new Runnable() {
							public void run() {
								alertExit("Get data storage error", "Error", 1);
							}
						});
						Thread.interrupted();
						return;
					}
					byte[] buffer = lngRetInner.getData();
					SimpleDateFormat formatPrettyDate = new SimpleDateFormat("EEEE, MMM d yyyy");
					for (int i=0;i<maxDayStorage;i++)
					{
						compressedIndexDates[i] = new typeModCompressedIndexDates();
						compressedIndexDates[i].setArray(Arrays.copyOfRange(buffer, recordSize*i, recordSize*(i+1)));
						// Bit 24 of validFlag marks a day that holds data. The low 24 bits are the
						// per-hour mask, and all 24 set (0xFFFFFF) means a full day.
						if ((compressedIndexDates[i].validFlag & 0x01000000) == 0x01000000)
						{
							final dataEntry toAdd = new dataEntry(i, formatPrettyDate.format(toDate(compressedIndexDates[i].date))
									+ "\n" + ((compressedIndexDates[i].validFlag & 0x00FFFFFF) == 0xFFFFFF ? "Full Day" : "Partial Day"));
							runOnUiThread(new Runnable() {
								public void run() {
									adapter.add(toAdd);
								}
							});
						}
					}
					progress.setProgress(2);
				} catch (Exception e) {
					progress.dismiss();
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							alertExit("Unable to get MAC data", "Error", 1);
						}
					});
					Thread.interrupted();
					return;
				}
				progress.dismiss();
			}
		}).start();
	}
	/**
	 * Unpacks a packed date as DownloadVBVActivity.toDate does: bits 16-23 are the two-digit year
	 * (below 90 is 20xx), bits 8-15 the month, bits 0-7 the day.
	 */
	private Date toDate(int intDate)
	{
		int year = (intDate & 16711680) / 65536;
		int month = (intDate & 65280) / 256;
		int day = intDate & 255;
		if (year < 90)
			year = year + 2000;
		else
			year = year + 1900;
		Date toReturn = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		try {
			toReturn = dateFormat.parse(String.format("%02d",month)+"/"+String.format("%02d",day)+"/"+String.format("%04d",year));
		}
		catch(Exception ex){}
		return toReturn;
	}
	/**
	 * Shows a message with an OK button. Passing exit as 1 closes this activity when OK is
	 * pressed.
	 */
	private void alertExit(String text, String title, final int exit)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (exit == 1)
					finish();
			}
		});
		builder.setMessage(text).setTitle(title);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
