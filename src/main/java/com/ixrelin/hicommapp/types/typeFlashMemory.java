package com.ixrelin.hicommapp.types;

import java.util.Arrays;

/**
 * Layout: primSerialNumber 20, sec1SerialNumber 20, systemType 30, generalComments 80, customer
 * 40 and dateShipped 12 bytes of text: 202 bytes. Each text is trimmed of its padding (NUL or
 * space), so an empty slot gives "".
 */
public class typeFlashMemory {

	public String primSerialNumber = "";
	public String sec1SerialNumber = "";
	public String systemType = "";
	public String generalComments = "";
	public String customer = "";
	public String dateShipped = "";

	private final int strSize =
			20 +
			20 +
			30 +
			80 +
			40 +
			12;

	public int size()
	{
		return(strSize);
	}

	public int setArray(byte[] byteArray)
	{
		int retVal = 0;

		// Any other length returns 1 and keeps the previous values, which start as "".
		if (byteArray.length == strSize)
		{
			// new String uses the platform's default charset. trim drops NUL and every other
			// character up to space from both ends.
			this.primSerialNumber = new String(Arrays.copyOfRange(byteArray, 0, 20)).trim();
			this.sec1SerialNumber = new String(Arrays.copyOfRange(byteArray, 20, 20 + 20)).trim();
			this.systemType = new String(Arrays.copyOfRange(byteArray, 20 + 20, 20 + 20 + 30)).trim();
			this.generalComments = new String(Arrays.copyOfRange(byteArray, 20 + 20 + 30, 20 + 20 + 30 + 80)).trim();
			this.customer = new String(Arrays.copyOfRange(byteArray, 20 + 20 + 30 + 80, 20 + 20 + 30 + 80 + 40)).trim();
			this.dateShipped = new String(Arrays.copyOfRange(byteArray, 20 + 20 + 30 + 80 + 40, strSize)).trim();
		}
		else
		{
			retVal = 1;
		}

		return(retVal);
	}
}
