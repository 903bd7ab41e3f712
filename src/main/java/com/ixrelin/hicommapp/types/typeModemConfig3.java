/*
 * Converts modem settings to and from a 512-byte block. The APN, username and password each take
 * 128 bytes at 0, 128 and 256, the PIN takes 16 bytes at 384, and 112 raw spare bytes fill 400 to
 * 511. toByteArray writes this layout into a zeroed buffer and setArray reads the same offsets
 * back.
 */
package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.Functions;

import java.util.Arrays;

public class typeModemConfig3 {

	
	public String apn;
	public String username;
	public String password;
	public String simPin;
	/**
	 * 512 - 400 = 112, the bytes left after the four text fields.
	 */
	public byte[] spare = new byte[112];
	
	private final int strSize = 512;
	
	
	public typeModemConfig3() 
	{
		
	}
	
	
	public int size() 
	{
		return(strSize);
	}
	
	
	public byte[] toByteArray() 
	{
		
		// Unwritten bytes after each text remain zero.
		byte buffer[] = new byte[strSize];

		// apn
		byte[] chars = Functions.trimString(128, this.apn ).getBytes();
		// The copy length is the encoded length, which has to fit the 128-byte slot.
		System.arraycopy(chars, 0, buffer,  0, chars.length);
	
		// apn username
		chars = Functions.trimString(128, this.username ).getBytes();
		System.arraycopy(chars, 0, buffer, 128 , chars.length);
	
		// apn password
		chars = Functions.trimString(128, this.password ).getBytes();
		System.arraycopy(chars, 0, buffer, 256 , chars.length);
		
		// sim pin
		chars = Functions.trimString(16, this.simPin ).getBytes();
		System.arraycopy(chars, 0, buffer, 384, chars.length);
		
		
		// spare
		for ( int i = 0 ; i < 112 ; i++ )
		{
			buffer[i + 400] = spare[i];
		}
		
		return(buffer);
		
	}
	
	
	public int setArray(byte[] byteArray)
	{
		
		int retVal = 0;
		
		// Any other length returns 1 and leaves every field as it was.
		if (byteArray.length == strSize) 
		{
			// apn
			this.apn = new String(Arrays.copyOfRange(
					byteArray,
					0,
					128));

			// apn username
			this.username = new String(Arrays.copyOfRange(
					byteArray,
					128,
					256));
		
			// apn password
			this.password = new String(Arrays.copyOfRange(
					byteArray,
					256,
					384 ));

			// sim pin
			this.simPin = new String(Arrays.copyOfRange(
					byteArray,
					384,
					400 ));
		
			// spare
			for ( int i = 0 ; i < 112 ; i++ )
			{
				// Spare bytes are taken over unchanged.
				spare[i] = byteArray[i + 400];
			}
		
		} 
		else 
		{
			retVal = 1;
		}
		
		return(retVal);
	}
	
	
	
}
