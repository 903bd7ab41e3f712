/*
 * Converts modem settings to and from a 200-byte block. Five text fields sit back to back: the PIN
 * in bytes 0 to 15, the APN in 16 to 55, the username in 56 to 95, the password in 96 to 135 and
 * the phone number in 136 to 155. A little-endian 16-bit switch follows at 156 and 157, then 21
 * spare 16-bit values fill 158 to 199. toByteArray writes this layout and setArray reads it back.
 */
package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.Functions;

import java.util.Arrays;

public class typeModemConfig2 {

	
	public String simPin;
	public String apn;
	public String username;
	public String password;
	public String simPhoneNumber;
	public short sendSms;
	public short[] spare = new short[21];
	
	/**
	 * 16 + 40 + 40 + 40 + 20 + 2 + 42 = 200.
	 */
	private final int strSize = 
			16 + 
			40 + 
			40 + 
			40 + 
			20 + 
			2 + ( 21 * 2 );
	
	
	public typeModemConfig2() 
	{
		
	}
	 
	public int size() 
	{
		return(strSize);
	}
	
	
	public byte[] toByteArray() 
	{
		
		// The buffer starts zeroed, so bytes after each copied text stay zero.
		byte buffer[] = new byte[strSize];

		// sim pin
		byte[] chars = Functions.trimString(16, this.simPin).getBytes();
		// As many bytes are copied as the encoded result holds, so it has to fit its 16-byte slot.
		System.arraycopy(chars, 0, buffer, 0, chars.length);
		
		// apn
		chars = Functions.trimString(40, this.apn ).getBytes();
		System.arraycopy(chars, 0, buffer, 16 , chars.length);
	
		// apn username
		chars = Functions.trimString(40, this.username ).getBytes();
		System.arraycopy(chars, 0, buffer, 16 + 40 , chars.length);
	
		// apn password
		chars = Functions.trimString(40, this.password ).getBytes();
		System.arraycopy(chars, 0, buffer, 16 + 40 + 40 , chars.length);

		// sim phone number
		chars = Functions.trimString(20, this.simPhoneNumber ).getBytes();
		System.arraycopy(chars, 0, buffer, 16 + 40 + 40 + 40 , chars.length);
		
		// send sms switch
		buffer[16 + 40 + 40 + 40 + 20] = (byte) sendSms;
		buffer[16 + 40 + 40 + 40 + 20 + 1] = (byte) ((sendSms & 0xFF00) >> 8);
		
		// spare
		for ( int i = 0 ; i < 21 ; i++ )
		{
			// Spare i goes to 158 + i*2; the last one, i = 20, fills bytes 198 and 199.
			buffer[16 + 40 + 40 + 40 + 20 + 2 + (i*2)] = (byte) spare[i] ;
			buffer[16 + 40 + 40 + 40 + 20 + 2 + (i*2) + 1 ] = (byte) ((spare[i] & 0xFF00) >> 8); 		
		}
		
		return(buffer);
		
	}
	
	
	public int setArray(byte[] byteArray)
	{
		
		int retVal = 0;
		
		// Any other length returns 1 and changes no field.
		if (byteArray.length == strSize) 
		{
			// sim pin
			this.simPin = new String(Arrays.copyOfRange(
					byteArray,
					0,
					0 + 16));

			// apn
			this.apn = new String(Arrays.copyOfRange(
					byteArray,
					16,
					16 + 40));
		
			// apn username
			this.username = new String(Arrays.copyOfRange(
					byteArray,
					16 + 40,
					16 + 40 + 40));

			// apn password
			this.password = new String(Arrays.copyOfRange(
					byteArray,
					16 + 40 + 40,
					16 + 40 + 40 + 40));
		
			// sim phone number
			this.simPhoneNumber = new String(Arrays.copyOfRange(
					byteArray,
					16 + 40 + 40 + 40,
					16 + 40 + 40 + 40 + 20));
		
			// send sms switch
			this.sendSms = (short) (( (byteArray[16 + 40 + 40 + 40 + 20 + 1] << 8) & 0xFFFF | (byteArray[16 + 40 + 40 + 40 + 20] & 0xFF )));
		
			for ( int i = 0 ; i < 21 ; i++ )
			{
				this.spare[i] = (short) ( (( (byteArray[16 + 40 + 40 + 40 + 20 + 2 + (i*2) + 1] << 8) & 0xFFFF | (byteArray[16 + 40 + 40 + 40 + 20 + 2 + (i*2)] & 0xFF ))));
			}
			
		} 
		else 
		{
			retVal = 1;
		}
		
		return(retVal);
	}
	
	
	
}
