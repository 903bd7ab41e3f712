/*
 * Decodes the 26-byte header that opens a data record into signed short and int fields, using the
 * same offsets as the first 26 bytes of typeMacData.
 */
package com.ixrelin.hicommapp.types;

import java.util.Arrays;

public class typeMacHeader {

	public short beginTag; // 2 Bytes

	public short recordType; // 2 Bytes

	public int siteNumber; // 4 bytes

	public int equipmentNumber; // 4 bytes

	public short numberOfBytes; // 2 bytes

	public String startTime; // 6 Bytes

	public String endTime; // 6 Bytes

	/**
	 * The length is never checked and 0 is always returned; buff must hold at least 26 bytes, or
	 * indexing throws.
	 */
	public int setArray(byte[] buff) { // Total 26 bytes

		beginTag = (short) ((buff[1] << 8 | buff[0] & 0xff));
		recordType = (short) ((buff[3] << 8 | buff[2] & 0xff));

		long temp_add = (buff[7] << 24) & 0xffffffff;
		temp_add |= (buff[6] << 16) & 0x00ffffff;
		temp_add |= (buff[5] << 8) & 0x0000ffff;
		temp_add |= (buff[4]) & 0x000000ff;
		// The cast keeps all 32 bits, so a top byte of 0x80 or more gives a negative siteNumber.
		siteNumber = (int) temp_add;

		temp_add = (buff[11] << 24) & 0xffffffff;
		temp_add |= (buff[10] << 16) & 0x00ffffff;
		temp_add |= (buff[9] << 8) & 0x0000ffff;
		temp_add |= (buff[8]) & 0x000000ff;
		equipmentNumber = (int) temp_add;

		numberOfBytes = (short) (buff[13] << 8 | buff[12] & 0xff);

		startTime = new String(Arrays.copyOfRange(buff, 14, 20));

		endTime = new String(Arrays.copyOfRange(buff, 20, 26));

		return 0;

	}

}
