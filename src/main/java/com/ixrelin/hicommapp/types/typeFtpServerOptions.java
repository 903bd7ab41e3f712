/*
 * Holds the FTP server switch and converts it to and from its 2-byte little-endian form.
 */
package com.ixrelin.hicommapp.types;

/**
 * 2 bytes, low byte first: enabled, 1 or 0.
 */
public class typeFtpServerOptions {

	public short enabled;

	private final int strSize = 2;

	public int size()
	{
		return(strSize);
	}

	public byte[] toByteArray()
	{
		byte buffer[] = new byte[strSize];

		buffer[0] = (byte) enabled;
		buffer[1] = (byte) ((enabled & 0xFF00) >> 8);

		return(buffer);
	}

	public int setArray(byte[] byteArray)
	{
		int retVal = 0;

		// Any length other than 2 returns 1 and keeps the old value.
		if (byteArray.length == strSize)
		{
			this.enabled = (short) (((byteArray[1] << 8) & 0xFFFF) | (byteArray[0] & 0xFF));
		}
		else
		{
			retVal = 1;
		}

		return(retVal);
	}
}
