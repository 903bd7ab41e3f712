/*
 * Packs and unpacks a 68-byte calibration block. It holds three 6-byte addresses at 0-17, three
 * 16-byte strings at 18, 34 and 50, and spareInt low byte first at 66-67. setArray accepts exactly
 * 68 bytes and returns 1 otherwise.
 */
package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.Functions;

import java.util.Arrays;

public class typeMacFieldCal {

	public byte[] calMacAddress1 = new byte[6];

	public String calMacString1;

	public byte[] calMacAddress2 = new byte[6];

	public String calMacString2;

	public byte[] calMacAddress3 = new byte[6];

	public String calMacString3;

	public int spareInt;

	private int strSize = 68;

	public int size() {
		return strSize;
	}

	public byte[] toByteArray() {

		byte[] outbuffer = new byte[strSize];

		// Any exception during packing, such as an address array shorter than six bytes, makes
		// toByteArray return null rather than a partial buffer, so callers must check for null.
		try {

			System.arraycopy(calMacAddress1, 0, outbuffer, 0, 6);
			System.arraycopy(calMacAddress2, 0, outbuffer, 6, 6);
			System.arraycopy(calMacAddress3, 0, outbuffer, 12, 6);

			byte[] temp1 = Functions.trimString(16, calMacString1).getBytes();
			byte[] temp2 = Functions.trimString(16, calMacString2).getBytes();
			byte[] temp3 = Functions.trimString(16, calMacString3).getBytes();

			System.arraycopy(temp1, 0, outbuffer, 18, temp1.length);
			System.arraycopy(temp2, 0, outbuffer, 34, temp2.length);
			System.arraycopy(temp3, 0, outbuffer, 50, temp3.length);

			// Only the low 16 bits of spareInt are stored.
			outbuffer[66] = (byte) (spareInt);
			outbuffer[67] = (byte) ((spareInt & 0xff00) >> 8);

		} catch (Exception e) {
			outbuffer = null;
		}

		return outbuffer;
	}

	public int setArray(byte[] buff) {

		int status = 0;

		if (buff.length == strSize) {

			calMacAddress1 = Arrays.copyOfRange(buff, 0, 6);
			calMacAddress2 = Arrays.copyOfRange(buff, 6, 12);
			calMacAddress3 = Arrays.copyOfRange(buff, 12, 18);

			calMacString1 = new String(Arrays.copyOfRange(buff, 18, 18 + 16));
			calMacString2 = new String(Arrays.copyOfRange(buff, 34, 34 + 16));
			calMacString3 = new String(Arrays.copyOfRange(buff, 50, 50 + 16));

			// The high byte is not masked and keeps its sign, so bytes 0x34 0x82 give -32204.
			spareInt = (buff[67] << 8) | (buff[66] & 0xff);

		} else {
			status = 1;
		}

		return status;
	}
}
