/*
 * Encodes an address and a block size as six little-endian bytes: the address in bytes 0 to 3, the
 * block size in bytes 4 and 5.
 */
package com.ixrelin.hicommapp.types;

public class typeModMemoryArea {

	
	public int address;
	public short blocksize;
	private final int strSize = 6;
	
	
	public typeModMemoryArea() 
	{
		
	}
	
	
	public int size() 
	{
		return(strSize);
	}
	
	
	public byte[] toByteArray() 
	{
		
		// An address of 0x00010203 gives 03 02 01 00 in the first four bytes.
		byte buffer[] = { (byte) (address & 0xFF), 
				(byte) ((address & 0xFF00) >> 8),
				(byte) ((address & 0xFF0000) >> 16),
				(byte) ((address & 0xFF000000) >> 24),	
				(byte) (blocksize & 0xFF),
				(byte) ((blocksize & 0xFF00) >> 8) };
		
		return(buffer);
		
	}
	
}
