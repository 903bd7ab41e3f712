/*
 * Decodes an 8-byte block into two little-endian 32-bit values: validFlag from bytes 0 to 3 and
 * date from bytes 4 to 7.
 */
package com.ixrelin.hicommapp.types;

public class typeModCompressedIndexDates {

	
	public int validFlag;
	public int date;
	private final int strSize = 8;
	
	public typeModCompressedIndexDates() 
	{
		
	}
	
	
	public short size() 
	{
		return(strSize);
	}
	
	public int setArray(byte[] byteArray)
	{
		
		int retVal = 0;
		
		// A block of any other length returns 1 and keeps the previous values.
		if (byteArray.length == strSize) 
		{
			
			// Byte 3 is the highest byte; bytes 01 00 00 00 give 1.
			validFlag = ((byteArray[ 3 ] << 24) & 0xFFFFFFFF ) | ((byteArray[ 2 ] << 16) & ((1 << 24) - 1) ) | ((byteArray[ 1 ] << 8) & ((1 << 16) - 1) ) | (byteArray[ 0 ] & ((1 << 8) - 1) );
			date = ((byteArray[ 7 ] << 24) & 0xFFFFFFFF ) | ((byteArray[ 6 ] << 16) & ((1 << 24) - 1) ) | ((byteArray[ 5 ] << 8) & ((1 << 16) - 1) ) | (byteArray[ 4 ] & ((1 << 8) - 1) );
			
		} 
		else
		{
			retVal = 1;
		}
		
		return(retVal);
	}
	
}
