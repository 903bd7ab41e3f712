/*
 * Decodes a 54-byte block from the modem: a 24-byte firmware text, a 24-byte network name, then
 * three little-endian 16-bit values in bytes 48 to 53.
 */
package com.ixrelin.hicommapp.types;

import java.util.Arrays;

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
			
			// Each text is decoded at full width with the default charset, zero padding included.
			this.firmwareVersion = new String(Arrays.copyOfRange(
					byteArray,
					0,
					0 + 24));
			
			this.networkName = new String(Arrays.copyOfRange(
					byteArray,
					24,
							24 + 24));

			// The low byte is masked, so one at or above 0x80 does not overwrite the high byte.
			this.modemStatus = byteArray[ 49 ] << 8 | byteArray[ 48 ] & 0xFF;
			// The high byte is not masked, so it sign-extends; bytes FF FF give -1, while 10 00
			// gives 16.
			this.signalStrength = byteArray[ 51 ] << 8 | byteArray[ 50 ] & 0xFF;
			this.spare = byteArray[ 53 ] << 8 | byteArray[ 52 ] & 0xFF;
			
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
