/*
 * Packs a day-of-week number and date and time texts into a 24-byte block for sending. The day
 * goes in bytes 0 and 1, the date from byte 2 and the time from byte 14. No decoding is provided.
 */
package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.Functions;

public class typeTimeDate {
	
	public int	DayOfWeek;

	public String Date	;
	
	public String Time;
    
	
    int strSize = 24;	
	
	public byte[]	toByteArray() {
    	    byte[] outBuff = new byte[ strSize];
    	    outBuff[0] = (byte)DayOfWeek ;
    	    outBuff[1] = (byte) ((DayOfWeek & 0xFF00) >> 8); 
			
    	    byte[] byteDate = Functions.trimString(12, Date).getBytes();
    	    byte[] byteTime = Functions.trimString(10, Time).getBytes();

			System.arraycopy(byteDate, 	0, outBuff, 2, byteDate.length);
    	    System.arraycopy(byteTime, 	0, outBuff, 14, byteTime.length);
    	    
    	    // These zeroes run after the copies, so they overwrite the last two bytes of the time
    	    // area (22, 23) and of the date area (12, 13). At most ten date bytes and eight time
    	    // bytes survive.
    	    outBuff[22] = 0;
    	    outBuff[23] = 0;
    	    
    	    outBuff[13] = 0;
    	    outBuff[12] = 0;
    	    
    	    return outBuff;
			   
	}
    
    public int size() {
  	    return strSize;
  	}
	
}
