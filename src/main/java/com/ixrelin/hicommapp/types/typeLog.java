/*
 * Decodes a 16-byte log entry, with numbers stored low byte first: count at 0-1, level at 2-3, a
 * raw 6-byte timestamp at 4-9, message at 10-11 and a 32-bit parameter at 12-15. setArray changes
 * nothing and returns 1 unless the buffer is exactly 16 bytes.
 */
package com.ixrelin.hicommapp.types;

import java.util.Arrays;

public class typeLog {

	public int count;

	public int level;

	public byte[] timestamp = new byte[6];

	public int message;

	public long parameter;

	private int strSize = 16;

	public int size() {
		return strSize;
	}

	public int setArray(byte[] buff) {

		int status = 0;
		if (buff.length == strSize) {

			count = ((buff[1] << 8) & 0x0000ffff | (buff[0]) & 0x000000ff);
			level = ((buff[3] << 8) | (buff[2]));
			timestamp = Arrays.copyOfRange(buff, 4, 10);
			message = ((buff[11] << 8) & 0x0000ffff | (buff[10]) & 0x000000ff);

			long temp_add = (buff[15] << 24) & 0xffffffff;
			temp_add |= (buff[14] << 16) & 0x00ffffff;
			temp_add |= (buff[13] << 8) & 0x0000ffff;
			temp_add |= (buff[12]) & 0x000000ff;
			parameter = temp_add;

		} else {
			status = 1;
		}

		return status;
	}
}
