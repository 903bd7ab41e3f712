/*
 * Packs and unpacks a 72-byte modem options block. usage is at 0, and four schedules occupy 1-62:
 * 24 hourly and 7 daily bytes for out, then the same for in. Seven single-byte flags follow at
 * 63-69, and spare3 sits low byte first at 70-71. toByteArray builds a fresh buffer with these
 * offsets and setArray reads them back, returning 1 for any length other than 72.
 */
package com.ixrelin.hicommapp.types;

import java.util.Arrays;

public class typeLPModemOptions {

	public byte usage;
	public byte[] DOutHrSchedule = new byte[24];
	public byte[] DOutDaySchedule = new byte[7];
	public byte[] DInHrSchedule = new byte[24];
	public byte[] DInDaySchedule = new byte[7];
	public byte disconnectAfterUpload;
	public byte resetStorageMemory;
	public byte isGPRSIntSchedule;
	public byte dataConnectUsage;
	public byte dataConnectVolume;
	public byte gpsType;
	public byte commsType;
	public short spare3;

	private int strSize = 72;

	public static void main(String[] args) {

	}

	public int size() {
		return strSize;
	}

	public byte[] toByteArray() {

		byte[] buf = new byte[strSize];

		buf[0] = usage;

		// Fixed counts are copied, so each schedule array must hold at least as many bytes as its
		// slot.
		System.arraycopy(DOutHrSchedule, 0, buf, 1, 24);
		System.arraycopy(DOutDaySchedule, 0, buf, 1 + 24, 7);
		System.arraycopy(DInHrSchedule, 0, buf, 1 + 24 + 7, 24);
		System.arraycopy(DInDaySchedule, 0, buf, 1 + 24 + 7 + 24, 7);

		buf[1 + 24 + 7 + 24 + 7] = disconnectAfterUpload;
		buf[1 + 24 + 7 + 24 + 7 + 1] = resetStorageMemory;
		buf[1 + 24 + 7 + 24 + 7 + 2] = isGPRSIntSchedule;
		buf[1 + 24 + 7 + 24 + 7 + 3] = dataConnectUsage;
		buf[1 + 24 + 7 + 24 + 7 + 4] = dataConnectVolume;
		buf[1 + 24 + 7 + 24 + 7 + 5] = gpsType;
		buf[1 + 24 + 7 + 24 + 7 + 6] = commsType;
		buf[1 + 24 + 7 + 24 + 7 + 7] = (byte) (spare3);
		buf[1 + 24 + 7 + 24 + 7 + 7 + 1] = (byte) ((spare3 & 0xff00) >> 8);

		return buf;
	}

	public int setArray(byte[] buf) {

		int status = 0;
		if (buf.length == strSize) {

			usage = buf[0];

			// The schedule arrays are replaced with new copies, so array references taken before
			// the call no longer reflect this object.
			DOutHrSchedule = Arrays.copyOfRange(buf, 1, 1 + 24);
			DOutDaySchedule = Arrays.copyOfRange(buf, 1 + 24, 1 + 24 + 7);
			DInHrSchedule = Arrays.copyOfRange(buf, 1 + 24 + 7, 1 + 24 + 7 + 24);
			DInDaySchedule = Arrays.copyOfRange(buf, 1 + 24 + 7 + 24, 1 + 24 + 7 + 24 + 7);

			disconnectAfterUpload = buf[1 + 24 + 7 + 24 + 7];
			resetStorageMemory = buf[1 + 24 + 7 + 24 + 7 + 1];
			isGPRSIntSchedule = buf[1 + 24 + 7 + 24 + 7 + 2];
			dataConnectUsage = buf[1 + 24 + 7 + 24 + 7 + 3];
			dataConnectVolume = buf[1 + 24 + 7 + 24 + 7 + 4];
			gpsType = buf[1 + 24 + 7 + 24 + 7 + 5];
			commsType = buf[1 + 24 + 7 + 24 + 7 + 6];
			// Both bytes are masked, so bytes 0x10 0x80 at 70-71 give 0x8010, which the cast turns
			// into -32752.
			spare3 = (short) ((((buf[1 + 24 + 7 + 24 + 7 + 7 + 1]) & 0xff) << 8)
					| (buf[1 + 24 + 7 + 24 + 7 + 7]) & 0xff);

		} else {
			status = 1;
		}

		return status;
	}
}
