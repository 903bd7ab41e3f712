/*
 * Fetches a connected unit's event log on a background thread, decodes it into 16-byte records and
 * shows them in a colour-coded list that a spinner can filter by level. It can also write the log
 * to an Excel sheet under Downloads and offer to email it. getLog fills logData and the parallel
 * string and colour arrays, and only after that does it wire the spinner to filterLog, so
 * filtering never sees unfilled arrays. downloadClicked calls writeToSDFile, which sets logFile
 * through setFileName and fills the sheet through populateFile; emailFile and deleteLogFile then
 * use that same logFile. maxMessages is chosen from the unit's system type and firmware, and it
 * bounds every loop over logData.
 */
package com.ixrelin.hicommapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.service.ADatcom;
import com.ixrelin.hicommapp.types.typeLog;
import com.ixrelin.hicommapp.types.typeVersion;
import com.ixrelin.hicommapp.util.ComObject;
import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.Functions;
import com.ixrelin.hicommapp.util.UnitConnected;
import com.ixrelin.hicommapp.util.logMessages;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class LogActivity extends Activity {

	
	/**
	 * Holds up to 256 decoded records. Only the first maxMessages entries are filled by
	 * setLogArray, and every reader stops at maxMessages, so the upper half stays null when 128
	 * records are fetched.
	 */
	private typeLog[] logData = new typeLog[256];
	typeVersion version = new typeVersion();
	
    Handler updateProgress = new Handler();
    
    private logMessages logMessage = new logMessages();
    /**
     * Record count to fetch and show. getLog resets it to 128 or 256 before use, and setLogArray,
     * populateFile and populateString all assume it matches the fetched data.
     */
    private int maxMessages = 128;
    Spinner spnFilter;
    
    String fileName;
    File logFile;
    Button btnDownload;
    private ListView logEntries;
    private ArrayAdapter<String> adapter;
    boolean downloaded = false;
    ProgressDialog progress;
    /**
     * Each colour array runs parallel to the string array with the same prefix, so an adapter's
     * getView can colour row n from index n.
     */
    int[] colors, errColors, warnColors, warnErrColors;
    String[] logStrings, errStrings, warnStrings, warnErrStrings;
    int cntErrors,cntWarnings;
    /**
     * Comes from the launching intent. It prefixes the export file name, and the text before its
     * first space becomes the site value in the sheet.
     */
    String serialNumber;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_log);
		setTitle("Log");
		
		adapter = new ArrayAdapter<String>(LogActivity.this,
				android.R.layout.simple_list_item_1);
		
		logEntries = (ListView) findViewById(R.id.listView1);
		logEntries.setBackgroundColor(Color.LTGRAY);
		// Always-scroll transcript mode with stacking from the bottom keeps the last rows in view
		// whenever an adapter is set.
		logEntries.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		logEntries.setStackFromBottom(true);
		
		// Starts the background fetch and returns at once, so the list stays empty until the
		// thread posts its adapter.
		getLog();
		
		btnDownload = (Button) findViewById(R.id.btnEmail);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downloadClicked();
			}
		});
		
		// Only the export path reads this field; the loading thread started above does not use it.
		serialNumber = getIntent().getStringExtra("com.ixrelin.hicommapp.MESSAGE");

	}

	/**
	 * Swaps the list adapter to one of four prebuilt views. filter is the spinner position: 0 All,
	 * 1 Warnings, 2 Errors, 3 Warnings & Errors. Any other value leaves the list unchanged. Each
	 * adapter overrides getView to colour the row text from the colour array built alongside its
	 * strings.
	 */
	private void filterLog(int filter)
	{
		switch(filter)
		{
			case 0: //All
			adapter = new ArrayAdapter<String>(LogActivity.this,
					android.R.layout.simple_list_item_1, logStrings)
			{
				@Override
			    public View getView(int position, View convertView, ViewGroup parent) {
			        View view = super.getView(position, convertView, parent);

			        TextView text = (TextView) view.findViewById(android.R.id.text1);
			        text.setTextColor(colors[position]);
			        
			        return view;
			    }
			};
			logEntries.setAdapter(adapter);
			break;
			
			case 1: //Warnings
				adapter = new ArrayAdapter<String>(LogActivity.this,
						android.R.layout.simple_list_item_1, warnStrings)
				{
					@Override
				    public View getView(int position, View convertView, ViewGroup parent) {
				        View view = super.getView(position, convertView, parent);

				        TextView text = (TextView) view.findViewById(android.R.id.text1);
				        text.setTextColor(warnColors[position]);
				        
				        return view;
				    }
				};
				logEntries.setAdapter(adapter);
			break;
			
			case 2: //Errors
				adapter = new ArrayAdapter<String>(LogActivity.this,
						android.R.layout.simple_list_item_1, errStrings)
				{
					@Override
				    public View getView(int position, View convertView, ViewGroup parent) {
				        View view = super.getView(position, convertView, parent);

				        TextView text = (TextView) view.findViewById(android.R.id.text1);
				        text.setTextColor(errColors[position]);
				        
				        return view;
				    }
				};
				logEntries.setAdapter(adapter);
			break;
			
			case 3: //Warnings and Errors
				adapter = new ArrayAdapter<String>(LogActivity.this,
						android.R.layout.simple_list_item_1, warnErrStrings)
				{
					@Override
				    public View getView(int position, View convertView, ViewGroup parent) {
				        View view = super.getView(position, convertView, parent);

				        TextView text = (TextView) view.findViewById(android.R.id.text1);
				        text.setTextColor(warnErrColors[position]);
				        
				        return view;
				    }
				};
				logEntries.setAdapter(adapter);
			break;
		}
	}

	
	private void getLog()
	{
		progress = new ProgressDialog(this);
		progress.setTitle("Getting log");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setProgress(0);
		progress.setMax(256);
		progress.show();
		final Thread thThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					// BLUE from firmware 1.10.0, BLUE2 and BLUET keep 128 records; every other
					// unit type keeps 256.
					if((UnitConnected.SystemType == Constants.HITRACBLUE && Functions.isFirmwareEqualOrAbove(1, 10, 0)) || UnitConnected.SystemType == Constants.HITRACBLUE2 || UnitConnected.SystemType == Constants.HITRACBLUET)
					{
						maxMessages = 128;
					}
					else
					{
						maxMessages = 256;
					}
					
					// The progress maximum is matched to the record count so that setProgress(i)
					// in the fill loop runs across the whole bar.
					progress.setMax(maxMessages);
					
					colors = new int[maxMessages];
					logStrings = new String[maxMessages];
					int instruction;
					
					// CMU_V3 always uses the first code. From firmware 1.4.0 the listed UTC types,
					// BLUE2 and BLUET also use it, as does BLUE from 1.10.0 up to but not
					// including 2.0.0. All other units use the second code.
					if(UnitConnected.SystemType == Constants.HITRACCMU_V3 || (Functions.isFirmwareEqualOrAbove(1, 4, 0) && (UnitConnected.SystemType == Constants.HITRACUTC_WIM || UnitConnected.SystemType == Constants.HITRACUTC_PIEZO_V2 || UnitConnected.SystemType == Constants.HITRACUTC_LOOP_V2 || UnitConnected.SystemType == Constants.HITRACUTC_ILOOP || UnitConnected.SystemType == Constants.HITRACBLUE2 || UnitConnected.SystemType == Constants.HITRACBLUET || (UnitConnected.SystemType == Constants.HITRACBLUE && Functions.isFirmwareEqualOrAbove(1, 10, 0) && !Functions.isFirmwareEqualOrAbove(2, 0, 0)))))
					{
						instruction = 0x50;
					}
					else
					{
						instruction = 0x7D;
					}
					
					// Asks for 16 bytes per record, so 128 records request 2048 bytes and 256
					// records request 4096.
					ComObject lngRet = ADatcom.aGetData1((byte)instruction, maxMessages * 16, 2);
			
					// A non-zero return value means the read failed; the alert's OK button then
					// finishes the activity.
					if (lngRet.getRetval() != 0)
					{
						runOnUiThread(new Runnable() {
						    @Override
						    public void run() {
						    	alertExit("Unable to get log", "Error", 1);
						    }
						});
						Thread.interrupted();
						return;
					  }
					
					setLogArray(lngRet);
					
					int cntErrors = 0;
					int cntWarnings = 0;
					
					// Level 2 counts as a warning and levels 3 and 4 as errors. The fill switch
					// below has to keep the same split so the arrays are filled to their ends.
					for(int i = 0; i < maxMessages; i++)
					{
						if(logData[i].level == 2)
						{
							cntWarnings++;
						}
						
						if(logData[i].level == 3 || logData[i].level == 4)
						{
							cntErrors++;
						}
					}
					
					// These arrays are sized from the counts just taken, so the fill loop's
					// cursors end exactly at each array's length. The combined arrays hold
					// warnings and errors together, in record order.
					warnStrings = new String[cntWarnings];
					warnColors = new int[cntWarnings];
					errStrings = new String[cntErrors];
					errColors = new int[cntErrors];
					warnErrStrings = new String[cntErrors + cntWarnings];
					warnErrColors = new int[cntErrors + cntWarnings];
					
					// Separate write cursors for the filtered arrays, because their indexes lag
					// behind i whenever a record is skipped.
					int curErr = 0, curWarn = 0, curBoth = 0;
					
					int length = logData.length;
					
					for(int i = 0; i < maxMessages; i++)
					{
						// Each field is padded to two digits and 2000 is added to the year field,
						// so a field of 5 prints as 05 and a year field of 7 prints as 2007.
						String strDate = new DecimalFormat("00").format(logData[i].timestamp[0]) + "/" +
								 new DecimalFormat("00").format(logData[i].timestamp[1]) + "/"+
								 new DecimalFormat("00").format(logData[i].timestamp[2] + 2000);
						
						String strTime = new DecimalFormat("00").format(logData[i].timestamp[3]) + ":" +
								 new DecimalFormat("00").format(logData[i].timestamp[4]) + ":" +
								 new DecimalFormat("00").format(logData[i].timestamp[5]);
						
						String strMessage = logMessage.getLogMessage(logData[i].message);
						
						if(strMessage == "?")
							strMessage = Integer.toString(logData[i].message);
						
						String strLevel;
						
						// The level picks the label and the colour: 0 and 1 show black, 2 yellow,
						// 3 and 4 red. Any other level shows its number and gets no colour
						// assignment and no filtered copy.
						switch(logData[i].level)
						{
							case 0:
								strLevel = "TRACE";
								colors[i] = Color.BLACK;
							break;
							
							case 1:
								strLevel = "INFO";
								colors[i] = Color.BLACK;
							break;
							
							case 2:
								strLevel = "WARNING";
								colors[i] = Color.YELLOW;
								
								warnStrings[curWarn] = strDate + " " + strTime + " \n" + strLevel + ", " + strMessage + ": " + logData[i].parameter;
								warnErrStrings[curBoth] = strDate + " " + strTime + " \n" + strLevel + ", " + strMessage + ": " + logData[i].parameter;
								warnColors[curWarn] = Color.YELLOW;
			    				warnErrColors[curBoth] = Color.YELLOW;
			    				curBoth++;
								curWarn++;
							break;
							
							case 3:
								strLevel = "ERROR";
								colors[i] = Color.RED;
								
								errStrings[curErr] = strDate + " " + strTime + " \n" + strLevel + ", " + strMessage + ": " + logData[i].parameter;
								warnErrStrings[curBoth] = strDate + " " + strTime + " \n" + strLevel + ", " + strMessage + ": " + logData[i].parameter;
								errColors[curErr] = Color.RED;
			    				warnErrColors[curBoth] = Color.RED;
			    				curBoth++;
								curErr++;
			    				
							break;
							
							case 4:
								strLevel = "FATAL";
								colors[i] = Color.RED;
								
								errStrings[curErr] = strDate + " " + strTime + " \n" + strLevel + ", " + strMessage + ": " + logData[i].parameter;
								warnErrStrings[curBoth] = strDate + " " + strTime + " \n" + strLevel + ", " + strMessage + ": " + logData[i].parameter;
								errColors[curErr] = Color.RED;
			    				warnErrColors[curBoth] = Color.RED;
			    				curBoth++;
								curErr++;
			    				
							break;
							
							default:
								strLevel = Integer.toString(logData[i].level);
							break;
						}
						
						progress.setProgress(i);
						// Every row reads date, time, a line break, then "LEVEL, message:
						// parameter", so each list item spans two lines.
						logStrings[i] = strDate + " " + strTime + " \n" + strLevel + ", " + strMessage + ": " + logData[i].parameter;
					}
					
			    }
			    catch (Exception e)
			    {
			    	// Reached on any failure, including a reply too short for setLogArray. The
			    	// dialog is dismissed and an error alert is shown whose OK finishes the
			    	// activity.
			    	progress.dismiss();
			    	e.printStackTrace();
			    	runOnUiThread(new Runnable() {
					    @Override
					    public void run() {
					    	alertExit("Unable to get log", "Error", 1);
					    }
					});
					Thread.interrupted();
					return;
			    }
				progress.dismiss();
				
				// The adapter and the spinner are built on the UI thread only after every array is
				// filled, so filterLog can rely on all of them.
				runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
				    	adapter = new ArrayAdapter<String>(LogActivity.this,
								android.R.layout.simple_list_item_1, logStrings)
				    	{
				    		@Override
						    public View getView(int position, View convertView, ViewGroup parent) {
						        View view = super.getView(position, convertView, parent);
	
						        TextView text = (TextView) view.findViewById(android.R.id.text1);
						        text.setTextColor(colors[position]);
						        
						        return view;
						    }
				    	};
						logEntries.setAdapter(adapter);
						
						spnFilter = (Spinner)findViewById(R.id.spnFilter);
						
						String[] filterOptions = {"All", "Warnings", "Errors", "Warnings & Errors"};
						ArrayAdapter<String> spnAdapter = new ArrayAdapter<String>(LogActivity.this, android.R.layout.simple_spinner_item, filterOptions);
						spnFilter.setAdapter(spnAdapter);
	
						// The selected position goes straight into filterLog, so the option order
						// above must match its switch cases.
						spnFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				            @Override
				            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				                filterLog(position);
				            }

				            @Override
				            public void onNothingSelected(AdapterView<?> parentView) {
				            }

				        });
				    }
				});
			}
		});
		
	    thThread.start();
	}
	
	/**
	 * Slices the reply into 16-byte records, record i taking bytes i*16 to i*16+15 (record 3 is
	 * bytes 48 to 63), and lets typeLog.setArray decode each one. A single scratch array is reused
	 * for every record. A reply shorter than maxMessages*16 bytes throws, and getLog's catch
	 * reports it.
	 */
	private void setLogArray(ComObject lngRet)
	{
		byte[] buffer = lngRet.getData();
		byte[] buffertemp = new byte[16];
		
		for(int i = 0; i< maxMessages; i++)
		{
			for(int j = 0; j< 16; j++)
			{
				buffertemp[j] = buffer[(i*16)+j];
			}
			
			logData[i] = new typeLog();
			logData[i].setArray(buffertemp);
		}
	}
	
	/**
	 * Shows a one-button alert; when exit is 1, as both callers pass, pressing OK finishes the
	 * activity.
	 */
	private void alertExit(String text, String title, final int exit) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   if(exit == 1)
	        	   {

	        		   LogActivity.this.finish();

	        	   }
	           }
	    });

	    builder.setMessage(text)
	           .setTitle(title);
	    	
	    AlertDialog dialog = builder.create();

	    dialog.show();
	}
	
	/**
	 * Writes rows 0 to 3 as label and value pairs, row 5 as column titles, and record i on row i+6
	 * under Count, Timestamp, Level, Message and Parameter Value. Any cell error is rethrown
	 * unchecked, so it passes writeToSDFile's catch and reaches the catch in downloadClicked.
	 */
	private WritableSheet populateFile(WritableSheet sheet)
	{
		int length = logData.length;
		
		String firmwareVersion = UnitConnected.VersionMajor + "." + UnitConnected.VersionMinor + "." + UnitConnected.VersionPatch;
		
		// unit[0] is the serial text up to its first space, while the Unit row gets the whole
		// serial.
		String[] unit = serialNumber.toString().split(" ");
		
		WritableFont font = new WritableFont(WritableFont.ARIAL, 11);
		WritableCellFormat logFont = new WritableCellFormat(font);
		
		try
		{
			Label label0 = new Label(0,0, "Site:", logFont);
			sheet.addCell(label0);
			
			Label label1 = new Label(1,0, unit[0], logFont);
			sheet.addCell(label1);
			
			Label label2 = new Label(0,1, "Unit:", logFont);
			sheet.addCell(label2);

			Label label3 = new Label(1,1, serialNumber, logFont);
			sheet.addCell(label3);
			
			Label label4 = new Label(0,2, "Firmware:", logFont);
			sheet.addCell(label4);

			Label label5 = new Label(1,2, firmwareVersion, logFont);
			sheet.addCell(label5);
			
			Label label6 = new Label(0,3, "HI-COMM:", logFont);
			sheet.addCell(label6);

			Label label7 = new Label(1,3, "Android " + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode, logFont);
			sheet.addCell(label7);
			
			Label label8 = new Label(0,5, "Count", logFont);
			sheet.addCell(label8);
			
			Label label9 = new Label(1,5, "Timestamp", logFont);
			sheet.addCell(label9);
			
			Label label10 = new Label(2,5, "Level", logFont);
			sheet.addCell(label10);
			
			Label label11 = new Label(3,5, "Message", logFont);
			sheet.addCell(label11);
			
			Label label12 = new Label(4,5, "Parameter Value", logFont);
			sheet.addCell(label12);
			
			// The loop runs downward, but the row is fixed at i+6, so the sheet still lists
			// records in index order: record 0 lands on row 6.
			for(int i = (maxMessages-1); i > -1; i--)
			{
				// The first two timestamp fields are swapped compared with the list view: fields
				// of 5 and 3 print as 03/05 here but as 05/03 on screen.
				String strDate = new DecimalFormat("00").format(logData[i].timestamp[1]) + "/" +
								 new DecimalFormat("00").format(logData[i].timestamp[0]) + "/"+
								 new DecimalFormat("00").format(logData[i].timestamp[2] + 2000);
				
				String strTime = new DecimalFormat("00").format(logData[i].timestamp[3]) + ":" +
						 		 new DecimalFormat("00").format(logData[i].timestamp[4]) + ":" +
						 		 new DecimalFormat("00").format(logData[i].timestamp[5]);
				
				
				String strMessage = logMessage.getLogMessage(logData[i].message);
				
				if(strMessage == "?")
					strMessage = Integer.toString(logData[i].message);
				
				// COUNT //
				jxl.write.Number number0 = new jxl.write.Number(0, i + 6, logData[i].count, logFont);
				sheet.addCell(number0);

				// TIMESTAMP //
				Label label13 = new Label(1, i + 6, strDate + " " + strTime, logFont);
				sheet.addCell(label13);
				
				// LEVEL //
				
				jxl.write.Number number1 = new jxl.write.Number(2, i + 6, logData[i].level, logFont);
		        sheet.addCell(number1);
		        
		        // MESSAGE //                
				
				Label label14 = new Label(3, i + 6, strMessage, logFont);
				sheet.addCell(label14);
				
				// PARAMETER VALUE //
				
				jxl.write.Number number2 = new jxl.write.Number(4, i + 6, logData[i].parameter, logFont);
				sheet.addCell(number2);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		return sheet;
		
	}
	
	/**
	 * Sends logFile as a stream attachment through a chooser with request code 0. It needs
	 * writeToSDFile to have set logFile first, and any failure is dropped without a message.
	 */
	void emailFile() {
        try
        {
   		 	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        Uri uri = Uri.fromFile(logFile);
	        
	        emailIntent.setType("plain/text");
	        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
	        startActivityForResult(Intent.createChooser(emailIntent, "Sending email..."),0);
        }
        catch (Throwable t) {return;}
	}
	
	/**
	 * Whatever request code or result comes back, this asks whether to delete the exported file.
	 * Either answer finishes the activity; Yes deletes logFile first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	     DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int which) {
	                 switch (which){
	                 case DialogInterface.BUTTON_POSITIVE:
	                     //Yes button clicked
	                	 downloaded = true;
	                	 deleteLogFile();
	                	 closeAll();
	                     break;

	                 case DialogInterface.BUTTON_NEGATIVE:

	                	 downloaded = true;
	                	 closeAll();
	                     break;
	                 }
	             }
	         };
	         AlertDialog.Builder builder = new AlertDialog.Builder(this);
	         builder.setMessage("Delete emailed log(s)? (Recommended)").setPositiveButton("Yes", dialogClickListener)
	             .setNegativeButton("No", dialogClickListener).show();
	}

	private void deleteLogFile() {
		logFile.delete();
	}

	private void displayFiles()
	{
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File[] rootList = folder.listFiles();
		
		return;
	}
	
	
	/**
	 * Writes the spreadsheet off the UI thread, then asks on the UI thread whether to email the
	 * file or just keep it. Save only shows a toast because the file already exists. Missing
	 * storage, a non-zero write result or any exception ends with an error toast.
	 */
	private void downloadClicked () {
		progress = new ProgressDialog(this);
		progress.setTitle("Downloading Log");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setProgress(0);
		progress.setMax(3);
		progress.show();
		
		final Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					if(Functions.checkExternalMedia())
					{
						if(writeToSDFile() == 0)
						{
							
						}
						else
						{
							progress.dismiss();
							
						    // Toasts are posted through runOnUiThread because this code runs on
						    // the worker thread.
						    runOnUiThread(new Runnable() {
						        @Override
						        public void run() {
									displayToast("Error downloading log");
						        }
						    });
							Thread.interrupted();
							return;
						}
					}
					else
					{
						progress.dismiss();
						
					    runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
								displayToast("Error downloading log");
					        }
					    });
						Thread.interrupted();
						return;
					}
					
					runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					             @Override
					             public void onClick(DialogInterface dialog, int which) {
					                 switch (which){
					                 case DialogInterface.BUTTON_POSITIVE:
					                     //Email button clicked
					                	 emailFile();
					                     break;
					
					                 case DialogInterface.BUTTON_NEGATIVE:
					                	 displayToast("Saved");
					                     break;
					                 }
					             }
					         };
					         AlertDialog.Builder builder = new AlertDialog.Builder(LogActivity.this);
					         builder.setMessage("Email log file?").setPositiveButton("Email", dialogClickListener)
					             .setNegativeButton("Save", dialogClickListener).show();
				        }
				    });
				}
			    catch (Exception e) {
			    	
				    runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
							displayToast("Error downloading log");
				        }
				    });
			    	e.printStackTrace();
			    	progress.dismiss();
					Thread.interrupted();
					return;
			    }
				
				progress.setProgress(2);
				progress.dismiss();
			}
		});

	    thread.start();
		
    }
		
	private void displayToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Builds a tab-separated text version of the log: a header block, then one line per record.
	 * Date and time fields are unpadded, so 5 prints as 5 rather than 05, and the firmware field
	 * is left empty.
	 */
	private String populateString()
	{
		String firmwareVersion = "";
		
		String[] unit = serialNumber.split(" ");
		
		String saveLog = "Site:\t" + unit[0] + "\nUnit:\t" + serialNumber + "\nFirmware:\t" + firmwareVersion + "\nHI-COMM:\tAndroid\n\n";

		saveLog += "Count\tTimestamp\tLevel\tMessage\tParamter Value\n";
		
		for(int i = 0; i < maxMessages; i++)
		{
			String strDate = Integer.toString(logData[i].timestamp[0]) + "/" + Integer.toString(logData[i].timestamp[1]) + "/" + Integer.toString(logData[i].timestamp[2] + 2000);
			String strTime = Integer.toString(logData[i].timestamp[3]) + ":" + Integer.toString(logData[i].timestamp[4]) + ":" + Integer.toString(logData[i].timestamp[5]);
			
			String strMessage = logMessage.getLogMessage(logData[i].message);
			
			if(strMessage == "?")
				strMessage = Integer.toString(logData[i].message);
			
			saveLog += logData[i].count + "\t" + strDate + " " + strTime + "\t" + logData[i].level + "\t" + strMessage + "\t" + logData[i].parameter + "\n";
			
		}
		
		return saveLog;
	}
	
    /**
     * Produces names of the form serial_log_ddMMyy_HHmmss.xls. Names differ only per second, so
     * two exports with the same serial in the same second get the same name.
     */
    private void setFileName()
    {
		Date currentTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy_HHmmss");
		
		fileName = serialNumber + "_log_" + sdf.format(currentTime) + ".xls"; 
    }
	
	/**
	 * Returns 0 on success and 1 if the folder setup or the workbook write fails; a failure while
	 * filling the sheet is thrown on to the caller, which reports it. It creates
	 * Downloads/HiComm/Logs as needed and sets logFile for the email and delete steps.
	 */
	private int writeToSDFile(){
		setFileName();
		
		// Find the root of the external storage.
		try 
		{
			File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File appDir = new File(root, "HiComm");
			
			// mkdir creates only the last directory level, so HiComm has to exist before Logs is
			// made. The mkdir results are not checked.
			if(!appDir.exists())
				appDir.mkdir();
			
			File logDir = new File(appDir, "Logs");
			
			if(!logDir.exists())
				logDir.mkdir();
			
			logFile = new File(logDir, fileName);
		}
		catch (Exception ex) 
		{
			return 1;
		}
		
		try 
		{
			WritableWorkbook workbook = Workbook.createWorkbook(logFile);
			WritableSheet sheet = workbook.createSheet("Sheet1", 0);
			populateFile(sheet);
			// write must run before close for the sheet contents to reach the file.
			workbook.write();
			workbook.close();
		}
		catch (IOException | WriteException ex) 
		{
			return 1;
		}
		
		return 0;
	}


	private void closeAll() {
		finish();
	}

	/**
	 * Finishing on every stop means the activity does not survive being covered by another
	 * activity or sent to the background.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	
}
