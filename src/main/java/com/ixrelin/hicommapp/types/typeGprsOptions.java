/*
 * Converts the GPRS connection settings to and from their 150-byte wire form, with the text slots
 * and the numbers at the same offsets in both directions.
 */
package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.Functions;

import java.util.Arrays;

/**
 * Layout: apn 40, username 40, password 40, ipAddress 16, portNumber 8, siteIdentifier 4 and
 * transmitInterval 2, low byte first: 150 bytes.
 */
public class typeGprsOptions {

	public String apn = "";
	public String username = "";
	public String password = "";
	public String ipAddress = "";
	public String portNumber = "";
	public int siteIdentifier;
	public short transmitInterval;

	private final int strSize =
			40 +
			40 +
			40 +
			16 +
			8 +
			4 + 2;

	public int size()
	{
		return(strSize);
	}

	public byte[] toByteArray()
	{
		// A new Java array starts zeroed, so the slot bytes after each copied text stay NUL.
		byte buffer[] = new byte[strSize];

		// The offsets are the running sums of the slot sizes: username at 40, password at 80,
		// ipAddress at 120 and portNumber at 136.
		byte[] chars = Functions.trimString(40, this.apn).getBytes();
		System.arraycopy(chars, 0, buffer, 0, chars.length);

		chars = Functions.trimString(40, this.username).getBytes();
		System.arraycopy(chars, 0, buffer, 40, chars.length);

		chars = Functions.trimString(40, this.password).getBytes();
		System.arraycopy(chars, 0, buffer, 40 + 40, chars.length);

		chars = Functions.trimString(16, this.ipAddress).getBytes();
		System.arraycopy(chars, 0, buffer, 40 + 40 + 40, chars.length);

		chars = Functions.trimString(8, this.portNumber).getBytes();
		System.arraycopy(chars, 0, buffer, 40 + 40 + 40 + 16, chars.length);

		// The numbers start at 144: siteIdentifier in bytes 144-147 and transmitInterval in
		// 148-149, both low byte first.
		int pos = 40 + 40 + 40 + 16 + 8;
		buffer[pos] = (byte) (siteIdentifier & 0xFF);
		buffer[pos + 1] = (byte) ((siteIdentifier & 0xFF00) >> 8);
		buffer[pos + 2] = (byte) ((siteIdentifier & 0xFF0000) >> 16);
		buffer[pos + 3] = (byte) ((siteIdentifier & 0xFF000000) >> 24);

		buffer[pos + 4] = (byte) transmitInterval;
		buffer[pos + 5] = (byte) ((transmitInterval & 0xFF00) >> 8);

		return(buffer);
	}

	public int setArray(byte[] byteArray)
	{
		int retVal = 0;

		// A wrong length returns 1 and changes no field.
		if (byteArray.length == strSize)
		{
			// Unlike typeFlashMemory, the texts are not trimmed here, so each keeps any NUL
			// padding from its slot.
			this.apn = new String(Arrays.copyOfRange(byteArray, 0, 40));
			this.username = new String(Arrays.copyOfRange(byteArray, 40, 40 + 40));
			this.password = new String(Arrays.copyOfRange(byteArray, 40 + 40, 40 + 40 + 40));
			this.ipAddress = new String(Arrays.copyOfRange(byteArray, 40 + 40 + 40, 40 + 40 + 40 + 16));
			this.portNumber = new String(Arrays.copyOfRange(byteArray, 40 + 40 + 40 + 16, 40 + 40 + 40 + 16 + 8));

			int pos = 40 + 40 + 40 + 16 + 8;
			this.siteIdentifier = (byteArray[pos + 3] & 0xFF) << 24 | (byteArray[pos + 2] & 0xFF) << 16
					| (byteArray[pos + 1] & 0xFF) << 8 | (byteArray[pos] & 0xFF);
			this.transmitInterval = (short) (((byteArray[pos + 5] << 8) & 0xFFFF) | (byteArray[pos + 4] & 0xFF));
		}
		else
		{
			retVal = 1;
		}

		return(retVal);
	}
}
