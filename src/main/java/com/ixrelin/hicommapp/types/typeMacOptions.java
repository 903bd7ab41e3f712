/*
 * Packs and unpacks a 32-byte MAC options block. Three 16-bit values sit low byte first at 0-5,
 * antennaPower at 6 and clockCalibration at 7, then four 6-byte blocked addresses at 8-31.
 * toByteArray fills a fresh buffer and setArray reads the same offsets back, returning 1 on a
 * length mismatch.
 */
package com.ixrelin.hicommapp.types;

public class typeMacOptions {

	public short repeatBufferSize;
	public short enableRepeatBuffer;
	public short macEnabled;
	public byte antennaPower;
	public byte clockCalibration;
	public byte[] blockMacAddress1 = new byte[6];
	public byte[] blockMacAddress2 = new byte[6];
	public byte[] blockMacAddress3 = new byte[6];
	public byte[] blockMacAddress4 = new byte[6];
	/**
	 * strSize is public and not final, so changing it alters both the buffer toByteArray allocates
	 * and the exact length setArray accepts.
	 */
	public int strSize = 32;

	public byte[] toByteArray() {
		byte[] buf = new byte[strSize];

		buf[0] = (byte) (repeatBufferSize);
		buf[1] = (byte) ((repeatBufferSize & 0xff00) >> 8);
		buf[2] = (byte) (enableRepeatBuffer);
		buf[3] = (byte) ((enableRepeatBuffer & 0xff00) >> 8);
		buf[4] = (byte) (macEnabled);
		buf[5] = (byte) ((macEnabled & 0xff00) >> 8);
		buf[6] = antennaPower;
		buf[7] = clockCalibration;
		// Each address copies its array's full length, so every address array must stay six bytes
		// to keep the later slots at their offsets.
		System.arraycopy(blockMacAddress1, 0, buf, 8, blockMacAddress1.length);
		System.arraycopy(blockMacAddress2, 0, buf, 8 + 6, blockMacAddress2.length);
		System.arraycopy(blockMacAddress3, 0, buf, 8 + 6 + 6, blockMacAddress3.length);
		System.arraycopy(blockMacAddress4, 0, buf, 8 + 6 + 6 + 6, blockMacAddress4.length);

		return buf;
	}

	public int setArray(byte[] buff) {

		int status = 0;
		if (buff.length == strSize) {

			// The low byte is masked so a value of 0x80 or more does not fill the high byte.
			repeatBufferSize = (short) (buff[1] << 8 | (buff[0] & 0xff));
			enableRepeatBuffer = (short) (buff[3] << 8 | (buff[2] & 0xff));
			macEnabled = (short) (buff[5] << 8 | (buff[4] & 0xff));

			antennaPower = buff[6];
			clockCalibration = buff[7];
			// The bytes are copied into the existing arrays, so array references already held by
			// callers see the new addresses.
			System.arraycopy(buff, 8, blockMacAddress1, 0, 6);
			System.arraycopy(buff, 8 + 6, blockMacAddress2, 0, 6);
			System.arraycopy(buff, 8 + 6 + 6, blockMacAddress3, 0, 6);
			System.arraycopy(buff, 8 + 6 + 6 + 6, blockMacAddress4, 0, 6);

		} else {
			status = 1;
		}

		return status;
	}

	public int size() {
		return strSize;
	}
}
