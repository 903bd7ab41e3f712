/*
 * Converts six 16-bit road settings to and from a 12-byte little-endian block, each field in bytes
 * i*2 and i*2+1 in declaration order.
 */
package com.ixrelin.hicommapp.types;

public class typeRoadConfigType {

	
	public short laneType;
	public short sensorType;
	public short reverseDirection;
	public short endOnLoop;
	public short roadSurface;
	public short dummy;
	
	private final int strSize = 12;
	
	public typeRoadConfigType() 
	{
		
	}
	
	
	public int size() 
	{
		return(strSize);
	}
	
	public byte[] toByteArray() 
	{
		
		// laneType 0x0102 gives 02 01 in the first two bytes.
		byte buffer[] = { 
				(byte) laneType, 
				(byte) ((laneType & 0xFF00) >> 8),
				(byte) sensorType,
				(byte) ((sensorType & 0xFF00) >> 8),
				(byte) reverseDirection,
				(byte) ((reverseDirection & 0xFF00) >> 8),
				(byte) endOnLoop,
				(byte) ((endOnLoop & 0xFF00) >> 8),
				(byte) roadSurface,
				(byte) ((roadSurface & 0xFF00) >> 8),
				(byte) dummy,
				(byte) ((dummy & 0xFF00) >> 8)
		};
		  
		
		
		return(buffer);
		
	}
	
	
	public int setArray(byte[] byteArray)
	{
		
		int retVal = 0;
		
		// Any other length returns 1 and changes no field.
		if (byteArray.length == strSize) 
		{
			
			// The short cast keeps values signed; bytes 01 80 give -32767.
			this.laneType = (short) (( (byteArray[1] << 8) | (byteArray[0] & 0xFF)  ));
			
			this.sensorType = (short) (( (byteArray[3] << 8) | (byteArray[2] & 0xFF)  ));
			 
			this.reverseDirection = (short) (( (byteArray[5] << 8) | (byteArray[4] & 0xFF)  ));
			 
			this.endOnLoop = (short) (( (byteArray[7] << 8) | (byteArray[6] & 0xFF)  ));
			
			this.roadSurface = (short) (( (byteArray[9] << 8) | (byteArray[8] & 0xFF)  ));
			
			this.dummy = (short) (( (byteArray[11] << 8) | (byteArray[10] & 0xFF)  ));
			
			
		} 
		else 
		{
			retVal = 1;
		}
		
		return(retVal);
	}
	
	public static void main(String[] args) 
	{

	}
	
}
