package com.ixrelin.hicommapp.types;

import java.util.Arrays;

/**
 * 54 bytes: firmware text 0-23, network name 24-47, then three 16-bit values.
 */
public class typeModemInfo {

	
	public String firmwareVersion;
	public String networkName;
	public int modemStatus;
	public int signalStrength;
	public int spare;
	
	private final int strSize = 54;
	
	
	public typeModemInfo() 
	{
		
	}

	public int setArray(byte[] byteArray)
	{
		
		int retVal = 0;
		
		if (byteArray.length == strSize) 
		{
			
			this.firmwareVersion = new String(Arrays.copyOfRange(
					byteArray,
					0,
					0 + 24));
			
			this.networkName = new String(Arrays.copyOfRange(
					byteArray,
					24,
							24 + 24));

			// Bytes are combined without masking, so a low byte at or above 0x80 makes the result
			// negative.
			this.modemStatus = byteArray[ 49 ] << 8 | byteArray[ 48 ];
			this.signalStrength = byteArray[ 51 ] << 8 | byteArray[ 50 ];
			this.spare = byteArray[ 53 ] << 8 | byteArray[ 52 ];
			
		} 
		else 
		{
			retVal = 1;
		}
		
		return(retVal);
	}
	
	public int size() 
	{
		return(strSize);
	}
	
}
