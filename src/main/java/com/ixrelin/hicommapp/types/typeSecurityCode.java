/*
 * Converts a security record to and from an 88-byte block. A little-endian 32-bit number fills
 * bytes 0 to 3, followed by the password text at 4 to 27, the clearance text at 28 to 47 and the
 * security text at 48 to 87. toByteArray writes this layout into a zeroed buffer and setArray
 * reads it back.
 */
package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.Functions;

import java.util.Arrays;

public class typeSecurityCode {

	public int securityNumber;
	public String securityText;
	
	public String passwordText;
	public String clearanceText;
	
	/**
	 * 4 + 24 + 20 + 40 = 88.
	 */
	public int strSize = 88;
	
	
	public typeSecurityCode() 
	{
		
	}
	
	
	public int size() 
	{
		return(strSize);
	}
	
	public byte[] toByteArray() 
	{
		
		byte buffer[] = new byte[strSize];
		
		// The decimal masks are 0xFF, 0xFF00 and 0xFF0000, and ~16777215 is 0xFF000000, so each
		// line takes one byte, lowest first.
		buffer[0] = (byte) (securityNumber & 255);
		buffer[1] = (byte) ((securityNumber & 65280) >> 8);
		buffer[2] = (byte) ((securityNumber & 16711680) >> 16);
		buffer[3] = (byte) ((securityNumber & ~16777215) >> 24);
		
		byte[] passwordChar = Functions.trimString(24, this.passwordText).getBytes();
		byte[] clearanceChar = Functions.trimString(20, this.clearanceText).getBytes();
		byte[] securityChar = Functions.trimString(40, this.securityText).getBytes();
		
		// The buffer order is password, clearance, then security text, not the order the fields
		// are declared in; each copy has to fit its slot.
		System.arraycopy(passwordChar, 0, buffer, 4 , passwordChar.length);
		System.arraycopy(clearanceChar, 0, buffer, 4 +  24 , clearanceChar.length);
		System.arraycopy(securityChar, 0, buffer, 4 + 24 + 20 , securityChar.length);
		
		return(buffer);
		
	}
	
	
	public int setArray(byte[] byteArray)
	{
		
		int retVal = 0;
		
		// Any other length returns 1 and changes nothing.
		if (byteArray.length == strSize) 
		{
			
			// Built from byte 3 down to byte 0, each masked with 255 so it cannot sign-extend.
			this.securityNumber = (byteArray[3] & 255);
			this.securityNumber = this.securityNumber << 8; 
			this.securityNumber = this.securityNumber | byteArray[2] & 255;
			this.securityNumber = this.securityNumber << 8;
			this.securityNumber = this.securityNumber | byteArray[1] & 255; 
			this.securityNumber = this.securityNumber << 8;
			this.securityNumber = this.securityNumber | byteArray[0] & 255;
			
			// Each text is decoded at full slot width, keeping any zero padding.
			this.passwordText = new String(Arrays.copyOfRange(
					byteArray,
					4,
					4 + 24));

			this.clearanceText = new String(Arrays.copyOfRange(
					byteArray,
					4 + 24,
					4 + 24 + 20));
			
			this.securityText = new String(Arrays.copyOfRange(
					byteArray,
					4 + 24 + 20,
					4 + 24 + 20 + 40));
			
		} 
		else 
		{
			retVal = 1;
		}
		
		return(retVal);
	}
	
}
