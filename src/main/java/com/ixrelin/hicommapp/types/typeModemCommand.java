/*
 * Decodes a 68-byte block: a 64-byte text field, a little-endian 16-bit isFinished value in bytes
 * 64 and 65, then type in byte 66 and spare in byte 67.
 */
package com.ixrelin.hicommapp.types;

import java.util.Arrays;

public class typeModemCommand {
	
	public String modemString;
	public int isFinished;
	public byte spare;
	public byte type;
	
	private final int strSize = 68;
	
	
	public typeModemCommand() 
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
			// All 64 bytes are decoded with the default charset, so any zero padding stays in the
			// string.
			this.modemString = new String(Arrays.copyOfRange(
					byteArray,
					0,
					0 + 64));
			// The short cast keeps the value signed; bytes FF FF give -1.
			this.isFinished = (short) ((byteArray[ 64 + 1 ] << 8) & (1 << 16) - 1 | (byteArray[ 64 ]) & ((1 << 8) - 1));
			this.type = byteArray[66];
			this.spare = byteArray[67];
		} 
		else 
		{
			retVal = 1;
		}
		
		return(retVal);
	}
	
	
	
}
