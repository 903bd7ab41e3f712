/*
 * Converts eight codes, eight thresholds and a reset value to and from a 52-byte block. Every
 * value is little-endian: the codes as 16-bit values in bytes 0 to 15, the thresholds as 32-bit
 * values in bytes 16 to 47, and resetAllData in bytes 48 to 51. toByteArray writes this layout and
 * setArray reads it back.
 */
package com.ixrelin.hicommapp.types;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class typeModStorageCodes {

	
	public short[] code = new short[8];
	public int[] threshold = new int[8];
	public int resetAllData;
	/**
	 * 16 bytes of codes, 32 of thresholds and 4 for the reset value, 52 in all.
	 */
	private final int strSize = ( 8 * 2 ) + ( 8 * 4 ) + 4; 
	
	
	public typeModStorageCodes() 
	{
		
	}
	
	public int size() 
	{
		return(strSize);
	}
	
	public byte[] toByteArray()
	{
		byte[] buffer = new byte[strSize];
	 
		for ( int i = 0 ; i < 8 ; i++ )
		{
			// Code i fills bytes i*2 and i*2+1, low byte first; a code of 0x0102 gives 02 01.
			buffer[i*2+0] = (byte) code[i];
			buffer[i*2+1] = (byte) ((code[i] & 0xFF00) >> 8);
		}
		
		for ( int i = 0 ; i < 8 ; i++ )
		{
			// Low byte first, like the shorts and as setArray reads them.
			byte[] thresholdBuff = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(threshold[i]).array();
			// Threshold i starts right after the 16 code bytes, at 16 + i*4.
			System.arraycopy( thresholdBuff, 0, buffer, 16 + (i*4), thresholdBuff.length);
		}
		
		byte[] resetBuff = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(resetAllData).array();
		// 48 is where the eight 4-byte thresholds end: 16 + 8*4.
		System.arraycopy( resetBuff, 0, buffer, 48, resetBuff.length);
		
		return(buffer);
		
	}
	 
	public int setArray(byte[] byteArray)
	{
		int retVal = 0;
		
		// Any other length returns 1 and changes no field.
		if (byteArray.length == strSize) 
		{
			for ( int i = 0 ; i < 8 ; i++ )
			{
				// Masking the low byte with 0xFF stops its sign bit overwriting the high byte.
				code[i] = (short) ( (( (byteArray[i*2+1] << 8) & 0xFFFF | (byteArray[i*2+0] & 0xFF ) ) ) );
			}
			
			for ( int i = 0 ; i < 8 ; i++ )
			{
				// Threshold i comes from bytes 16 + i*4 to 19 + i*4, the last being the highest;
				// for i = 1 that is bytes 20 to 23.
				threshold[i] = ( (( (byteArray[i*4+19] << 24) & 0xFFFFFFFF) | 
						(( (byteArray[i*4+18] << 16) & ((1 << 24) - 1) ) |
						( (byteArray[i*4+17] << 8) & ((1 << 16) - 1) ) |
						( byteArray[i*4+16] & ((1 << 8) - 1) )) ) );
			}
			
			// Read with the same byte order as threshold.
			resetAllData = ( (( (byteArray[51] << 24) & 0xFFFFFFFF) | 
					(( (byteArray[50] << 16) & ((1 << 24) - 1) ) |
					( (byteArray[49] << 8) & ((1 << 16) - 1) ) |
					( byteArray[48] & ((1 << 8) - 1) )) ) );
			
		} 
		else 
		{
			retVal = 1;
		}
		
		return(retVal);
	}
}
