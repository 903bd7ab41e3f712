/*
 * Converts a single 32-bit date value to and from four little-endian bytes, with byte 0 holding
 * the lowest eight bits. toByteArray and setArray use the same order, so a value written by one is
 * read back unchanged by the other.
 */
package com.ixrelin.hicommapp.types;

public class typeModMemoryDate {

	
	public int date;
	private final int strSize = 4;
	
	
	public typeModMemoryDate() 
	{
		
	}
	
	
	public int size() 
	{
		return(strSize);
	}
	
	
	public byte[] toByteArray() 
	{
		
		// A date of 0x12345678 gives 78 56 34 12.
		byte buffer[] = { (byte) (date & 0xFF), 
				(byte) ((date & 0xFF00) >> 8),
				(byte) ((date & 0xFF0000) >> 16),
				(byte) ((date & 0xFF000000) >> 24) };
		
		
		buffer[0] = (byte) (date & 0xFF);
		buffer[1] = (byte) ((date & 0xFF00) >> 8);
		buffer[2] = (byte) ((date & 0xFF0000) >> 16);
		buffer[3] = (byte) ((date & 0xFF000000) >> 24);
		
		return(buffer);
		
	}
	
	
	public int setArray(byte[] byteArray)
	{
		
		int retVal = 0;
		
		// Any length other than 4 returns 1 and keeps the old date.
		if (byteArray.length == strSize) 
		{
			
			// Each byte is masked with 0xFF so a byte such as 0x80 does not sign-extend into the
			// higher bits already assembled.
			this.date = (byteArray[3] & 0xFF);
			this.date = this.date << 8; 
			this.date = this.date | byteArray[2] & 0xFF;
			this.date = this.date << 8;
			this.date = this.date | byteArray[1] & 0xFF; 
			this.date = this.date << 8;
			this.date = this.date | byteArray[0] & 0xFF;
			
			this.date = (byteArray[3] & 0xFF);
			this.date = this.date << 8; 
			this.date = this.date | byteArray[2] & 0xFF;
			this.date = this.date << 8;
			this.date = this.date | byteArray[1] & 0xFF; 
			this.date = this.date << 8;
			this.date = this.date | byteArray[0] & 0xFF;
			
		} 
		else 
		{
			retVal = 1;
		}
		
		return(retVal);
	}
	
	
	
}
