package com.ixrelin.hicommapp.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.ixrelin.hicommapp.util.ComObject;
import com.ixrelin.hicommapp.util.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Implements Bluetooth related communication.
 */
public class connectionThread extends Thread {
	
	/** The mm socket. */
	private static BluetoothSocket mmSocket;
	
	/** The ip socket. */
	private static Socket ipSocket;
	
	/** The mm in stream. */
	private static InputStream mmInStream;
	
	/** The mm out stream. */
	private static OutputStream mmOutStream;
	
	/** The ret. */
	private static ComObject ret = new ComObject();
	
	/** The bytes read. */
	private static int bytesRead = 0;
	
	/** The device. */
	private static BluetoothDevice device;
	
	/** The bluetooth. */
	private static BluetoothAdapter bluetooth;
	
	/** The Constant logger. */
	private final static Logger logger = LoggerFactory.getLogger();
	
	/** The sdf. */
	private static SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
	
	/** The Constant MY_UUID. */
	private static final String MY_UUID = "00001101-0000-1000-8000-00805F9B34FB"; // Bluetooth Serial Board
	
	/** The success. */
	private static int success;
	
	/** The ip connection. */
	private static boolean ipConnection = false;
	
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
	}
	
	
	/**
	 * Connect.
	 * 
	 * @param bt The bluetooth adapter
	 * @param dev The bluetooth device obtained from the saved MAC ID. Used for Serial Bluetooth when ip is null
	 * @param ip The Socket IP connection object. If this is not null, it is used instead of Bluetooth
	 * @return 0 if successful
	 */
	public static int connect(BluetoothAdapter bt, BluetoothDevice dev, Socket ip) {
		// All state is static, so one connection is shared by every caller and a new connect
		// replaces the previous streams.
		int bResult = 0;
		bluetooth = bt;
		mmSocket = null;
		device = dev;
		mmInStream = null;
		mmOutStream = null;
		ipSocket = ip;

		// A non-null ip socket selects the IP path; the Bluetooth adapter and device are then not
		// used.
		if (ipSocket == null) {
			ipConnection = false;
			BluetoothSocket tmp = null;
			try {
					// The UUID is the standard Serial Port Profile identifier, so the remote side
					// must offer an RFCOMM serial service.
					tmp = device.createRfcommSocketToServiceRecord(java.util.UUID.fromString(MY_UUID));
				} catch (IOException e) {
					return -1;
			}

			mmSocket = tmp;
		
			try {
	        	// Cancel device discovery
	            bluetooth.cancelDiscovery();
	            
	            try {
	            	// Connect to the remote device through the socket. This call blocks
	                // until it succeeds or throws an exception.
	                mmSocket.connect();
	            } catch (IOException connException) {
	                // Unable to connect; close the socket and get out
	            	try {
	            		// Close the socket since failed
	                    mmSocket.close();
	                    
	                } catch (IOException closeException) {
	                	
	                }
	            	// A failed connect returns -1 with mmSocket still set, so a later disconnect
	            	// closes an already closed socket.
	            	return -1;
	            }
	            try {
		            // Do a delay before opening the streams
		        	try { sleep(1000); } catch (Exception e){};
	            	// Establish Input and Output Streams
		            InputStream tmpIn = null;
		            OutputStream tmpOut = null;
		    		try {
		    		    tmpIn = mmSocket.getInputStream();
		    		    tmpOut = mmSocket.getOutputStream();
		    	    } catch (UnknownHostException e) {
		    	    	return -1;
		    		} catch (IOException e) {
		    			String dt = sdf.format(new Date());
		    			logger
				    	.debug(
					    "\n " + dt
					    	+ " Error establishing input/output stream \n"
					    	+ e.getCause(), e);
		    			return -1;
		    		}
		            // Streams are stored only after both were obtained, so a failure leaves both
		            // fields null.
		            mmInStream = tmpIn;
		            mmOutStream = tmpOut;
	            } catch (Exception e) {
	            	e.printStackTrace();
	    			bResult = -1;
	            }
			} catch (Exception ex) {
				bResult = -1;
				ex.printStackTrace();
			}
		} else {
			// ipConnection decides which socket disconnect and connected act on.
			ipConnection = true;
            try {
            	// Establish Input and Output Streams
	            InputStream tmpIn = null;
	            OutputStream tmpOut = null;
	    		try {
	    		    tmpIn = ipSocket.getInputStream();
	    		    tmpOut = ipSocket.getOutputStream();
	    	    } catch (UnknownHostException e) {
	    	    	return -1;
	    		} catch (IOException e) {
	    			String dt = sdf.format(new Date());
	    			logger
			    	.debug(
				    "\n " + dt
				    	+ " Error establishing input/output stream \n"
				    	+ e.getCause(), e);
	    			return -1;
	    		}
	            mmInStream = tmpIn;
	            mmOutStream = tmpOut;
            } catch (Exception e) {
            	e.printStackTrace();
    			bResult = -1;
            }
		}
		return bResult;
 	}
	
	
	/**
	 * Sleep thread.
	 * 
	 * @param InMilliSeconds The delay in milliseconds
	 */
	public static void sleepThread(int InMilliSeconds) {
	    try {
	    	sleep(InMilliSeconds);
	    } catch (InterruptedException e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Gets the ack.
	 * 
	 * @param SerialCommand The command to be sent throught the serial stream
	 * @return Returns 0 if this is Successful
	 */
	public static int getAck(byte SerialCommand) {
		byte readData[] = new byte[2];
		int result = 0;

		result = sendCmd(SerialCommand);
		
		if (result == 0) {
		 	try {
			     Thread.sleep(10);
				 // The device answers a command with one byte; 0xFF means the command was
				 // accepted.
				 bytesRead = mmInStream.read(readData,0,1);
				 
			     if (bytesRead == 1) {
			   	 	// Masking with 0xFF compares the unsigned value, since a Java byte holding
			   	 	// 0xFF is -1.
			   	 	if((readData[0]&0xFF) == 0xFF) {
			   	 		result = 0; // RESULT_OK
			   	 	} else {
			   	 		Log.d("Debug", "WRONG_ACK_CHR" + readData[0]);
			   	 		result = Constants.WRONG_ACK_CHR;
			   	 	}
			     } else if (bytesRead < 0) {
			   		 // A negative count means end of stream, i.e. the link was closed.
			   		 result = 98; // EXCEPTION;
			     } else if (bytesRead == 0) {
			   		 result = Constants.NO_RX_CHRS;
			     } else {
			   		 result = 77; // FEW_CHRS_RCVD;
			     }
		    } catch (Exception e) {
				 e.printStackTrace();
				 String dt = sdf.format(new Date());
				 logger
				 		.debug(
				 				"\n " + dt
				 				+ "Error getAck \n"
				 				+ e.getCause(), e);
				 result = 98; // EXCEPTION;
		    }
		}
		return result;
	}
	
 	
 	/**
 	    * Function to send single command to the interface
 	    * 
 	    * @param code The command to be sent
 	    * @return Returns 0 if this is Successful
 	 		*/
	public static int sendCmd(byte code) {
		// Convert to Byte Buffer
		byte data[] = new byte[1];
		int result = 0;
		
	     data[0] = code; 
		 try {
		     mmOutStream.write(data);
		 } catch (Exception e) {
			 e.printStackTrace();
			 String dt = sdf.format(new Date());
	    	 logger
			 		.debug(
			 				"\n " + dt
			 				+ "Error sendCmd \n"
			 				+ e.getCause(), e);
			 // A failed write returns 98, as sendData does.
			 result = 98;
		 }
		 return result;
	}

	/**
 	* General purpose function to send data.
 	* 
 	* @param data The data to be sent 
 	* @param szData The size of the data passed
 	* @return Returns 0 if this is successful.
 	*/
	 public static int sendData(byte[] data, int szData) {
		 Log.d("Debug", "SendData 1");
		 int checkSum = 0;
		 byte dataRead[] = new byte[2];
		 // Two extra bytes hold the 16-bit checksum appended after the payload.
		 byte []allData = new byte[szData+2];
		 int Loop;
		 for(Loop = 0; Loop < szData; Loop++)
			 {
			 // The checksum is the plain sum of unsigned bytes; for data {0x10, 0xF0} it is
			 // 0x0100, sent as 0x00 then 0x01.
			 checkSum += data[Loop]&0xFF;
			 allData[Loop] = data[Loop];
			 }

		 // Low byte first, then high byte; bits above 16 are dropped, so the sum wraps modulo
		 // 65536.
		 allData[Loop++] = (byte)(checkSum & 0xFF);
		 allData[Loop++] = (byte)((checkSum >> 8)  & 0xFF);

		 int retVal = 0;
		 Log.d("Debug", "SendData 2");
			try {
		     mmOutStream.write(allData,0,szData+2);
		     Log.d("Debug", "SendData 3");
		     // Only one reply byte is read: 0x06 is accepted, 0x15 maps to 80, anything else to
		     // 81.
		     bytesRead = mmInStream.read(dataRead,0,1);
		     Log.d("Debug", "SendData 4");
			 } catch (Exception e) {
				 String dt = sdf.format(new Date());
		    	 logger
				 		.debug(
				 				"\n " + dt
				 				+ "Error sendData (write) \n"
				 				+ e.getCause(), e);
				 retVal = 98;
				 return retVal;
			 }
		 Log.d("Debug", "SendData 5");
		 if(bytesRead >= 0)
		   {
		   if(bytesRead == 0)
		     {
		     retVal = Constants.NO_RX_CHRS;
		     } else if((dataRead[0] & 0xFF) == Constants.NAK)
			     {
			     retVal = Constants.HANDSHAKE_WRONG;
			     } else if((dataRead[0] &0xFF) != Constants.ACK)
			            {
			            retVal = Constants.HANDSHAKE_UNRECOGNISED;
			            } else {
						Log.d("Debug", "SendData 6");
			            retVal = 0;
			            }
		     } else {
		     retVal = 98;
		     }
	     return retVal;
	 }
	
	/**
 	* General purpose function to read the incoming data.
 	* 
 	* @param szData The size of the data passed
 	* @return Returns the read data.
 		*/
	public static ComObject readData(int szData) {
		int checkSum = 0;
		byte dataChk[] = new byte[2];
		byte data[] = new byte[szData];
		 try {
			 // The delays give the device time to send; a single read may return fewer bytes than
			 // asked.
			 Thread.sleep(250);
		    bytesRead = mmInStream.read(data,0,szData);
		    
		    if(bytesRead < szData)
		    {
		        Thread.sleep(250);
		    	// Only one retry is made; if the first read returned -1 the sum can stay below
		    	// szData and the offset passed is negative.
		    	bytesRead += mmInStream.read(data,bytesRead,szData - bytesRead);
		    }
		    if(bytesRead == 0) {
		    	  ret.setRetDesc(Constants.NO_RX_CHRS, "No Character Received");
		   	 	  return ret;
		    } else if (bytesRead < 0) {
		    	  ret.setRetDesc(98, "No Character Received");
		   	 	   return ret;
		   	 } else if (bytesRead < szData) {
		      	ret.setData(null);
		   	 	  ret.setRetDesc(Constants.TOO_FEW_RX_CHRS, "Few Characters Received");
		   	 	  return ret;
		   	 } else {
		   	 	  // The two checksum bytes follow the payload, low byte first, and must match the
		   	 	  // wrapped sum of the payload bytes.
		   	 	  bytesRead = mmInStream.read(dataChk,0,2);
			   	  if(bytesRead==0) {
		      	  ret.setRetDesc(Constants.NO_CHECKSUM, "No Checksum Received");
		      	  return ret;
		   	  } else if (bytesRead < 0) {
		      	  ret.setRetDesc(98, "No Checksum Character Received");
		      	  return ret;
		   	  } else if (bytesRead < 2) {
		   		  ret.setRetDesc(Constants.TOO_FEW_RX_CHRS, "Few Checksum Character Received");
		      	  ret.setData(data);
		      	  return ret;
		   	  } else {
		   		  for(int i = 0;i < szData; i++)
					 checkSum += data[i]&0xFF;
				  // Keeps only 16 bits so the comparison matches the device's wrapped sum.
				  checkSum = checkSum & 0x0000FFFF;
				  int temp = dataChk[1]&0xFF;
				  temp = temp << 8;
				  temp = temp | (dataChk[0]&0xFF);

				  if(checkSum != temp)
			         {
			      	 ret.setRetDesc(Constants.CHECKSUM_ERROR, "Checksum Mismatch");
			      	 return ret;
			       }
		   	   }
		     }
		 } catch (Exception e) {
			// ret is a single shared object, so every caller gets the same instance and earlier
			// results are overwritten.
			ret.setRetDesc(98, "Exception Occurred"+e.getMessage());
			String dt = sdf.format(new Date());
	    	logger
			 		.debug(
			 				"\n " + dt
			 				+ "Error readData \n"
			 				+ e.getCause(), e);
			return ret;
		 }
		 ret.setData(data);
		 ret.setRetDesc(0,"Success");
		 return ret;
	}

	/**
 	* Disconnects the socket.
 	* 
 	* @return 0 if successful, 1 on failure.
 		*/
	public static int disconnect() {
		int result = 0;
		// Depends on the transport chosen in the last connect; with no prior connect the socket is
		// null.
		if (!ipConnection) {
			try {
				mmSocket.close();
				
			} catch (Exception ex) {
				result = 1;
			}
		} else {
			try {
				ipSocket.close();
				
			} catch (Exception ex) {
				result = 1;
			}
		}
		return result;
	}
	
	/**
 	* Returns whether the socket is connected.
 	* 
 	* @return true, if successful
 		*/
	public static boolean connected() {
		if (!ipConnection)
			return mmSocket.isConnected();
		else
			return ipSocket.isConnected();
	}

	/**
 	* Flush com.
 		*/
	public static void flushCom() {
		int no =0;
		
		try {
			// Discards only bytes already buffered, so stale replies do not get mistaken for the
			// next answer.
			no = mmInStream.available();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if ( no > 0 ) {
			try {
				byte [] buffer = new byte [no];
				mmInStream.read(buffer, 0, no);
			} catch (Exception e) {
				String dt = sdf.format(new Date());
				logger
						.debug(
								"\n " + dt
										+ "Error flushCom \n"
										+ e.getCause(), e);
				e.printStackTrace();
			}
		}
	}
			 	
	/**
 	* General purpose function to get the response.
 	* 
 	* @param code The command code to send
 	* @param szData The size of the data passed
 	* @return Returns the response from the device
 		*/
	public static ComObject getRTV(byte code, int szData) {
		byte readData[] = new byte[2];
		
		try {
			flushCom();
			if(sendCmd(code)==0) {
		        // The reply sequence is 0xFF echo, then 0x06 (ACK) or 21 (NAK), then szData
		        // payload bytes plus a checksum.
		        int result=mmInStream.read(readData,0,1);
		        // Time out error
				if(result == 0) {
			      ret.setRetDesc(Constants.ERR01_GET_RTV, "failed");
				  return ret;
		        } else if (result < 0) {
				  ret.setRetDesc(Constants.ERR01_GET_RTV, "Receive Timeout");
				  return ret;
				}
		        
		        // Should receive the 0xFF as echo
			    if(readData[0] != Constants.CHAR_255) {
					 ret.setRetDesc(Constants.ERR02_GET_RTV, "failed");
		        	 return ret;
		        }
			    result=mmInStream.read(readData,0,1);
	            if(result == 0) {
	        	  ret.setRetDesc(Constants.ERR03_GET_RTV, "failed");
	        	  return ret;
	            } else if (result < 0) {
	        	  ret.setRetDesc(Constants.ERR03_GET_RTV, "Receive Timeout");
	        	  return ret;
	        	}
					
	        	// A NAK is returned as its own code.
	        	if(readData[0] == Constants.NAK) {
	        	  ret.setRetDesc(Constants.NAK, "failed");
	        	  return ret;
	        	} else if(readData[0] != Constants.ACK) {
	        	  ret.setRetDesc(Constants.ERR04_GET_RTV, "failed");
	        	  return ret;
	        	} else {
				  ret = readData(szData);
				}
			} else {
				 ret.setRetDesc(1, "failed");
				 return ret;
			}
		} catch (Exception e) {
			 String dt = sdf.format(new Date());
	    	 logger
			 		.debug(
			 				"\n " + dt
			 				+ "Error getRTV \n"
			 				+ e.getCause(), e);
			 ret.setRetDesc(98, "Exception Occured "+e.getMessage());
			 return ret;
		}
		return ret;
	}
}
