/*
 * Converts a fixed 184-byte configuration block to and from public fields, with every multi-byte
 * number stored low byte first. toByteArray packs the fields into a fresh buffer, and setArray
 * unpacks them using the same offsets. setArray returns 0 on success, or 1 with no field changed
 * when the length is not 184. The serial number sits at 0-3 and a 30-byte firmware string at 4-33.
 * Six arrays of eight 16-bit values start at 34, 50, 66, 82, 98 and 114, followed by
 * temperatureFactor at 130-131, the serial timeout at 132-133 and a 50-byte modem string at
 * 134-183.
 */
package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.Functions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class typeHitracConfig {

	public int serialNumber;

	public String firmwareVersion;

	public short[] laneDirection = new short[8];

	public short[] MIF = new short[8];

	public short[] sensorSpacing = new short[8];

	public short[] loopLength = new short[8];

	public short[] loopFactor = new short[8];

	public short[] calTemperature = new short[8];

	public short temperatureFactor;

	public short hitracSerialTimeout;

	public String hitracModemString;

	private final int strSize = 184;

	public byte[] toByteArray() {

		byte[] outbuffer = new byte[strSize];

		// Bytes 0-3 hold the serial number low byte first, as setArray reads it.
		byte[] temp1 = ByteBuffer.allocate(Integer.SIZE / 8).order(ByteOrder.LITTLE_ENDIAN).putInt(serialNumber).array();

		System.arraycopy(temp1, 0, outbuffer, 0, 4);

		// Only the bytes the trimmed string yields are copied, so any unused tail of the slot
		// stays zero from the fresh buffer.
		byte[] temp2 = Functions.trimString(30, firmwareVersion).getBytes();

		System.arraycopy(temp2, 0, outbuffer, 4, temp2.length);

		// Entry i of each array goes to its base offset plus 2i, low byte first; laneDirection[1]
		// = 0x1234 puts 0x34 at 36 and 0x12 at 37.
		for (int i = 0; i < 8; i++) {
			outbuffer[2 * i + 34] = (byte) (laneDirection[i]);
			outbuffer[2 * i + 35] = (byte) ((laneDirection[i] & 0xff00) >> 8);
			outbuffer[2 * i + 50] = (byte) (MIF[i]);
			outbuffer[2 * i + 51] = (byte) ((MIF[i] & 0xff00) >> 8);
			outbuffer[2 * i + 66] = (byte) (sensorSpacing[i]);
			outbuffer[2 * i + 67] = (byte) ((sensorSpacing[i] & 0xff00) >> 8);
			outbuffer[2 * i + 82] = (byte) (loopLength[i]);
			outbuffer[2 * i + 83] = (byte) ((loopLength[i] & 0xff00) >> 8);
			outbuffer[2 * i + 98] = (byte) (loopFactor[i]);
			outbuffer[2 * i + 99] = (byte) ((loopFactor[i] & 0xff00) >> 8);
			outbuffer[2 * i + 114] = (byte) (calTemperature[i]);
			outbuffer[2 * i + 115] = (byte) ((calTemperature[i] & 0xff00) >> 8);
		}

		// 2 * 65 is offset 130, just past the last calTemperature entry at 128-129.
		outbuffer[2 * 65] = (byte) (temperatureFactor);
		outbuffer[2 * 65 + 1] = (byte) ((temperatureFactor & 0xff00) >> 8);

		outbuffer[2 * 66] = (byte) (hitracSerialTimeout);
		outbuffer[2 * 66 + 1] = (byte) ((hitracSerialTimeout & 0xff00) >> 8);

		byte[] temp3 = Functions.trimString(50, hitracModemString).getBytes();
		System.arraycopy(temp3, 0, outbuffer, 134, temp3.length);

		return outbuffer;
	}

	public int setArray(byte[] buff) {

		int status = 0;
		if (buff.length == strSize) {

			int temp_add = (buff[3] << 24) & 0xffffffff;
			temp_add |= (buff[2] << 16) & 0x00ffffff;
			temp_add |= (buff[1] << 8) & 0x0000ffff;
			temp_add |= (buff[0]) & 0x000000ff;
			serialNumber = temp_add;

			// All 30 bytes become the string, trailing zero bytes included, decoded with the
			// platform default charset.
			firmwareVersion = new String(Arrays.copyOfRange(buff, 4, 4 + 30));

			for (int i = 0; i < 8; i++) {
				// Masking both bytes before the cast rebuilds the signed short, so bytes 0xFE 0xFF
				// read back as -2.
				laneDirection[i] = (short) ((buff[2 * i + 35] << 8) & 0x0000ffff | (buff[2 * i + 34]) & 0x000000ff);
			}

			for (int i = 0; i < 8; i++) {
				MIF[i] = (short) ((buff[2 * i + 51] << 8) & 0x0000ffff | (buff[2 * i + 50]) & 0x000000ff);
			}

			for (int i = 0; i < 8; i++) {
				sensorSpacing[i] = (short) ((buff[2 * i + 67] << 8) & 0x0000ffff | (buff[2 * i + 66]) & 0x000000ff);
			}

			for (int i = 0; i < 8; i++) {
				loopLength[i] = (short) ((buff[2 * i + 83] << 8) & 0x0000ffff | (buff[2 * i + 82]) & 0x000000ff);
			}

			for (int i = 0; i < 8; i++) {
				loopFactor[i] = (short) ((buff[2 * i + 99] << 8) & 0x0000ffff | (buff[2 * i + 98]) & 0x000000ff);
			}

			for (int i = 0; i < 8; i++) {
				calTemperature[i] = (short) ((buff[2 * i + 115] << 8) & 0x0000ffff | (buff[2 * i + 114]) & 0x000000ff);
			}

			temperatureFactor = (short) ((buff[2 * 65 + 1] << 8) & 0x0000ffff | (buff[2 * 65]) & 0x000000ff);

			hitracSerialTimeout = (short) ((buff[2 * 66 + 1] << 8) & 0x0000ffff | (buff[2 * 66]) & 0x000000ff);

			hitracModemString = new String(Arrays.copyOfRange(buff, 134, 134 + 50));

		} else {
			status = 1;
		}

		return status;
	}

	public int size() {
		return strSize;
	}
}
