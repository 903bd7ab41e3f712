/*
 * Converts tunnel and time-server options to and from a 256-byte block. toByteArray writes a
 * little-endian 16-bit enable switch in bytes 0 and 1, the host as 40 bytes of text at 2, the port
 * as 8 bytes of text at 42 and the server address as 40 bytes at 50, then 166 spare bytes from 90
 * to 255. setArray reads the switch and the three texts from the same offsets and copies spare
 * bytes starting at offset 90.
 */
package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.Functions;

import java.util.Arrays;

public class typeModemConfigOptionsType2 {

	public short enableHicommTunnel;
	public String hicommTunnelHost;
	public String hicommTunnelPort;
	public String NTPServerAddress;
	public byte[] spare = new byte[166];
	public int strSize = 256;
	
	public typeModemConfigOptionsType2() 
	{
		
	}
	
	
	public int size() 
	{
		return(strSize);
	}
	
	
	public byte[] toByteArray() 
	{
		
		// Zeroed, so each text slot is padded with zeros after its content.
		byte buffer[] = new byte[strSize];

		// tunnel enable switch
		buffer[0] = (byte) enableHicommTunnel;
		buffer[1] = (byte) ((enableHicommTunnel & 0xFF00) >> 8);

		byte[] chars = Functions.trimString(40, this.hicommTunnelHost).getBytes();
		System.arraycopy(chars, 0, buffer, 2 , chars.length);

		// The port is kept as text, not as a number.
		chars = Functions.trimString(8, this.hicommTunnelPort ).getBytes();
		System.arraycopy(chars, 0, buffer, 42, chars.length);
	
		chars = Functions.trimString(40, this.NTPServerAddress ).getBytes();
		System.arraycopy(chars, 0, buffer, 50 , chars.length);
	
		// 90 + 166 = 256, filling the block to its end.
		for ( int i = 0 ; i < 166 ; i++ )
		{
			buffer[90 + i] = spare[i];
		}
		
		return(buffer);
		
	}
	
	
	public int setArray(byte[] byteArray)
	{
		
		int retVal = 0;
		
		// Any other length returns 1 and changes nothing.
		if (byteArray.length == strSize) 
		{

			// tunnel enable switch
			this.enableHicommTunnel = (short) ((( byteArray[1] << 8) | (byteArray[0]  )));
		
			this.hicommTunnelHost = new String(Arrays.copyOfRange(
				byteArray,
				2,
				42 ));

			this.hicommTunnelPort = new String(Arrays.copyOfRange(
					byteArray,
					42,
					50 ));
			
			this.NTPServerAddress = new String(Arrays.copyOfRange(
					byteArray,
					50,
					90 ));
		
			for ( int i = 0 ; i < 116 ; i++ )
			{
				spare[i] = byteArray[i + 90];
			}
				
		} 
		else 
		{
			retVal = 1;
		}
		
		return(retVal);
	}
	
	
	
}
