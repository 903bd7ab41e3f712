package com.ixrelin.hicommapp.types;

/**
 * 12 bytes, low byte first: processor 0-1, size 2-5, checksum 6-9, pageSize 10-11. A CMU on
 * firmware 1.40 takes the first 10 bytes, without pageSize.
 */
public class typeFirmwareData {

	public short processor;
	public int size;
	public int checksum;
	public short pageSize;

	private final int strSize = 2 + 4 + 4 + 2;

	public int size()
	{
		return(strSize);
	}

	public byte[] toByteArray()
	{
		byte buffer[] = new byte[strSize];

		buffer[0] = (byte) processor;
		buffer[1] = (byte) ((processor & 65280) >> 8);

		buffer[2] = (byte) (size & 255);
		buffer[3] = (byte) ((size & 65280) >> 8);
		buffer[4] = (byte) ((size & 16711680) >> 16);
		buffer[5] = (byte) ((size & ~16777215) >> 24);

		buffer[6] = (byte) (checksum & 255);
		buffer[7] = (byte) ((checksum & 65280) >> 8);
		buffer[8] = (byte) ((checksum & 16711680) >> 16);
		buffer[9] = (byte) ((checksum & ~16777215) >> 24);

		buffer[10] = (byte) pageSize;
		buffer[11] = (byte) ((pageSize & 65280) >> 8);

		return(buffer);
	}

	public int setArray(byte[] byteArray)
	{
		int retVal = 0;

		if (byteArray.length == strSize)
		{
			this.processor = (short) (((byteArray[1] << 8) & 65535) | (byteArray[0] & 255));
			this.size = (byteArray[5] & 255) << 24 | (byteArray[4] & 255) << 16
					| (byteArray[3] & 255) << 8 | (byteArray[2] & 255);
			this.checksum = (byteArray[9] & 255) << 24 | (byteArray[8] & 255) << 16
					| (byteArray[7] & 255) << 8 | (byteArray[6] & 255);
			this.pageSize = (short) (((byteArray[11] << 8) & 65535) | (byteArray[10] & 255));
		}
		else
		{
			retVal = 1;
		}

		return(retVal);
	}
}
