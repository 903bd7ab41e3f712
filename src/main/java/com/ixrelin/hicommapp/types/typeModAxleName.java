/*
 * Packs 110 axle counts and 110 class names into a fixed 1100-byte block and reads them back.
 * toByteArray and setArray share one layout: the counts as little-endian 16-bit values in bytes 0
 * to 219, then each name in an 8-byte slot at 220 + i*8.
 */
package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.Functions;

import java.util.Arrays;

public class typeModAxleName {

	
	
	public short[] numberOfAxles = new short[110];
	public String[] className = new String[110];
	
	private final int strSize = 8 * 110 
			+ 110 * 2; // shorts
	
	
	public typeModAxleName() 
	{
		
	}
	
	public int size() 
	{
		return(strSize);
	}
	
	public byte[] toByteArray()
	{
		byte[] buffer = new byte[strSize];
	 
		byte[] curClass;
		
		for ( int i = 0 ; i < 110 ; i++ )
		{
			buffer[i*2+0] = (byte) numberOfAxles[i];
			buffer[i*2+1] = (byte) ((numberOfAxles[i] & 0xFF00) >> 8);
			
			// Exactly 8 bytes are copied from the encoded name, so it must encode to at least 8
			// bytes or arraycopy throws.
			curClass = Functions.trimString(8, className[i]).getBytes();
			
			// class names follow the axle counts
			System.arraycopy( curClass, 0, buffer,  (110*2)+(i*8) , 8 );
			
			
		}
		
		return(buffer);
		
	}
	 
	public int setArray(byte[] byteArray)
	{
		int retVal = 0;
		
		// Any other length returns 1 and leaves both arrays untouched; 0 means success.
		if (byteArray.length == strSize) 
		{
			for ( int i = 0 ; i < 110 ; i++ )
			{
				// Low byte first, so bytes 0x34, 0x12 give 0x1234.
				numberOfAxles[i] = (short) ( (( (byteArray[i*2+1] << 8) & 0xFFFF | (byteArray[i*2+0] & 0xFF ) ) ) );
			}
			
			for ( int i = 0 ; i < 110 ; i++ )
			{
				className[i] = new String(Arrays.copyOfRange(byteArray, (110*2)+(i*8), (110*2)+(i*8) + 8 ) );
			}
			
		} 
		else 
		{
			retVal = 1;
		}
		
		return(retVal);
	}
	  
}
