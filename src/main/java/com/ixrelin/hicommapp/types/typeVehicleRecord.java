/*
 * Decodes one vehicle record from a little-endian byte block into public fields. A block of 128 to
 * 175 bytes fills only the base fields, from its first 128 bytes. A block of exactly 176 bytes
 * also fills the chassis, registration, loop-on, strain and ANPR fields. Byte order follows the
 * offsets in setArray, not the order in which the fields are declared.
 */
package com.ixrelin.hicommapp.types;

import java.util.Arrays;

public class typeVehicleRecord {
	public short numberOfAxles;
	public short classIndex;
	public int serialNumber;
	public String className; // 8 chars
	public short lane;
    public short speed;
	public short[] axleWeight = new short[10];
	public short[] axleSpace = new short[9];
	public String timeDate; // 8 chars
	public short length;
	public short overhang;
	public short gap;
	public short straddle;
	public short overWeight;
	public short overHeight;
	public int[] vehicleCount = new int[8];
	public short headway;
	public short direction;
	public short legalStatus;
	public short validity;
	public short timeOffset;
	public int grossWeight;
	
	public short chassisHeightCode;
	public short classPicture;

	public short registrationCode;
	public String registrationNumber;
	public short temperature;
	public short loopFailure;

    public short loopOnTime;

    public short[] strainCount = new short[10];
	public String ANPRTime; // 8 chars

	
	private final int strSize = 176;
	
	public short size()
	{
		return strSize;
	}
	
	/**
	 * Returns 0 once at least 128 bytes have been decoded. Shorter input returns 1 and leaves
	 * every field unchanged, and a null array throws NullPointerException.
	 */
	public int setArray(byte[] byteArr ) {
	    int r = 1;
	  
	    // the short record holds 128 bytes, the full record 176
	    if (byteArr.length > 127) {
	    	
	    	numberOfAxles  =  (short)(((byteArr[1]<<8) & 0xFFFF) | (byteArr[0] & 0xFF));
	        classIndex =  (short)(((byteArr[3]<<8) & 0xFFFF) | (byteArr[2] & 0xFF));
	        // Four bytes, lowest first: bytes 4 to 7 of 0x01,0x00,0x00,0x00 give 1. The top byte
	        // keeps its sign, so the result spans the full int range.
	        serialNumber = ((byteArr[7]<<24) & 0xFFFFFFFF) | ((byteArr[6]<<16) & 0xFFFFFF) | ((byteArr[5]<<8) & 0xFFFF) | (byteArr[4] & 0xFF);
	        // Text fields use the platform default charset. This one and timeDate and ANPRTime
	        // take 8 bytes each; registrationNumber takes 12.
	        className = new String(Arrays.copyOfRange(byteArr, 8, 16));
	        
	        // Two-byte fields mask the shifted high byte and the low byte to 16 bits before the
	        // short cast. For example, byte 16 = 0x02 and byte 17 = 0x01 give 258.
	        lane =  (short)(((byteArr[17]<<8) & 0xFFFF) | (byteArr[16] & 0xFF));
	        speed  =  (short)(((byteArr[19]<<8) & 0xFFFF) | (byteArr[18] & 0xFF));
	        
	        // Element i sits at bytes 20+2i and 21+2i, ending at byte 39. axleSpace follows at
	        // bytes 40 to 57.
	        for (int i=0; i<10; i++)
	        	axleWeight[i]  =  (short)(((byteArr[(i)*2+21]<<8) & 0xFFFF) | (byteArr[(i)*2+20] & 0xFF));
	        for (int i=0; i<9; i++)
	        	axleSpace[i]  =  (short)(((byteArr[(i)*2+41]<<8) & 0xFFFF) | (byteArr[(i)*2+40] & 0xFF));
	        
	        
	        length = (short)(((byteArr[59]<<8) & 0xFFFF) | (byteArr[58] & 0xFF));
	        overhang = (short)(((byteArr[61]<<8) & 0xFFFF) | (byteArr[60] & 0xFF));
	        gap = (short)(((byteArr[63]<<8) & 0xFFFF) | (byteArr[62] & 0xFF));
	        straddle = (short)(((byteArr[65]<<8) & 0xFFFF) | (byteArr[64] & 0xFF));
	        overWeight = (short)(((byteArr[67]<<8) & 0xFFFF) | (byteArr[66] & 0xFF));
	        overHeight = (short)(((byteArr[69]<<8) & 0xFFFF) | (byteArr[68] & 0xFF));
	        legalStatus = (short)(((byteArr[71]<<8) & 0xFFFF) | (byteArr[70] & 0xFF));
	        loopFailure = (short)(((byteArr[73]<<8) & 0xFFFF) | (byteArr[72] & 0xFF));
	        timeOffset = (short)(((byteArr[75]<<8) & 0xFFFF) | (byteArr[74] & 0xFF));
	        temperature = (short)(((byteArr[77]<<8) & 0xFFFF) | (byteArr[76] & 0xFF));
	        validity = (short)(((byteArr[79]<<8) & 0xFFFF) | (byteArr[78] & 0xFF));
	        grossWeight = ((byteArr[83]<<24) & 0xFFFFFFFF) | ((byteArr[82]<<16) & 0xFFFFFF) | ((byteArr[81]<<8) & 0xFFFF) | (byteArr[80] & 0xFF);

	        timeDate = new String(Arrays.copyOfRange(byteArr, 84, 92));
	        
	        // Eight 4-byte counts fill bytes 92 to 123; count 7 starts at byte 120.
	        for (int i=0; i<8; i++)
	        	vehicleCount[i] = ((byteArr[(i)*4+95]<<24) & 0xFFFFFFFF) | ((byteArr[(i)*4+94]<<16) & 0xFFFFFF) | ((byteArr[(i)*4+93]<<8) & 0xFFFF) | (byteArr[(i)*4+92] & 0xFF);
	      
	        headway  = (short)(((byteArr[125]<<8) & 0xFFFF) | (byteArr[124] & 0xFF));
	        direction  = (short)(((byteArr[127]<<8) & 0xFFFF) | (byteArr[126] & 0xFF));
	    
	        // Lengths from 129 to 175 skip this block, so the extended fields keep whatever values
	        // they held before.
	        if (byteArr.length == strSize) {
	        	
	        	chassisHeightCode = (short)(((byteArr[129]<<8) & 0xFFFF) | (byteArr[128] & 0xFF));
	        	classPicture = (short)(((byteArr[131]<<8) & 0xFFFF) | (byteArr[130] & 0xFF));
	        	registrationCode = (short)(((byteArr[133]<<8) & 0xFFFF) | (byteArr[132] & 0xFF));
	        	registrationNumber = new String(Arrays.copyOfRange(byteArr, 134, 146));
	        	loopOnTime = (short)(((byteArr[147]<<8) & 0xFFFF) | (byteArr[146] & 0xFF));
	        	
	        	// Ten strain values fill bytes 148 to 167, leaving bytes 168 to 175 for ANPRTime.
	        	for (int i=0; i<10; i++)
	        		strainCount[i]  =  (short)(((byteArr[(i)*2+149]<<8) & 0xFFFF) | (byteArr[(i)*2+148] & 0xFF));

	        	ANPRTime = new String(Arrays.copyOfRange(byteArr, 168, 176));
	        
	        }
	        
	        r=0;

	    }else {
	    	r=1;// return 1 if bytearray wrong or not correct length.
	    }
	  
	  return r;
	}
	
}
