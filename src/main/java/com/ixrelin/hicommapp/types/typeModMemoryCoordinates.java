/*
 * Decodes a 192-byte block into 24 start addresses and 24 end addresses, each a little-endian
 * 32-bit value. The start addresses fill bytes 0 to 95 and the end addresses bytes 96 to 191, so
 * entry i is read from offsets i*4 and 96 + i*4.
 */
package com.ixrelin.hicommapp.types;

public class typeModMemoryCoordinates {

	
	public int[] startAddress = new int[24];
	public int[] endAddress = new int[24];
	
	private final int strSize = 8 * 24;
	
	public typeModMemoryCoordinates() 
	{
		
	}
	
	
	public int size() 
	{
		return(strSize);
	}
	
	public int setArray(byte[] byteArray)
	{
		
		int retVal = 0;
		
		// A block of any other length returns 1 and leaves both arrays as they were.
		if (byteArray.length == strSize) 
		{
			
			for ( int i = 0 ; i < 24 ; i ++ )
			{
				// Each byte is masked with 0xFF before OR-ing so sign extension cannot set the
				// upper bits.
				startAddress[i] = byteArray[i*4+3] & 0xFF;
				// Each shift makes room for the next lower byte; bytes 10 20 30 40 end as
				// 0x40302010.
				startAddress[i] = startAddress[i] << 8; 
				startAddress[i] = startAddress[i] | byteArray[i*4+2] & 0xFF;
				startAddress[i] = startAddress[i] << 8;
				startAddress[i] = startAddress[i] | byteArray[i*4+1] & 0xFF; 
				startAddress[i] = startAddress[i] << 8;
				startAddress[i] = startAddress[i] | byteArray[i*4] & 0xFF;
				
				// end addresses follow the block of start addresses
				endAddress[i] = byteArray[i*4+99] & 0xFF;
				endAddress[i] = endAddress[i] << 8; 
				endAddress[i] = endAddress[i] | byteArray[i*4+98] & 0xFF;
				endAddress[i] = endAddress[i] << 8;
				endAddress[i] = endAddress[i] | byteArray[i*4+97] & 0xFF; 
				endAddress[i] = endAddress[i] << 8;
				endAddress[i] = endAddress[i] | byteArray[i*4+96] & 0xFF;		
			}
			
		} 
		else 
		{
			retVal = 1;
		}
		
		return(retVal);
	}
	
}
