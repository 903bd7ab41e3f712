package com.ixrelin.hicommapp.types;

/**
 * 24 little-endian start addresses in bytes 0-95, then 24 end addresses from byte 96, 192 bytes
 * total.
 */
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
		
		if (byteArray.length == strSize) 
		{
			
			for ( int i = 0 ; i < 24 ; i ++ )
			{
				// Each byte is masked with 255 before OR-ing so sign extension cannot set the
				// upper bits.
				startAddress[i] = byteArray[i*4+3] & 255;
				startAddress[i] = startAddress[i] << 8; 
				startAddress[i] = startAddress[i] | byteArray[i*4+2] & 255;
				startAddress[i] = startAddress[i] << 8;
				startAddress[i] = startAddress[i] | byteArray[i*4+1] & 255; 
				startAddress[i] = startAddress[i] << 8;
				startAddress[i] = startAddress[i] | byteArray[i*4] & 255;
				
				// end addresses follow the block of start addresses
				endAddress[i] = byteArray[i*4+99] & 255;
				endAddress[i] = endAddress[i] << 8; 
				endAddress[i] = endAddress[i] | byteArray[i*4+98] & 255;
				endAddress[i] = endAddress[i] << 8;
				endAddress[i] = endAddress[i] | byteArray[i*4+97] & 255; 
				endAddress[i] = endAddress[i] << 8;
				endAddress[i] = endAddress[i] | byteArray[i*4+96] & 255;		
			}
			
		} 
		else 
		{
			retVal = 1;
		}
		
		return(retVal);
	}
	
}
