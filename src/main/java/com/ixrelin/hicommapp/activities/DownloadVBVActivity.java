/*
 * Lists the days stored on a connected unit, lets the user tick some of them, copies each ticked
 * day's hourly VBV records into files on the device, and then zips the files to email or save. On
 * creation, a worker thread reads the unit's configuration, day index, axle class names, storage
 * codes and direction info through ADatcom. It keeps them in fields and fills a multiple-choice
 * list with one entry per stored day. The download button starts a second worker thread that reads
 * each checked day's memory map and then each valid hour's address range in blocks, writing hour
 * files and one .inf header per day into the site folder. Worker threads pass UI changes back
 * through runOnUiThread or the Handler.
 */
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
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.service.ADatcom;
import com.ixrelin.hicommapp.types.typeDirectionInfo;
import com.ixrelin.hicommapp.types.typeGeneralRedimType;
import com.ixrelin.hicommapp.types.typeModAxleName;
import com.ixrelin.hicommapp.types.typeModCompressedIndexDates;
import com.ixrelin.hicommapp.types.typeModMemoryArea;
import com.ixrelin.hicommapp.types.typeModMemoryCoordinates;
import com.ixrelin.hicommapp.types.typeModMemoryDate;
import com.ixrelin.hicommapp.types.typeModStorageCodes;
import com.ixrelin.hicommapp.util.ComObject;
import com.ixrelin.hicommapp.util.UnitConnected;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class DownloadVBVActivity extends Activity {
	/**
	 * Shared by both background flows: populateList shows it while reading the unit, and
	 * downloadClicked replaces it with a new dialog for the transfer.
	 */
	ProgressDialog progress;
	/**
	 * Created during construction on the UI thread, so runnables posted to it from the download
	 * thread run on the UI thread.
	 */
	Handler updateProgress = new Handler();
	PowerManager powerManager;
	/**
	 * Acquired at the start of the download thread and released on the success path, on each early
	 * return and in the catch block.
	 */
	PowerManager.WakeLock wakeLock;
	/**
	 * One list row: key is the index into compressedIndexDates, and toString gives the text the
	 * ArrayAdapter shows.
	 */
	class dataEntry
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

	/**
	 * Every successful block read adds the hour file's name at the front, and the .inf name is
	 * added once per day.
	 */
	ArrayList<String> fileList = new ArrayList<String>();
	/**
	 * Output goes to Downloads/HiComm/<serial>: hour and .inf files in the site folder, and zips
	 * directly in HiComm.
	 */
	File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	File hicommFolder = new File(folder, "HiComm");
	File siteFolder;
	String serialNumber=new String();
	ArrayAdapter<dataEntry> adapter;
	ListView vbvDays;
	/**
	 * These four structures are read by populateList and written, in this order, into every .inf
	 * file the download creates.
	 */
	typeGeneralRedimType genRedimInfo;
	/**
	 * One entry per storage day: date packs year, month and day into the low three bytes, and
	 * validFlag carries a stored bit and per-hour bits.
	 */
	typeModCompressedIndexDates[] compressedIndexDates;
	typeModAxleName axleClassName;
	typeModStorageCodes storageCodes;
	typeDirectionInfo directionInfo;
	/**
	 * Set by each createZipFile call; emailFiles attaches whichever zip was built last.
	 */
	File zipFile;
	Button btnAll, btnNone, btnDownload;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_download_vbv);
		setTitle("Download VBV");

		// The extra is required, because it names the site folder that every hour file, .inf file
		// and zip name is built from.
		serialNumber = getIntent().getStringExtra("com.ixrelin.hicommapp.MESSAGE");
		siteFolder = new File(hicommFolder,serialNumber);
		vbvDays = (ListView) findViewById(R.id.listView1);
		vbvDays.setBackgroundColor(Color.LTGRAY);
		btnAll=  (Button) findViewById(R.id.btnAll);
		btnAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				allClicked();
			}
		});
		btnNone=  (Button) findViewById(R.id.btnNone);
		btnNone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				noneClicked();
			}
		});
		btnDownload=  (Button) findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				downloadClicked();
			}
		});
		// Multiple-choice mode makes getCheckedItemPositions report the ticked rows the download
		// loop reads.
		vbvDays.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<DownloadVBVActivity.dataEntry>(this,
				android.R.layout.simple_list_item_multiple_choice);
		vbvDays.setAdapter(adapter);
		// Keeps the screen on while the slow reads from the unit run.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Starts the background read that replaces the adapter and fills it with days.
		populateList();
	}
	/**
	 * Runs the whole transfer on a new thread; progress updates are made from that thread, while
	 * alerts and list changes go through runOnUiThread.
	 */
	void downloadClicked()
	{
		progress = new ProgressDialog(this);
		progress.setTitle("Downloading Data");
		progress.setMessage("Download in progress...");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setProgress(0);
		progress.setCancelable(false);
		progress.setMax(vbvDays.getAdapter().getCount());
		progress.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// A partial wake lock keeps the CPU running for the whole transfer.
					powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
					wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,  "downloadLock");
					wakeLock.acquire();
					// Each memory read asks for at most this many bytes; the last block of an hour
					// is shorter.
					int intBlockSize = 4096;
	        		byte[] b = new byte[intBlockSize];
	        		long lngRet = 0;
	        		long lngPos = 0;
	        		typeModMemoryDate memoryDate = new typeModMemoryDate();
	        		typeModMemoryArea memoryArea = new typeModMemoryArea();
	        		typeModMemoryCoordinates memoryCoordinates = new typeModMemoryCoordinates();
	        		SimpleDateFormat formatLongDate = new SimpleDateFormat("ddMMyyyy");
	        		SimpleDateFormat formatYearMonthDate = new SimpleDateFormat("yyyyMMdd");
	        		SimpleDateFormat formatShortDate = new SimpleDateFormat("yyMMdd");
	        		ArrayList<Integer> validHours;
	        		ArrayList<Integer> invalidHours;
	        		File tmpFile = new File(folder,"tmp.txt");
	        		// The site folder may have been deleted by an earlier Save, so it is recreated
	        		// before any file is written.
	        		if(!  siteFolder.exists())
	        			siteFolder.mkdirs();
	        		// With nothing ticked, the loop is skipped and the thread goes straight to the
	        		// completion dialog.
	        		if(vbvDays.getCheckedItemCount() > 0)
	        		{
	        			// A sparse array of checked positions; checked.get(i) is false for any
	        			// position it does not hold.
	        			final SparseBooleanArray checked = vbvDays.getCheckedItemPositions();
	        			updateProgress.post(new Runnable() {
	        				public void run()
	        				{
	        					progress.setMax(checked.size());
	        				}
	        			});
					// Walks every list position, but only ticked positions are downloaded.
					for (int i=0; i<vbvDays.getCount(); i++) {
						final int curDay=i;
	        				updateProgress.post(new Runnable() {
	        					public void run() {
	        						progress.setMessage("Download in progress... Day "+(curDay+1)+"/"+vbvDays.getCount());
	        					}
	        				});
						// Maps the row back to its day: if storage day 0 is not stored, row 0 has
						// key 1, so indexing by row number would pick the wrong day.
						final int intIndex = ((dataEntry)(vbvDays.getItemAtPosition(i))).key;
						if (checked.get(i)) {
							memoryDate.date = compressedIndexDates[intIndex].date;
							// Sends the packed day date and expects memoryCoordinates.size() bytes
							// back, holding a start and end address for each hour of that day.
							ComObject memoryMap = ADatcom.aGetData2((byte) 0x85, memoryDate.toByteArray(), memoryDate.size(),
	    						  memoryCoordinates.size(), 2);
	      					lngRet = memoryMap.getRetval();
	      					// One failed memory map read stops the whole download; the alert's OK
	      					// closes the activity.
	      					if (lngRet != 0) {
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
							// intSum is the bit mask for hour j: it starts at 1 and doubles each
							// hour, so hour 3 tests mask 8 against validFlag.
							int intSum = 1;
							// Reset for each day, so the .inf file is written after the first
							// successful block of each day; a day with no downloadable hour gets
							// none.
							boolean boolFirst = true;
							int intDate = compressedIndexDates[intIndex].date;
							validHours = new ArrayList<Integer>();
							invalidHours = new ArrayList<Integer>();
							String datLongDate = formatYearMonthDate.format(toDate(intDate));
							// ddMMyyyy text, e.g. 15 March 2021 gives "15032021", used as the base
							// of the hour and .inf file names.
							String datShortDate = formatLongDate.format(toDate(intDate));
							// The bar is reset to 24 for each day and shows the current hour.
							progress.setMax(24);
							for (int j=0; j<24; j++) {
								progress.setProgress(j);
								if ((compressedIndexDates[intIndex].validFlag & intSum) == intSum) {
		  							boolean boolDownload = true;
									// Hour file names look like "15032021.07", the same pattern
									// validateFile looks for.
									String fileName =  datShortDate+"."+(String.format("%02d",j));
									File hourFile = (new File(siteFolder, fileName));
									// An hour is skipped when its range is empty or reversed (end
									// <= start), or when it spans more than 500000 bytes.
									if (memoryCoordinates.endAddress[j] <= memoryCoordinates.startAddress[j])
		  								boolDownload = false;
	  								else if ((memoryCoordinates.endAddress[j] - memoryCoordinates.startAddress[j]) > 500000)
		  								boolDownload = false;
									if (boolDownload)
									{
		                    					// An existing hour file from an earlier download is
		                    					// replaced, not appended to.
		                    					if(hourFile.exists())
		                    						hourFile.delete();
		                    					hourFile.createNewFile();
	  									FileOutputStream fos = new FileOutputStream(hourFile);
			        					BufferedOutputStream out = new BufferedOutputStream(fos);
			        					lngPos = memoryCoordinates.startAddress[j];
				                    		memoryArea.address = (int) lngPos;
				                    		int in = 0;
				                    		while (memoryArea.address < memoryCoordinates.endAddress[j])
				                    		{
				                    			++in;
				                    			if ((memoryCoordinates.endAddress[j] - memoryArea.address) > intBlockSize)
				                    				memoryArea.blocksize = (short) intBlockSize;
				                    			else
				                    				memoryArea.blocksize = (short)(memoryCoordinates.endAddress[j] - memoryArea.address);
				                    			b = new byte[memoryArea.blocksize];
				                    			 // Sends the address and block size as the request
				                    			 // and expects blocksize bytes of hour data in
				                    			 // return.
				                    			 ComObject lngRetInner = ADatcom.aGetData2((byte) 0x86, memoryArea.toByteArray(), memoryArea.size(), memoryArea.blocksize, 2);
				            					 lngRet = lngRetInner.getRetval();
			      								if (lngRet == 0)
			      								{
			      									b = lngRetInner.getData();
			      									for (int k=0;k<memoryArea.blocksize; k++)
			      										out.write(b[k]);
			      									fileList.add(0, hourFile.getName());
			      									// Moving the address forward by the block just
			      									// written is what lets the while loop end.
			      									memoryArea.address = memoryArea.address + memoryArea.blocksize;
			      									// the .inf header is written once per day
			      									if (boolFirst)
			      									{
			      										boolFirst = false;
			      										// The .inf file holds the day text followed by the
			      										// configuration, axle class names, storage codes and
			      										// direction info.
			      										fileName = datShortDate+".inf";
			                        					File infFile = new File(siteFolder,fileName);
			      										FileOutputStream fosInf =  new FileOutputStream(infFile);
			      										BufferedOutputStream outInf = new BufferedOutputStream(fosInf);
			      										outInf.write(datShortDate.toString().getBytes());
			      										outInf.write(genRedimInfo.toByteArray());
			      										outInf.write(axleClassName.toByteArray());
			      										outInf.write(storageCodes.toByteArray());
			      										outInf.write(directionInfo.toByteArray());
			      										outInf.flush();
			      										fosInf.close();
			      										fileList.add(0, infFile.getName());
			      									}
			      								}
												else
												{
													progress.dismiss();
													runOnUiThread(new Runnable() {
														public void run() {
															alertExit("Error downloading VBV data", "Error", 1);
														}
													});
													wakeLock.release();
													Thread.interrupted();
													return;
												}
				                    		}
		  								// Flushes the buffered bytes and closes the hour file once
		  								// the whole address range has been written.
		  								out.flush();
		  								fos.close();
									}
								}
								intSum = intSum * 2;
							}
	        			}
	        		}
	        		}
					// On success the lock is released before the completion dialog, and the
					// choices are cleared so the next download starts with nothing ticked.
					wakeLock.release();
					runOnUiThread(new Runnable() {
						public void run() {
							finishedDownload();
						}
					});
					progress.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							vbvDays.clearChoices();
							adapter.notifyDataSetChanged();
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
	/**
	 * Asks whether to email or save; the dialog cannot be cancelled, so one of the two actions
	 * always runs.
	 */
	void finishedDownload() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					try {
						// emailFiles builds a new zip of the site folder and leaves the folder's
						// files in place.
						emailFiles();
					} catch (IOException e) {
						e.printStackTrace();
						displayToast("Error emailing files");
					}
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// Saving zips the site folder first and then deletes its contents, so after
					// this the zip is the only copy. A failed zip keeps the folder.
					try {
						createZipFile();
						deleteFiles(siteFolder);
					} catch (IOException e) {
						e.printStackTrace();
						displayToast("Error saving files");
						break;
					}
					displayToast("Saved");
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage("Email downloaded files?").setPositiveButton("Email", dialogClickListener)
				.setNegativeButton("Save", dialogClickListener).show();
	}
	/**
	 * Removes f and everything below it: a plain file lists as null and is deleted directly, while
	 * a directory has each child removed first and is deleted once empty, so the site folder
	 * itself goes as well.
	 */
	private void deleteFiles(File f) throws IOException {
		if (siteFolder.isDirectory()) {
			if (siteFolder.list().length==0) {
				f.delete();
				System.out.println("Directory is deleted : " + f.getAbsolutePath());

			} else {
				String files[] = f.list();
				if (files != null) {
					for (String temp : files) {
						File fileDelete = new File(f, temp);
						deleteFiles(fileDelete);
					}
					if (f.list().length == 0) {
						f.delete();
						System.out.println("Directory is deleted : " + f.getAbsolutePath());
					}
				}
				else
				{
					f.delete();
				}
			}
		} else {
			f.delete();
			System.out.println("File is deleted : " + f.getAbsolutePath());
		}
	}
	private void displayToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	/**
	 * Zips the site folder, then opens a share chooser with the zip attached as a file Uri; any
	 * failure while sending shows a toast.
	 */
	private void emailFiles() throws IOException
	{
		createZipFile();
		try
		{
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			Uri uri = Uri.fromFile(zipFile);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			startActivityForResult(Intent.createChooser(emailIntent, "Sending email..."), 0);
		}
		catch (Throwable e)
		{
			displayToast("Error emailing files");
		}
	}
	/**
	 * Collects the top-level entries of the site folder and zips them into HiComm, named like
	 * "1234-143005 15032021.zip" from the serial, time and date.
	 */
	private void createZipFile() throws IOException {
		ArrayList<File> savedFiles = new ArrayList<File>();
		savedFiles = listf(siteFolder.getAbsolutePath(),savedFiles);
		if (savedFiles != null)
		{
			String[] fileNames = new String[savedFiles.size()];
			for(int i=0;i<savedFiles.size();i++)
				fileNames[i]=savedFiles.get(i).getAbsolutePath();
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("HHmmss ddMMyyyy");
			Date dateTime=new Date();
			String strDateTime = dateTimeFormat.format(dateTime);
			zipFile=new File(hicommFolder,serialNumber+"-"+strDateTime+".zip");
			// A failure here is only printed; the FileOutputStream in Compress.zip creates or
			// truncates the file anyway.
			try {
				zipFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			DownloadVBVActivity.Compress compressedFile = new DownloadVBVActivity.Compress(fileNames, zipFile.getAbsolutePath());
			compressedFile.zip();
		}
	}
	/**
	 * Only one level is listed, and both files and directories are added; Compress expands a
	 * directory by one level.
	 */
	private ArrayList<File> listf(String directoryName, ArrayList<File> files) {
        File directory = new File(directoryName);

        // get all the files from a directory
        File[] fList = directory.listFiles();
        if (fList != null) {
                    for (File file : fList) {
                            if (file.isFile()) {
                                    files.add(file);
                            } else if (file.isDirectory()) {
                            	files.add(file);
                            }
                    }
        }
        return files;
    }
	/**
	 * Reads the unit's settings and day index on a worker thread, steps the bar through 6 stages,
	 * and fills the list with one row per stored day.
	 */
	void populateList() {
		progress = new ProgressDialog(this);
		progress.setTitle("Getting VBV");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setProgress(0);
		progress.setMax(6);
		progress.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// A fresh adapter replaces the one set in onCreate. It is made here on the
					// worker thread and set on the list on the UI thread.
					adapter = new ArrayAdapter<DownloadVBVActivity.dataEntry>(DownloadVBVActivity.this,
							android.R.layout.simple_list_item_multiple_choice);
					runOnUiThread(new Runnable() {
						public void run() {
							vbvDays.setAdapter(adapter);
						}
					});
					long lngRet = 0;
					ComObject lngRetInner = new ComObject();
		    			genRedimInfo = new typeGeneralRedimType();
		    			// The command byte depends on the connected unit type: 0x6b for Evolution
		    			// units, 0x99 otherwise.
		    			if (UnitConnected.IsEvolution)
		    				lngRetInner = ADatcom.aGetData1((byte) 0x6b, genRedimInfo.size(), 2);
		  				else
		  					lngRetInner =  ADatcom.aGetData1((byte) 0x99, genRedimInfo.size(), 2);
		    			lngRet = lngRetInner.getRetval();
		    			if (lngRet == 0)
		    				genRedimInfo.setArray(lngRetInner.getData());
		  				// If the first read fails, or returns more than 365 storage days or more
		  				// than 8 lanes, it is treated as bad data and the read is tried once more.
		  				if ((lngRet != 0) || (genRedimInfo.daysStorage > 365) || (genRedimInfo.lanes > 8))
		  				{
			    			if (UnitConnected.IsEvolution)
			    				lngRetInner = ADatcom.aGetData1((byte) 0x6b, genRedimInfo.size(), 2);
			  				else
			  					lngRetInner =  ADatcom.aGetData1((byte) 0x99, genRedimInfo.size(), 2);
			    			lngRet = lngRetInner.getRetval();
			    			if (lngRet == 0)
			    				genRedimInfo.setArray(lngRetInner.getData());
		    				if ((lngRet != 0) || (genRedimInfo.daysStorage > 365) || (genRedimInfo.lanes > 8))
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
		  				}
		  				progress.setProgress(1);
		  				// daysStorage is at most 365 here, because larger values were rejected
		  				// above; it sizes both the index array and the single index read.
		  				int maxDayStorage = genRedimInfo.daysStorage;
		  				compressedIndexDates = new typeModCompressedIndexDates[maxDayStorage];
		  				for(int i=0;i<maxDayStorage;i++)
		  					compressedIndexDates[i]=new typeModCompressedIndexDates();
		  				progress.setProgress(2);
					    // The whole day index is read in one request of entry size times days
					    // bytes, then split by setDateArray.
					    lngRetInner = ADatcom.aGetData1((byte) 0x96, compressedIndexDates[0].size()*maxDayStorage,2);
					    lngRet = lngRetInner.getRetval();
					    if (lngRet == 0)
					    	setDateArray(lngRetInner.getData(),maxDayStorage);
					    else {
					    	lngRetInner = ADatcom.aGetData1((byte) 0x96, compressedIndexDates[0].size()*maxDayStorage,2);
							lngRet = lngRetInner.getRetval();
		    				if (lngRet == 0)
		    					setDateArray(lngRetInner.getData(),maxDayStorage);
		    				else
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
		    			}
		    		axleClassName = new typeModAxleName();
		    		// Like the other setting reads, this is tried twice, and a second failure
		    		// shows an alert that closes the activity.
		    		lngRetInner = ADatcom.aGetData1((byte) 0x92, axleClassName.size(), 2);
		    		lngRet = lngRetInner.getRetval();
		    		if (lngRet == 0)
		    			axleClassName.setArray(lngRetInner.getData());
		    		else {
		    			lngRetInner = ADatcom.aGetData1((byte) 0x92, axleClassName.size(), 2);
		    			lngRet = lngRetInner.getRetval();
		    			if (lngRet == 0)    			
		    				axleClassName.setArray(lngRetInner.getData());
		    			else
		    			{
		    				progress.dismiss();
		    				runOnUiThread(new Runnable() {
		    					public void run() {
		    						alertExit("Get vehicle classification details error", "Error", 1);
		    					}
		    				});
		    				Thread.interrupted();
		    				return;
		    			}
		    		}
		    		progress.setProgress(3);
		    		storageCodes = new typeModStorageCodes();
		    		lngRetInner = ADatcom.aGetData1((byte) 0x90, storageCodes.size(), 2);
		    		lngRet = lngRetInner.getRetval();
		    		if (lngRet == 0)
		    			storageCodes.setArray(lngRetInner.getData());
		    		else
		    		{
		    			lngRetInner = ADatcom.aGetData1((byte) 0x90, storageCodes.size(), 2);
		    			lngRet = lngRetInner.getRetval();
		    			if (lngRet == 0)
		    				storageCodes.setArray(lngRetInner.getData());
		    			else
		    			{
		    				progress.dismiss();
		    				runOnUiThread(new Runnable() {
		    					public void run() {
		    						alertExit("Get VBV storage configuration error", "Error", 1);
		    					}
		    				});
		    				Thread.interrupted();
		    				return;
		    			}
		    		}
	    			progress.setProgress(5);
	    			directionInfo = new typeDirectionInfo();
	    			lngRetInner = ADatcom.aGetData1((byte) 0xb4, directionInfo.size(), 2);
	    			lngRet = lngRetInner.getRetval();
	    			if (lngRet == 0)
	    				directionInfo.setArray(lngRetInner.getData());
	    			else
	    			{
	    				lngRetInner = ADatcom.aGetData1((byte) 0xb4, directionInfo.size(), 2);
	    				lngRet = lngRetInner.getRetval();
	    				if (lngRet == 0)
	    					directionInfo.setArray(lngRetInner.getData());
	    				else
	    				{
	    					progress.dismiss();
	    					runOnUiThread(new Runnable() {
	    						public void run() {
	    							alertExit("Get lane direction details error", "Error", 1);
	    						}
	    					});
	    					Thread.interrupted();
	    					return;
	    				}
	    			}
	    			progress.setProgress(5);
					// runOnUiThread posts from this thread run in order, so the clear runs before
					// any of the adds posted below.
					runOnUiThread(new Runnable() {
						public void run() {
							adapter.clear();
						}
					});
					SimpleDateFormat formatShortDate = new SimpleDateFormat("ddMMyyyy");
					SimpleDateFormat formatLongDate = new SimpleDateFormat("yyyyMMdd");
					SimpleDateFormat formatPrettyDate = new SimpleDateFormat("EEEE, MMM d yyyy");
					SimpleDateFormat formatZipDate = new SimpleDateFormat("yyMMdd");
					for(int i=0;i<genRedimInfo.daysStorage;i++)
					{
						// Bit 24 (0x01000000) marks a day as stored; only such days become list
						// rows.
						if ((compressedIndexDates[i].validFlag & 0x01000000) == 0x01000000)
						{
							String datLongDate = formatLongDate.format(toDate(compressedIndexDates[i].date));
			  				String datShortDate = formatShortDate.format(toDate(compressedIndexDates[i].date));
			  				String datPrettyDate = formatPrettyDate.format(toDate(compressedIndexDates[i].date));
							int fileValid = validateFile(datShortDate);
							int fileCount = 0;
			  				File fzipFile = new File(siteFolder,formatZipDate.format(toDate(compressedIndexDates[i].date))+".tdcz");
			  				if (fzipFile.exists())
			  				{
			  					try
			  					{
			  						ZipFile fileZip = new ZipFile(fzipFile);
			  				        Enumeration<? extends ZipEntry> entries = fileZip.entries();
			  				        while(entries.hasMoreElements())
			  				        {
			  				        	++fileCount;
			  				        	entries.nextElement();
			  				        }
			  					}
			  					catch(Exception ex) { }
			  				}
							// The low 24 bits are the hour flags: 0x01FFFFFF has all 24 set and
							// shows Full Day, while 0x01000FFF has only hours 0 to 11 and shows
							// Partial Day.
							int intDay =  (compressedIndexDates[i].validFlag & 0x00FFFFFF);
							String strType;
							if (intDay == 0xFFFFFF)
								strType = "Full Day";
							else
								strType = "Partial Day";
							// Copies into finals so the posted runnable captures this day's
							// values, not later ones.
							final int iToAdd=i;
							final String dateToAdd=datPrettyDate;
							final String dayFullToAdd=strType;
							runOnUiThread(new Runnable() {
								public void run() {
									adapter.add(new dataEntry(iToAdd, dateToAdd + "\n" + dayFullToAdd));
								}
							});
						}
					}
		  			progress.setProgress(6);
				} catch (Exception e) {
					progress.dismiss();
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							alertExit("Unable to get VBV", "Error", 1);
						}
					});
					Thread.interrupted();
					return;
				}
				// Reached only when every read succeeded; each failure path above returns before
				// this.
				progress.dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				}
							);
			}
		}).start();
	}
	/**
	 * Counts which of the 24 hour files "date.00" to "date.23" exist in the site folder; e.g. 10
	 * files gives 4 and 24 files gives 1.
	 */
	private int validateFile(String date) {
		int hours = 0;
		String strFileName;
		for(int i=0;i<24;i++)
		{
			strFileName = date+"."+String.format("%02d", i);
			File testFile = new File(siteFolder, strFileName);
			if (testFile.exists())
			  hours += 1;
		}
		int toReturn = 3; //none
		if (hours > 0)
		  toReturn = 4; //partial
		if (hours == 24)
		  toReturn = 1; //full day
		return toReturn;
	}
	/**
	 * Decodes a date packed as 0xYYMMDD; e.g. 0x15030F gives year 21, month 3, day 15, i.e. 15
	 * March 2021.
	 */
	Date toDate(int intDate)
	{
		int year = (intDate & 0xFF0000) / 65536;
		int month = (intDate & 0xFF00) / 256;
		int day = intDate & 0xFF;
		// Two-digit years below 90 are taken as 2000s and the rest as 1900s, so 0x5F (95) gives
		// 1995.
		if (year < 90)
			year = year + 1900 + 100;
		else
			year = year + 1900;
		Date toReturn = new Date();
		String dateString;
		dateString = (String.format("%02d", day)+"/"+String.format("%02d",month)+"/"+ String.format("%04d",year));
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		try {
			toReturn = dateFormat.parse(String.format("%02d",month)+"/"+String.format("%02d",day)+"/"+String.format("%04d",year)); 
		} 
		catch(Exception ex){}  
		return toReturn;
	}
	/**
	 * Splits the flat index reply into consecutive fixed-size slices, one per day; the buffer must
	 * hold at least size times daysStorage bytes.
	 */
	private void setDateArray(byte[] buffer,int daysStorage)
    {
    	byte[] buffertemp = new byte[compressedIndexDates[0].size()];
    	for (int i=0;i<daysStorage;i++)
    	{
    		for (int j=0;j<compressedIndexDates[0].size();j++)
    			buffertemp[j]=buffer[(compressedIndexDates[0].size()*i)+j];
    		compressedIndexDates[i] = new typeModCompressedIndexDates();
    		compressedIndexDates[i].setArray(buffertemp);
    	}
    }
	private void noneClicked()
	{
		for(int i=0;i<vbvDays.getCount();i++)
			vbvDays.setItemChecked(i, false);
	}
	private void allClicked()
	{
		for(int i=0;i<vbvDays.getCount();i++)
			vbvDays.setItemChecked(i, true);
	}
	/**
	 * When exit is 1 the OK button finishes the activity; every caller here passes 1, so each
	 * error alert ends the screen.
	 */
	void alertExit(String text, String title, final int exit)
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
	/**
	 * Writes the listed paths into one zip: a file becomes an entry named by its last path
	 * segment, and a directory adds each of its children as "dir/child".
	 */
	private class Compress {
		  private static final int BUFFER = 2048;

		  private String[] _files;
		  private String _zipFile;

		  public Compress(String[] files, String zipFile) { 
		    _files = files;
		    _zipFile = zipFile;
		  } 

		  public void zip() throws IOException {
		    try  {
		      BufferedInputStream origin = null;
		      FileOutputStream dest = new FileOutputStream(_zipFile);
		      ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
		        dest));
		      // One 2048-byte buffer is reused for copying every entry.
		      byte data[] = new byte[BUFFER];

		      for(int i = 0; i < _files.length; i++) {
		        Log.v("Compress", "Adding: " + _files[i]);
		        String name = _files[i];
		        File f = new File(_files[i]);
		        if (!f.isDirectory())
		        {
		        	FileInputStream fi = new FileInputStream(_files[i]);
		        	origin = new BufferedInputStream(fi, BUFFER);
		        	ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
			        out.putNextEntry(entry);
			        int count;
			        while ((count = origin.read(data, 0, BUFFER)) != -1) {
			          out.write(data, 0, count);
			        }
			        origin.close();
		        }
		        else
		        {
		        	if (!name.endsWith("/")) {
		        	       name = name + "/";
		        	}
		            for (String file : f.list()) {
		                out.putNextEntry(new ZipEntry(f.getName()+"/"+file));
		                FileInputStream fi = new FileInputStream(_files[i]+"/"+file);
			        	origin = new BufferedInputStream(fi, BUFFER);
			            int count;
			            while ((count = origin.read(data, 0, BUFFER)) != -1) {
				             out.write(data, 0, count);
				        }
				        origin.close();
		            }
		            System.out.println(" checking folder"+ name);
		        }
		      }

		      // Closing the stream writes the zip's central directory; without it the archive
		      // cannot be read.
		      out.close();
		    } catch(Exception e) {
		      e.printStackTrace();
		      // Every failure is rethrown as an IOException, so callers show their toast and Save
		      // skips deleting the folder.
		      throw new IOException(e);
		    }
		  }
		}
}
