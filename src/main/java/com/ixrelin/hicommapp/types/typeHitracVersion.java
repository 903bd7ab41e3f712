/*
 * Splits a 60-byte block into two 30-byte strings, primary from bytes 0-29 and secondary from
 * 30-59; setArray returns 1 and leaves both unchanged for any other length.
 */
package com.ixrelin.hicommapp.types;

import java.util.Arrays;

public class typeHitracVersion {

	public String primary;

	public String secondary;

	private final int strSize = 60;

	public int size() {
		return strSize;
	}

	public int setArray(byte[] buff) {

		int status = 0;

		if (buff.length == strSize) {

			primary = new String(Arrays.copyOfRange(buff, 0, 30));

			secondary = new String(Arrays.copyOfRange(buff, 30, 30 + 30));

		} else {
			status = 1;
		}

		return status;
	}

}
