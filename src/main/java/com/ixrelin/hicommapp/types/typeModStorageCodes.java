package com.ixrelin.hicommapp.types;

import java.nio.ByteBuffer;

/**
 * Layout: 8 little-endian shorts at 0-15, 8 ints at 16-47, resetAllData at 48-51, 52 bytes.
 */
public class typeModStorageCodes {

	
	public short[] code = new short[8];
	public int[] threshold = new int[8];
	public int resetAllData;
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
			buffer[i*2+0] = (byte) code[i];
			buffer[i*2+1] = (byte) ((code[i] & 65280) >> 8);
		}
		
		for ( int i = 0 ; i < 8 ; i++ )
		{
			// ByteBuffer defaults to big-endian, so ints are written most significant byte first,
			// unlike the shorts.
			byte[] thresholdBuff = ByteBuffer.allocate(4).putInt(threshold[i]).array();
			System.arraycopy( thresholdBuff, 0, buffer, 16 + (i*4), thresholdBuff.length);
		}
		
		byte[] resetBuff = ByteBuffer.allocate(4).putInt(resetAllData).array();
		System.arraycopy( resetBuff, 0, buffer, 48, resetBuff.length);
		
		return(buffer);
		
	}
	 
	public int setArray(byte[] byteArray)
	{
		int retVal = 0;
		
		if (byteArray.length == strSize) 
		{
			for ( int i = 0 ; i < 8 ; i++ )
			{
				// Masking the low byte with 255 stops its sign bit overwriting the high byte.
				code[i] = (short) ( (( (byteArray[i*2+1] << 8) & 65535 | (byteArray[i*2+0] & 255 ) ) ) );
			}
			
			for ( int i = 0 ; i < 8 ; i++ )
			{
				// In Java an int shifted by 32 is shifted by 0, so byte 19 lands unshifted in the
				// low bits.
				threshold[i] = (int) ( (( (byteArray[i*4+19] << 32) & 0xFFFFFFFF) | 
						(( (byteArray[i*4+18] << 16) & ((1 << 24) - 1) ) |
						( (byteArray[i*4+17] << 8) & ((1 << 16) - 1) ) |
						( byteArray[i*4+16] & ((1 << 8) - 1) )) ) );
			}
			
			// Read with the same byte order and 32-bit shift as threshold.
			resetAllData = (int) ( (( (byteArray[51] << 32) & 0xFFFFFFFF) | 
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
