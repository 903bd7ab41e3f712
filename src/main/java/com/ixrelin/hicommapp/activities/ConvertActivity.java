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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.types.typeMacHeader;
import com.ixrelin.hicommapp.types.typeMacRecordData;
import com.ixrelin.hicommapp.types.typeModAxleName;
import com.ixrelin.hicommapp.types.typeModVehicle;
import com.ixrelin.hicommapp.util.Functions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ConvertActivity extends Activity {
	
	File downdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	File dir = new File(downdir, "HiComm"); //download directory
	File selectedFile;
	View selectedRow; //row selected on listView
	ListView saveddata; //ListView of files on external memory
	AlertDialog dialog;
	File[] savedFiles; //array of files in downloads folder
	private ArrayAdapter<String> adapter; //adapter to fill list with data files available for conversion
	
	PowerManager powerManager; //object to acquire PowerManager
	PowerManager.WakeLock wakeLock; //Power lock to prevent CPU sleep
	ProgressDialog progress; //Progress Dialog to show conversion Progress
	
	Handler updateProgress = new Handler();
	
	//dates of records found in the unzipped files
	List<String> datesList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_firmware); //set view of fragment
		
		saveddata = (ListView)findViewById(R.id.listView); //get list view
		
		saveddata.setBackgroundColor(Color.LTGRAY); //set initial background colour of rows
		
		saveddata.setOnItemClickListener(new AdapterView.OnItemClickListener() { //handles list view onClick
			public void onItemClick(AdapterView<?> parent, //ask user to convert the selected file
                    View view,
                    int position, long id) {
				
				view.setBackgroundColor(Color.DKGRAY); //change background colour of selected row
				setSelectedRow(view); //remember selected row
				
				String value = (String)parent.getItemAtPosition(position);
				
				convertFile(value);
			}
		});
		
		setTitle("Select file to convert"); //set window title
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1); //initialize adapter to hold file names
		saveddata.setAdapter(adapter); //add adapter to list view
		
		if (checkExternalMedia()){ //if external memory available:
			populateList(); //populate ListView with data on external memory	
		}
		else{ //if external memory not available:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	dialog.dismiss(); //dismiss dialog
			    	ConvertActivity.this.finish(); //close activity
			    }
			});
			builder.setMessage("No external memory available").setTitle("Data");
			dialog = builder.create();
			dialog.show(); //show dialog to notify user of error
		}
	}
	
	private void convertVBV(File toConvert){ //function to convert CMU file
		
		//Intialize Progress Dialog and set style & message
		progress = new ProgressDialog(this);
		progress.setTitle("Converting Data");
		progress.setMessage("Conversion in progress...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setProgress(0);
		progress.setCancelable(false);
		progress.setMax(10); 

		progress.show(); //show progress dialog
		
		new Thread(new Runnable(){
			public void run(){ //run new thread for data conversion
				try  { 
					
					// Wake lock keeps the CPU running while the worker thread converts with the
					// screen off; every exit path releases it.
					powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
					wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "downloadLock");
					
					wakeLock.acquire();
					
					String inputPath = dir.getAbsolutePath();
					String zipName = toConvert.getName();
					String outputPath = dir.getAbsolutePath() + "/" + 
										toConvert.getName().substring(0, toConvert.getName().length() - 4) 
										+ "_temp";
					//unzip file
					if (!unpackZip(inputPath, zipName)) //error unpacking data to temp folder
					{
						runOnUiThread(new Runnable() { //update UI from non-UI thread
							public void run() { 
								alertExit("Error converting data", "Error", 1);
							} 
						});
						
						Thread.interrupted();
						wakeLock.release(); 
						progress.dismiss();
					}
					else{ //unpacked data to temp folder successfully
						File unitDir = new File(outputPath); //Set directory of temp folder
						
						//Create directory to save converted files to
						File saveDir = new File(outputPath.substring(0, outputPath.length() - 5));
						if (!saveDir.exists()){
							saveDir.mkdirs();
						}
						
						//create array of files in savedData
						savedFiles = unitDir.listFiles();

						//get dates from .inf files names
						for (int i = 0; i < savedFiles.length; i++){
							if (savedFiles[i].getName().contains(".inf") && !savedFiles[i].getName().contains("_MAC")){
								String fileName = savedFiles[i].getName();
								// The first eight characters of the name are taken as the date in
								// DDMMYYYY form; a name shorter than eight throws and ends the
								// conversion through the outer catch.
								String strDate = fileName.substring(0, 8);
								String strFullFileName = unitDir.getAbsolutePath() + "/" + strDate + ".inf";
								File infFile = new File(strFullFileName);
								
								byte[] bytes = new byte[8];
								BufferedInputStream buf = new BufferedInputStream(new FileInputStream(infFile));
								buf.read(bytes,  0, bytes.length);
								buf.close();
								
								String strDate1 = new String(Arrays.copyOfRange(bytes, 0, 8));
								
								// Each date is listed once, whatever number of .inf files share
								// it.
								if (!datesList.contains(strDate)){
									datesList.add(strDate);
								}
							}
						}
						
						for (int i = 0; i < datesList.size(); i++){
							
							String strDDMMYYYY = datesList.get(i);
							// Example: "05032021" becomes "05/03/2021".
							String dateText = strDDMMYYYY.substring(0,2) + "/" + 
												strDDMMYYYY.substring(2,4) + "/" + 
												strDDMMYYYY.substring(4,8);
							
							//make CSV file for each date in datesList
							File csvFile = new File(saveDir.getAbsolutePath() + "/" + strDDMMYYYY + ".csv");
							
							if (!csvFile.exists()){
								csvFile.createNewFile();
							}
							
							//Create String to be added to csv file
							String toWrite = "";
							
							//add column names to string
							toWrite += "Site_Number, Serial_Number, Site_ID, Date, Time, Time_String, Lane_Number, Lane_Details, Direction, Direction_Number, Straddle, Speed, Speed_MPH, Class_Index, Class, Length, Axles, WheelbaseValidity, Straddle, Overloaded, Gross, Headway, Gap, Time_Gap, Legal_Status, Chassis_Code, TempFront_Min_Chassis, Front_Max_Chassis, Middle_Min_Chassis, Middle_Max_Chassis, Rear_Min_Chassis, Read_Max_Chassis";	//add headings to CSV file
							toWrite += '\n';//new line
							
							//class names and axle counts of classes 0 to 109 from the day's .inf, after its date and general redim info
							typeModAxleName axleName = new typeModAxleName();
							byte[] infBytes = new byte[axleName.size()];
							BufferedInputStream infBuf = new BufferedInputStream(new FileInputStream(unitDir + "/" + strDDMMYYYY + ".inf"));
							infBuf.skip(8 + 4);
							infBuf.read(infBytes, 0, infBytes.length);
							infBuf.close();
							axleName.setArray(infBytes);
							
							//loop through .hour files
							for (int hour = 0; hour < 24; hour++){
								
								// Hour files are named DDMMYYYY.HH with a two-digit hour, for
								// example "05032021.07"; missing hours are skipped.
								String fileName = unitDir + "/" + strDDMMYYYY + "." + 
									String.format("%02d", hour);
								
								File hourFile = new File(fileName);
								
								if (hourFile.exists()){
									
									// The file length is cast to int, so the whole hour file is
									// read into one array.
									int fileSize = (int) hourFile.length();
									byte[] bytes = new byte[fileSize];
									
									try{
										//place file contents on byte array
										BufferedInputStream buf = new BufferedInputStream(new FileInputStream(hourFile));
										// A single read call fills the buffer; the parser below
										// assumes the array holds the full file.
										buf.read(bytes,  0, bytes.length);
										buf.close();
									}
									catch (Exception e){ //error reading file
										e.printStackTrace();
										wakeLock.release();
										progress.dismiss();
										
										runOnUiThread(new Runnable() { //update UI from non-UI thread
											public void run() {
												alertExit("Error converting data", "Error", 1);
											} 
										});
										
										Thread.interrupted();
										return;
									}
									
									int pos = 0; //set pos variable for reading through bytes array
									
									typeModVehicle convertVehicle = new typeModVehicle();
									long lngSerialNumber;
									byte byeRetStatus;
									boolean boolLoopClass;
									
									DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
									
									while (pos < bytes.length){
										
										lngSerialNumber = 0;
										
										byeRetStatus = bytes[pos];
										boolLoopClass = false;
										
										//see if battery status packet
										if ((byeRetStatus & 0xff) == 127){
											convertVehicle.temperature = (short)(bytes[pos + 1] & 0xff); //battery temperature
											
											pos++;
											
											//battery status value
											long packedValue = bytes[pos + 3] << 24 & ~0 | bytes[pos + 2] << 16 & 0xffffff | bytes[pos + 1] << 8 & 0xffff | bytes[pos] & 0xff;
											
											// With the earlier increment the position moves five
											// bytes past the status byte, to the next packet.
											pos += 4;
											
											continue;
										}
										
										//add serial number
										convertVehicle.serialNumber = lngSerialNumber;
										convertVehicle.validity = 0x0000;
										
										// The low seven bits give the class index (0 to 127); the
										// high bit is held apart in highBit.
										convertVehicle.classIndex = (short) (byeRetStatus & 0x7f);
										
										convertVehicle.detectTime = format.parse(dateText + " " + 
																					String.format("%02d", hour) + ":00:00");
										
										//high bit of status byte
										int highBit = byeRetStatus & 0x80;
										
										// Index 120 is recorded as an unclassified vehicle with 25
										// axles.
										if (convertVehicle.classIndex == 120) {
											convertVehicle.axles = 25;
											convertVehicle.className = "UC";
										}
										else if (convertVehicle.classIndex > 109) {
											if (convertVehicle.classIndex == 126){ //bicycle
												convertVehicle.axles = 2;
												convertVehicle.className = "CYCLE";
											}
											else if (convertVehicle.classIndex == 119){
												// Loop classes skip the axle range check below, so 0
												// axles is accepted for pedestrians.
												boolLoopClass = true;
												convertVehicle.axles = 10;
												convertVehicle.className = "UC";
											}
											else if (convertVehicle.classIndex == 125){ //bicycle
												convertVehicle.axles = 2;
												convertVehicle.className = "CYCLE";
											}
											else if (convertVehicle.classIndex == 123){ //pedestrian
												boolLoopClass = true;
												convertVehicle.axles = 0;
												convertVehicle.className = "PED";
											}
											else{ //N-axle data
												// Other indexes above 109 hold the axle count as
												// index minus 108, so 111 gives "3N"; validity bit 4
												// marks these records.
												convertVehicle.axles = (short) (convertVehicle.classIndex - 108);
												convertVehicle.className = Integer.toString(convertVehicle.axles) + "N";
												
												convertVehicle.validity |= 4;
											}
										}
										else { //classes 0 to 109 as the day's .inf names them
											convertVehicle.axles = axleName.numberOfAxles[convertVehicle.classIndex];
											convertVehicle.className = axleName.className[convertVehicle.classIndex].trim();
										}
										
										byte byeStatus = bytes[pos + 1]; //byte after the status byte
										pos += 2; //next record
										if (!boolLoopClass && (convertVehicle.axles < 2 || convertVehicle.axles > 25)){
											continue; //axle count out of range
										}
										
										// The low three bits of the next byte give the lane (0 to
										// 7), so the lane check below always passes.
										convertVehicle.lane = (byte) (byeStatus & 7);
										// The high nibble is scaled to tenths of a second: nibble
										// 3 gives 300 ms.
										convertVehicle.detectMilliSec = (short) ((byeStatus & 0xf0) / 16 * 100);
										
										//Set blank values for record
										convertVehicle.speed = 0;
										convertVehicle.speedHiRes = 0;
										convertVehicle.length = 0;
										convertVehicle.headway = 0;
										convertVehicle.gross = 0;
										convertVehicle.direction = 0;
										convertVehicle.straddle = 0;
										convertVehicle.gap = 0;
										convertVehicle.legalStatus = 0;
										convertVehicle.chassisCode = 0;
										convertVehicle.minChassis[0] = 0;
										convertVehicle.minChassis[1] = 0;
										convertVehicle.minChassis[2] = 0;
										convertVehicle.maxChassis[0] = 0;
										convertVehicle.maxChassis[1] = 0;
										convertVehicle.maxChassis[2] = 0;
										
										if (convertVehicle.lane <= 7){
											// Only the first "axles" entries are cleared, so the
											// weight and spacing arrays must hold at least that
											// many, up to 25 and 24.
											for (int j = 0; j < convertVehicle.axles; j++){
												convertVehicle.axleWeight[j] = 0;
											}
											for (int j = 0; j < convertVehicle.axles - 1; j++) {
												convertVehicle.axleSpace[j] = 0;
											}
										}
										
										//add the record as a row under the headings
										toWrite += "," + convertVehicle.serialNumber + ",," + dateText + "," + String.format("%02d", hour) + ":00:00," + format.format(convertVehicle.detectTime) + "," + convertVehicle.lane + ",,," + convertVehicle.direction + "," + convertVehicle.straddleLane + "," + convertVehicle.speed + "," + Math.round(convertVehicle.speed / 1.609344) + "," + convertVehicle.classIndex + "," + convertVehicle.className + "," + convertVehicle.length + "," + convertVehicle.axles + "," + convertVehicle.validity + "," + convertVehicle.straddle + "," + convertVehicle.overloaded + "," + convertVehicle.gross + "," + convertVehicle.headway + "," + convertVehicle.gap + "," + convertVehicle.gapTime + "," + convertVehicle.legalStatus + "," + convertVehicle.chassisCode + "," + convertVehicle.minChassis[0] + "," + convertVehicle.maxChassis[0] + "," + convertVehicle.minChassis[1] + "," + convertVehicle.maxChassis[1] + "," + convertVehicle.minChassis[2] + "," + convertVehicle.maxChassis[2];
										toWrite += '\n';//new line
										
									} //end of while loop for each packet (bytes.length)
									
								} //end of if loop for .hour file exists
								
							} //end of for loop for 24 hours
							
							//after 24 hours
							//Define file writer to write to the csv file
							FileWriter fw = new FileWriter(csvFile.getAbsolutePath());
							
							fw.write(toWrite); //write to file
							
							//Close file
							fw.close();
							
						} //end of for loop for each date
						
						//Delete temp files in temp folder
						deleteFiles(unitDir);
						
						runOnUiThread(new Runnable() { //update UI from non-UI thread
							public void run() {
								resetRowBackground();
								alertExit("Conversion Complete", "Data Conversion", 1);
							} 
						}); //alert user of conversion completion
						
						//reset wakeLock and dismiss progress dialog
						wakeLock.release();
						progress.dismiss();
					} 
				} catch(Exception e) {
					wakeLock.release();
					progress.dismiss();
					e.printStackTrace();
					
					runOnUiThread(new Runnable() { //update UI from non-UI thread
						public void run() {
							alertExit("Error converting data", "Error", 1);
						}
					});
					
					Thread.interrupted();
				}
				
			}
		}).start();
	
	}
	
	private void convertMAC(File toConvert){ //function to convert the mac ids file
	
		//Intialize Progress Dialog and set style & message
		progress = new ProgressDialog(this);
		progress.setTitle("Converting Data");
		progress.setMessage("Conversion in progress...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setProgress(0);
		progress.setCancelable(false);
		progress.setMax(10); 

		progress.show(); //show progress dialog
		
		new Thread(new Runnable(){
			public void run(){ //run new thread for data conversion
				try  { 
					
					// Wake lock keeps the CPU running while the worker thread converts with the
					// screen off; every exit path releases it.
					powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
					wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "downloadLock");
					
					wakeLock.acquire();
					
					String inputPath = dir.getAbsolutePath();
					String zipName = toConvert.getName();
					String outputPath = dir.getAbsolutePath() + "/" + 
										toConvert.getName().substring(0, toConvert.getName().length() - 4) 
										+ "_temp";
					//unzip file
					if (!unpackZip(inputPath, zipName))
					{
						runOnUiThread(new Runnable() { //update UI from non-UI thread
							public void run() {
								alertExit("Error converting data", "Error", 1);
							} 
						});
						
						Thread.interrupted();
						wakeLock.release(); 
						progress.dismiss();
						
					}
					else{
						File unitDir = new File(outputPath);
						
						//create array of files in savedData
						savedFiles = unitDir.listFiles();
						
						//Create directory to save converted files to
						File saveDir = new File(outputPath.substring(0, outputPath.length() - 5));
						if (!saveDir.exists()){
							saveDir.mkdirs();
						}
						
						//get unique dates from _MAC files names
						for (int i = 0; i < savedFiles.length; i++){
							if (savedFiles[i].getName().contains("_MAC.")){
								String fileName = savedFiles[i].getName();
								// The first eight characters of the name are the DDMMYYYY date;
								// several hour files for one day all map to the same date.
								String strDate = fileName.substring(0, 8);
								String strFullFileName = unitDir.getAbsolutePath() + "/" + strDate + "_MAC.inf";
								File infFile = new File(strFullFileName);
								
								// Only creates an empty .inf when none was unpacked; nothing is
								// read from it here.
								if (!infFile.exists()){
									infFile.createNewFile();
								}
								
								if (!datesList.contains(strDate)){
									datesList.add(strDate);
								}
							}
						}
						
						//convert data for each unique date
						for (int i = 0; i < datesList.size(); i++){
							
							String strDDMMYYYY = datesList.get(i);
							String dateText = strDDMMYYYY.substring(0,2) + "/" + 
												strDDMMYYYY.substring(2,4) + "/" + 
												strDDMMYYYY.substring(4,8);
							
							//make CSV file for each date in datesList
							File csvFile = new File(saveDir.getAbsolutePath() + "/" + strDDMMYYYY + "_MAC.csv");
							
							if (!csvFile.exists()){
								csvFile.createNewFile();
							}
							
							//Create String to be added to csv file
							String toWrite = "";
							
							boolean boolNew = true; //boolean var to keep track of first record
							
							int failedRecords = 0;
							
							//loop through .hour files for values for that day
							for (int hour = 0; hour < 24; hour++){
								
								// MAC hour files are named DDMMYYYY_MAC.HH, for example
								// "05032021_MAC.07"; missing hours are skipped.
								String fileName = unitDir + "/" + strDDMMYYYY + "_MAC." + 
										String.format("%02d", hour);
								
								File hourFile = new File(fileName);
								
								if (hourFile.exists()){
									
									int fileSize = (int) hourFile.length();
									byte[] bytes = new byte[fileSize];
									
									try{
										
										BufferedInputStream buf = new BufferedInputStream(new FileInputStream(hourFile));
										
										buf.read(bytes,  0, bytes.length);
										buf.close();
									}
									catch (Exception e){ //error reading file
										
										e.printStackTrace();
										wakeLock.release();
										progress.dismiss();
										
										runOnUiThread(new Runnable() { //update UI from non-UI thread
											public void run() {
												alertExit("Error converting data", "Error", 1);
											} 
										});
										
										Thread.interrupted();
										
										return;
									}
									
									int pos = 0; //Sets pos variable for reading through bytes array
									
									typeMacHeader header = new typeMacHeader(); //create object to hold data header from byte array
									byte[] headerBuffer = null;
									// Every MAC hour file starts with a 26-byte header; the
									// records follow it.
									headerBuffer = Arrays.copyOfRange(bytes, 0, 26);
									
									pos+=26;	
									
									//set data header
									header.setArray(headerBuffer);
									
									// The site header and column names are written only once per
									// date, taken from the first hour file found.
									if (boolNew){ //add header to file on first record
										toWrite += "Site:,";
										toWrite += header.siteNumber + ",";
										toWrite += '\n';//new line
										toWrite += "Equipment Number:,";
										toWrite += header.equipmentNumber + ",";
										toWrite += '\n';//new line
										toWrite += "Date/Time, MAC, COD, Class Description, Direction, RSSI, Antenna, Tag,";
										toWrite += '\n';//new line
										
										boolNew = false; //set boolNew to false
									}
									
									while (pos < bytes.length){
										
										typeMacRecordData record = new typeMacRecordData();
										byte[] recordBuffer = null;
										// Each record is 14 bytes; a short tail is padded with
										// zeros by copyOfRange rather than dropped.
										recordBuffer = Arrays.copyOfRange(bytes, pos, pos + 14);
										
										pos +=14;
										
										record.setArray(recordBuffer);
										
										Date startTime = Functions.dateTimeFromBinary(header.startTime);
										Date endTime = Functions.dateTimeFromBinary(header.endTime);	
										
										String strDescription = "";
										String strInfo = "";
										
										// Bits of info: bit 0 marks an exit, bit 4 a tag, and bits
										// 1 to 3 the antenna, so info 0x0B gives exit on antenna
										// 5.
										boolean exitRecord = ((record.info & 1) == 1); //Check if record is Exit
										
										boolean tagRecord = ((record.info & 16) == 16); //Check if record is Tag
										
										int intAntenna = ((record.info & 14) / 2); //set the antenna
										
										Calendar calendarStart = GregorianCalendar.getInstance();
										calendarStart.setTime(startTime);
										
										Calendar calendarEnd = GregorianCalendar.getInstance();
										calendarEnd.setTime(endTime);
										
										// The hour comes from the header start time and the minute
										// and second from the record, so all records in a file
										// share that hour.
										int intHour = calendarStart.get(Calendar.HOUR_OF_DAY);
										
										int intMinute = record.time[0] & 0xff;
										int intSecond = record.time[1] & 0xff;	
										
										if (exitRecord){ //Additional time adjust for Exit records
											
											// Exit records carry minutes offset by 196; for
											// example 200 becomes minute 4.
											if (intMinute >= 196 && intMinute <= 255){
												
												intMinute -= 196;
												
												if (calendarEnd.get(Calendar.MINUTE) == 0 && 
													calendarEnd.get(Calendar.SECOND) == 0 && 
													intSecond == 0) {
													
												}
											}
										}
										
										int year = calendarStart.get(Calendar.YEAR);
										int month = calendarStart.get(Calendar.MONTH) + 1;
										int day = calendarStart.get(Calendar.DAY_OF_MONTH);
										
										// Bad dates or times are counted in failedRecords and left
										// out of the CSV.
										if (!Functions.checkDateValid(year, month, day)){
											failedRecords += 1;
											continue; //invalid date
										}
										
										if (!Functions.checkTimeValid(intHour, intMinute, intSecond)){  	// invalid time
											failedRecords += 1;
											continue; 
										}
										
										String temp = String.format("%02d", intMinute);
										
										if (!temp.contains("-")&& intMinute < 0){
										}
										
										String recordDate;
										
										recordDate = String.format("%02d", day) + "/" + String.format("%02d", month) + "/" +  
												year + " " + String.format("%02d", intHour) + ":" + String.format("%02d", intMinute) + ":" + 
												String.format("%02d", intSecond);	
										
										//get mac address string
										String strMac;	
										
										// Each MAC byte is printed as two hex digits with a space
										// after it, so the field ends in a space.
										strMac = String.format("%02X ", record.macAddress[0]) + String.format("%02X ", record.macAddress[1]) + String.format("%02X ", record.macAddress[2])
												+ String.format("%02X ", record.macAddress[3]) + String.format("%02X ", record.macAddress[4]) + String.format("%02X ", record.macAddress[5]);
										
										String strDirection;
										
										if (exitRecord){
											strDirection = "Exit";
										}
										else{
											// Only entry records get the COD hex and a
											// description; exit rows leave both columns empty.
											strInfo = String.format("%02X ", record.cod[0]) + String.format("%02X ", record.cod[1]) + String.format("%02X ", record.cod[2]);
											
											strDescription = describeCod(record);
											
											strDirection = "Entry";
										}
										
										// RSSI is stored with an offset of 128, so a stored 100 is
										// written as -28.
										String strRSSI = Integer.toString(record.rssi - 128);
										
										String strTag;
										
										if (tagRecord){
											strTag = "1";
										}
										else{
											strTag = "0";
										}
										
										String strAntenna;
										
										strAntenna = Integer.toString(intAntenna);
										
										// Each row ends with a trailing comma before the newline,
										// like the header row.
										toWrite += recordDate + "," + strMac + "," + strInfo + "," + strDescription + "," + strDirection + "," + strRSSI + "," + strAntenna + "," + strTag + ",";
										toWrite += '\n';//new line
										
									}
									
								} //end of if for hour file exists
							} //end of for for hour files (0-24) loop
							
							//Define file writer to write to the csv file
							FileWriter fw = new FileWriter(csvFile.getAbsolutePath());
							
							fw.write(toWrite); //write to file
							
							//Close file
							fw.close();

						}//end of for loop to go through all of the dates
						
						//Delete temp files in temp folder
						deleteFiles(unitDir);
						
						runOnUiThread(new Runnable() { //update UI from non-UI thread
							public void run() {
								resetRowBackground();
								alertExit("Conversion Complete", "Data Conversion", 1);
							} 
						}); //alert user of conversion completion
						
						//reset wakeLock and dismiss progress dialog
						wakeLock.release();
						progress.dismiss();
					}
					
				} catch(Exception e) {
					wakeLock.release();
					progress.dismiss();
					e.printStackTrace();
					
					runOnUiThread(new Runnable() { //update UI from non-UI thread
						public void run() {
							alertExit("Error converting data", "Error", 1);
						} 
					});
					
					Thread.interrupted();
				}
			}
		}).start();
		
	}
	
	/**
	 * Recursively deletes a file, or a directory together with its contents; each directory is
	 * removed only once it lists empty.
	 */
	public void deleteFiles(File file) throws IOException {
		 
    	if (file.isDirectory()){
 
    		//directory is empty, then delete it
    		if (file.list().length == 0){
 
    		   file.delete();
    		   System.out.println("Directory is deleted : " + file.getAbsolutePath());
 
    		}else{
 
    		   //list all the directory contents
        	   String files[] = file.list();
        	   
        	   // list() returns null when the contents cannot be read; then a plain delete is
        	   // tried, which fails on a non-empty directory.
        	   if (files != null){
 
	        	   for (String temp : files) {
	        	      //construct the file structure
	        	      File fileDelete = new File(file, temp);
	        	 
	        	      //recursive delete
	        	     deleteFiles(fileDelete);
	        	   }
	        	   
	        	   //check the directory again, if empty then delete it
	        	   if (file.list().length == 0){
	           	     file.delete();
	        		 System.out.println("Directory is deleted : " + file.getAbsolutePath());
	        	   }
        	   }
        	   else{ //unable to list directory contents
        		   file.delete();
        	   }
    		}
    		
    	}
    	else{
    		//if file, then delete it
    		file.delete();
    		System.out.println("File is deleted : " + file.getAbsolutePath());
    	}
    }
	
	/**
	 * Maps the COD bytes to a device name: cod[1] picks the major group and cod[2] the sub-type,
	 * falling back to the group name, or to "Unknown" when the group is not listed.
	 */
	private String describeCod(typeMacRecordData record){
		String strDescription = "Unknown";
		
		if (String.format("%02X", record.cod[1]).equals("01")){
			if (String.format("%02X", record.cod[2]).equals("04")){
				strDescription = "Desktop";
			}
			else if (String.format("%02X", record.cod[2]).equals("0C")){
				strDescription = "Laptop";
			}
			else if (String.format("%02X", record.cod[2]).equals("10")){
				strDescription = "PDA";
			}
			else if (String.format("%02X", record.cod[2]).equals("14")){
				strDescription = "PDA/PC";
			}
			else if (String.format("%02X", record.cod[2]).equals("18")){
				strDescription = "Wearable PC";
			}
			else{
				strDescription = "Computer";
			}
		}
		else if (String.format("%02X", record.cod[1]).equals("02")){
			if (String.format("%02X", record.cod[2]).equals("04")){
				strDescription = "Cellular Phone";
			}
			else if (String.format("%02X", record.cod[2]).equals("08")){
				strDescription = "Cordless Phone";
			}
			else if (String.format("%02X", record.cod[2]).equals("0C")){
				strDescription = "Smart Phone";
			}
			else if (String.format("%02X", record.cod[2]).equals("10")){
				strDescription = "Voice Gateway";
			}
			else if (String.format("%02X", record.cod[2]).equals("14")){
				strDescription = "ISDN";
			}
			else{
				strDescription = "Phone";
			}
		}
		else if (String.format("%02X", record.cod[1]).equals("03")){
			strDescription = "LAN";
		}
		else if (String.format("%02X", record.cod[1]).equals("04")){
			if (String.format("%02X", record.cod[2]).equals("04")){
				strDescription = "Headset Audio";
			}
			else if (String.format("%02X", record.cod[2]).equals("08")){
				strDescription = "Handsfree";
			}
			else if (String.format("%02X", record.cod[2]).equals("0C")){
				strDescription = "Handsfree Headset";
			}
			else if (String.format("%02X", record.cod[2]).equals("10")){
				strDescription = "Microphone";
			}
			else if (String.format("%02X", record.cod[2]).equals("14")){
				strDescription = "Loudspeaker";
			}
			else if (String.format("%02X", record.cod[2]).equals("18")){
				strDescription = "Headphones";
			}
			else if (String.format("%02X", record.cod[2]).equals("1C")){
				strDescription = "Portable Audio";
			}
			else if (String.format("%02X", record.cod[2]).equals("20")){
				strDescription = "Car Audio";
			}
			else if (String.format("%02X", record.cod[2]).equals("24")){
				strDescription = "Set-top box";
			}
			else if (String.format("%02X", record.cod[2]).equals("28")){
				strDescription = "HiFi Audio";
			}
			else if (String.format("%02X", record.cod[2]).equals("2C")){
				strDescription = "VCR";
			}
			else if (String.format("%02X", record.cod[2]).equals("30")){
				strDescription = "Video Camera";
			}
			else if (String.format("%02X", record.cod[2]).equals("34")){
				strDescription = "Camcorder";
			}
			else if (String.format("%02X", record.cod[2]).equals("38")){
				strDescription = "Video Monitor";
			}
			else if (String.format("%02X", record.cod[2]).equals("40")){
				strDescription = "Video Conferencing";
			}
			else if (String.format("%02X", record.cod[2]).equals("48")){
				strDescription = "Game/Toy";
			}
			else{
				strDescription = "Audio/Video";
			}
		}
		else if (String.format("%02X", record.cod[1]).equals("05")){
			strDescription = "Peripheral";
		}
		else if (String.format("%02X", record.cod[1]).equals("06")){
			if (String.format("%02X", record.cod[2]).equals("10")){
				strDescription = "Imaging Display";
			}
			else if (String.format("%02X", record.cod[2]).equals("20")){
				strDescription = "Imaging Camera";
			}
			else if (String.format("%02X", record.cod[2]).equals("40")){
				strDescription = "Imaging Scanner";
			}
			else if (String.format("%02X", record.cod[2]).equals("80")){
				strDescription = "Imaging Printer";
			}
			else{
				strDescription = "Imaging";
			}
		}
		else if (String.format("%02X", record.cod[1]).equals("07")){
			if (String.format("%02X", record.cod[2]).equals("04")){
				strDescription = "Wrist Watch";
			}
			else if (String.format("%02X", record.cod[2]).equals("08")){
				strDescription = "Pager";
			}
			else if (String.format("%02X", record.cod[2]).equals("0C")){
				strDescription = "Jacket";
			}
			else if (String.format("%02X", record.cod[2]).equals("10")){
				strDescription = "Helmet";
			}
			else if (String.format("%02X", record.cod[2]).equals("14")){
				strDescription = "Glasses";
			}
			else{
				strDescription = "Wearable";
			}
		}
		else if (String.format("%02X", record.cod[1]).equals("08")){
			strDescription = "Toy";
		}
		else if (String.format("%02X", record.cod[1]).equals("1F")){
			strDescription = "Miscellaneous";
		}
		
		return strDescription;
	}
	
	/**
	 * Unpacks zipname from path into a "<name>_temp" folder beside it. Returns false on any IO
	 * error, and files already written are left in place.
	 */
	private boolean unpackZip(String path, String zipname)
	{	
			
		boolean blnRetValue;
		
		   InputStream is;
		   ZipInputStream zis;
		   try 
		   {
		       String filename;
		       is = new FileInputStream(path + "/" + zipname);
		       zis = new ZipInputStream(new BufferedInputStream(is));          
		       ZipEntry ze;
		       byte[] buffer = new byte[1024];
		       int count;
		       
		       //Set directory to unzip folder to
		       String writePath = path + "/" + zipname.substring(0, zipname.length() - 4) + "_temp";
		       
		       //create directory for unzipped files if doesn't exist
		       File unitFolder = new File(writePath);
		       if (!unitFolder.exists()){
		    	   unitFolder.mkdirs();
		       }
		       
		       //make MAC Packets sub directory
		       File macPackets = new File(writePath + "/MAC Packets");
		       if (!macPackets.exists()){
		    	   macPackets.mkdirs();
		       }

		       while ((ze = zis.getNextEntry()) != null) 
		       {
		           filename = ze.getName();

		           //skip entries that would be written outside the unzip folder
		           File entryFile = new File(writePath + "/" + filename);
		           // Entries whose canonical path falls outside the unzip folder are skipped, so a
		           // name containing ".." or an absolute path cannot write elsewhere; the trailing
		           // separator also rejects a sibling folder that merely shares the prefix.
		           if (!entryFile.getCanonicalPath().startsWith(unitFolder.getCanonicalPath() + File.separator)) {
		              zis.closeEntry();
		              continue;
		           }

		           // Need to create directories if not exists, or
		           // it will generate an Exception...
		           if (ze.isDirectory()) {
		              entryFile.mkdirs();
		              zis.closeEntry();
		              continue;
		           }

		           FileOutputStream fout = new FileOutputStream(entryFile);

		           while ((count = zis.read(buffer)) != -1) 
		           {
		        	   fout.write(buffer, 0, count);             
		           }

		           fout.close();
		           zis.closeEntry();
		       }
		       
		       zis.close();
		       
		       blnRetValue = true;
		       
		       
		   }

		   catch(IOException e)
		   {
			   e.printStackTrace();
			   blnRetValue = false;
		   }
		   
			return blnRetValue;
	}
	
	/**
	 * Asks the user to confirm, then sends names containing "BLUE" to the MAC converter and names
	 * containing "CMU" to the CMU converter; a name with neither gets no conversion.
	 */
	private void convertFile(final String fileName){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() { //create dialog
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which){
	            case DialogInterface.BUTTON_POSITIVE: //convert file
	            	selectedFile = new File(dir, fileName);
	            	
	            	if (fileName.contains("BLUE")){ //file is of type MAC id
	            		convertMAC(selectedFile); //convert mac id file            		
	            	}
	            	else if (fileName.contains("CMU")){ //file is of type CMU
	            		convertVBV(selectedFile); //convert CMU file            		
	            	}
	            	
					break;

	            case DialogInterface.BUTTON_NEGATIVE: //cancel
	                changeTitle("Select file to convert");
	            	resetRowBackground();
	            	break;
	            }
	        }
	    };

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    builder.setMessage("Convert " + fileName + "?").setPositiveButton("Yes", dialogClickListener) //ask user to confirm conversion
	        .setNegativeButton("No", dialogClickListener).show();
	}
	
	private void populateList(){
	        
	    boolean boolFound = false; //boolean var to keep track of data on external memory
	    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1); //initialize adapter to hold file names
		saveddata.setAdapter(adapter); //add adapter to list view
		
	    // listFiles returns null, rather than throwing, when the folder is missing; the null case
	    // is handled below.
	    try{
	    	//populate array of files
	    	savedFiles = dir.listFiles(); //get array of files in downloads folder
	    }
	    catch (Exception e){ //unable to access dir
	    	e.printStackTrace();
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	dialog.dismiss(); //dismiss dialog
			    	ConvertActivity.this.finish(); //close activity
			    }
			});
			builder.setMessage("Unable to get data").setTitle("Data");
			AlertDialog dialog = builder.create();
			dialog.show(); //show dialog to notify user of error
	    }
	      
		if (savedFiles == null || savedFiles.length == 0){ //no files on external memory, user notification and exit
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	dialog.dismiss(); //dismiss dialog
			    	ConvertActivity.this.finish(); //close activity
			    }
			});
			builder.setMessage("No data files found").setTitle("Data");
			AlertDialog dialog = builder.create();
			dialog.show(); //show dialog to notify user of error
			
			return;
		}
		else{
			
			for (int i = 0; i < savedFiles.length; i++){
				//add .zip data file to ListView
				if (savedFiles[i].getName().contains(".zip") && 
					(savedFiles[i].getName().toString().startsWith("BLUE") ||
					savedFiles[i].getName().toString().startsWith("CMU"))  ){
					adapter.add(savedFiles[i].getName());
					boolFound = true;		
				}
				
			}
			
			adapter.notifyDataSetChanged();
			
			if (!boolFound){ //no files on external memory, user notification and exit
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	dialog.dismiss(); //dismiss dialog
				    	ConvertActivity.this.finish(); //close activity
				    }
				});
				builder.setMessage("No data files found").setTitle("Data");
				AlertDialog dialog = builder.create();
				dialog.show(); //show dialog to notify user of error
				
				return;
			}
			
		}
	}
		
	public static class PlaceholderFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_firmware, container, false);
			
			
			return rootView;
		}
	}
	
	private boolean checkExternalMedia(){
	    boolean mExternalStorageAvailable = false;
	    boolean mExternalStorageWriteable = false;
	    String state = Environment.getExternalStorageState();

	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // Can read and write the media
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // Can only read the media
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else {
	        // Can't read or write
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }
	    
	    // Read-only media counts as unavailable, because conversion writes CSV files and output
	    // folders.
	    return (mExternalStorageAvailable && mExternalStorageWriteable);
	}
	
	private void setSelectedRow(View v){
		selectedRow = v;
	}
	
	private void resetRowBackground(){
		// Assumes a row has been tapped; it is called only after a list selection.
		selectedRow.setBackgroundColor(Color.LTGRAY);
	}
	
	private void changeTitle(String text){
		setTitle(text);
	}
	
	/**
	 * Shows a dialog; when exit is 1, pressing OK closes the activity.
	 */
	private void alertExit(String text, String title, int exit){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	if (exit == 1){
            		finish(); //close activity
            	}
            }
        });
        builder.setMessage(text).setTitle(title);
        AlertDialog dialog = builder.create();
        dialog.show(); //show dialog to notify user
	}

}
