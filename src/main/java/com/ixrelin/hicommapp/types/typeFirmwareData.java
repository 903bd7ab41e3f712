/*
 * Converts a firmware descriptor to and from its 12-byte wire form; toByteArray and setArray use
 * the same little-endian offsets, so each reverses the other.
 */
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

		// Each field is split low byte first: a size of 0x00012345 gives bytes 45 23 01 00 at
		// offsets 2-5.
		buffer[0] = (byte) processor;
		buffer[1] = (byte) ((processor & 0xFF00) >> 8);

		buffer[2] = (byte) (size & 0xFF);
		buffer[3] = (byte) ((size & 0xFF00) >> 8);
		buffer[4] = (byte) ((size & 0xFF0000) >> 16);
		buffer[5] = (byte) ((size & 0xFF000000) >> 24);

		buffer[6] = (byte) (checksum & 0xFF);
		buffer[7] = (byte) ((checksum & 0xFF00) >> 8);
		buffer[8] = (byte) ((checksum & 0xFF0000) >> 16);
		buffer[9] = (byte) ((checksum & 0xFF000000) >> 24);

		buffer[10] = (byte) pageSize;
		buffer[11] = (byte) ((pageSize & 0xFF00) >> 8);

		return(buffer);
	}

	public int setArray(byte[] byteArray)
	{
		int retVal = 0;

		// Any length other than exactly 12 bytes, a 10-byte form included, returns 1 and leaves
		// the fields unchanged.
		if (byteArray.length == strSize)
		{
			// The shorts are rebuilt as signed values, so bytes 00 80 read back as -32768.
			this.processor = (short) (((byteArray[1] << 8) & 0xFFFF) | (byteArray[0] & 0xFF));
			this.size = (byteArray[5] & 0xFF) << 24 | (byteArray[4] & 0xFF) << 16
					| (byteArray[3] & 0xFF) << 8 | (byteArray[2] & 0xFF);
			this.checksum = (byteArray[9] & 0xFF) << 24 | (byteArray[8] & 0xFF) << 16
					| (byteArray[7] & 0xFF) << 8 | (byteArray[6] & 0xFF);
			this.pageSize = (short) (((byteArray[11] << 8) & 0xFFFF) | (byteArray[10] & 0xFF));
		}
		else
		{
			retVal = 1;
		}

		return(retVal);
	}
}
