/*
 * Packs and unpacks a 2048-byte data record whose first 26 bytes are a header and whose remaining
 * 2022 bytes are raw vehicle data. toByteArray writes the header fields into a fresh buffer and
 * appends vehicleData. setArray reads the header back into the fields and copies the body into the
 * existing vehicleData array. The header offsets match those typeMacHeader reads.
 */
package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.Functions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class typeMacData {

	public int beginTag;

	public int recordType;

	public long siteNumber;

	public long equipmentNumber;

	public int numberOfBytes;

	public String startTime;

	public String endTime;

	/**
	 * 2048 - 26 = 2022 bytes, the record size minus the header; toByteArray copies this array's
	 * whole length, so a longer replacement array would not fit after offset 26.
	 */
	public byte[] vehicleData = new byte[2048 - 26];

	private final int strSize = 2048;

	public byte[] toByteArray() {

		byte[] outbuffer = new byte[strSize];

		// Only the first four bytes of each eight-byte little-endian long are copied, so site and
		// equipment numbers above 0xFFFFFFFF lose their upper bits.
		byte[] temp1 = ByteBuffer.allocate(Long.SIZE / 8).order(ByteOrder.LITTLE_ENDIAN).putLong(siteNumber).array();

		byte[] temp2 = ByteBuffer.allocate(Long.SIZE / 8).order(ByteOrder.LITTLE_ENDIAN).putLong(equipmentNumber).array();

		byte[] temp3 = Functions.trimString(6, startTime).getBytes();

		byte[] temp4 = Functions.trimString(6, endTime).getBytes();

		// Layout, low byte first: beginTag 0-1, recordType 2-3, siteNumber 4-7, equipmentNumber
		// 8-11, numberOfBytes 12-13, startTime 14-19, endTime 20-25, vehicleData from 26.
		outbuffer[0] = (byte) (beginTag);
		outbuffer[1] = (byte) ((beginTag & 0xff00) >> 8);
		outbuffer[2] = (byte) (recordType);
		outbuffer[3] = (byte) ((recordType & 0xff00) >> 8);

		System.arraycopy(temp1, 0, outbuffer, 4, 4);

		System.arraycopy(temp2, 0, outbuffer, 4 + 4, 4);

		outbuffer[4 + 4 + 4] = (byte) (numberOfBytes);
		outbuffer[4 + 4 + 4 + 1] = (byte) ((numberOfBytes & 0xff00) >> 8);

		System.arraycopy(temp3, 0, outbuffer, 4 + 4 + 4 + 2, temp3.length);
		System.arraycopy(temp4, 0, outbuffer, 4 + 4 + 4 + 2 + 6, temp4.length);
		System.arraycopy(vehicleData, 0, outbuffer, 4 + 4 + 4 + 2 + 6 + 6, vehicleData.length);

		return outbuffer;
	}

	public int setArray(byte[] buff) {

		int status = 0;
		if (buff.length == strSize) {

			beginTag = ((buff[1] << 8) & 0x0000ffff | (buff[0]) & 0x000000ff);
			recordType = ((buff[3] << 8) & 0x0000ffff | (buff[2]) & 0x000000ff);

			// The long mask keeps the top byte unsigned, so 0xFF at byte 7 gives a positive number
			// of up to 4294967295 rather than a negative one.
			long temp_add = (buff[7] << 24) & 0xffffffffL;
			temp_add |= (buff[6] << 16) & 0x00ffffff;
			temp_add |= (buff[5] << 8) & 0x0000ffff;
			temp_add |= (buff[4]) & 0x000000ff;
			siteNumber = temp_add;

			temp_add = (buff[11] << 24) & 0xffffffffL;
			temp_add |= (buff[10] << 16) & 0x00ffffff;
			temp_add |= (buff[9] << 8) & 0x0000ffff;
			temp_add |= (buff[8]) & 0x000000ff;
			equipmentNumber = temp_add;

			// Masking both bytes makes the count unsigned, from 0 to 65535.
			numberOfBytes = ((buff[13] << 8) & 0x0000ffff | (buff[12]) & 0x000000ff);

			startTime = new String(Arrays.copyOfRange(buff, 4 + 4 + 4 + 2, 4 + 4 + 4 + 2 + 6));

			endTime = new String(Arrays.copyOfRange(buff, 4 + 4 + 4 + 2 + 6, 4 + 4 + 4 + 2 + 6 + 6));

			System.arraycopy(buff, 4 + 4 + 4 + 2 + 6 + 6, vehicleData, 0, vehicleData.length);

		} else {
			status = 1;
		}

		return status;
	}

	public static void main(String[] args) {

	}

}
