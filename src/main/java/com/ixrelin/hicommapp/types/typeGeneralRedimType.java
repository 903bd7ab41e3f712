package com.ixrelin.hicommapp.types;

/**
 * 4 bytes, low byte first: daysStorage 0-1, lanes 2-3. An Evolution unit sends 0x0F0F as
 * daysStorage and its system type in lanes.
 */
public class typeGeneralRedimType {

	public int daysStorage;
	public int lanes;

	private final int strSize = 2 + 2;

	public int size()
	{
		return(strSize);
	}

	public byte[] toByteArray()
	{
		byte buffer[] = new byte[strSize];

		// Only the low 16 bits of each field are sent.
		buffer[0] = (byte) (daysStorage & 0xFF);
		buffer[1] = (byte) ((daysStorage & 0xFF00) >> 8);
		buffer[2] = (byte) (lanes & 0xFF);
		buffer[3] = (byte) ((lanes & 0xFF00) >> 8);

		return(buffer);
	}

	public int setArray(byte[] byteArray)
	{
		int retVal = 0;

		if (byteArray.length == strSize)
		{
			// Both bytes are masked into an int, so the value runs from 0 to 65535. Bytes FF FF
			// read as 65535, not -1.
			this.daysStorage = ((byteArray[1] & 0xFF) << 8) | (byteArray[0] & 0xFF);
			this.lanes = ((byteArray[3] & 0xFF) << 8) | (byteArray[2] & 0xFF);
		}
		else
		{
			retVal = 1;
		}

		return(retVal);
	}
}
