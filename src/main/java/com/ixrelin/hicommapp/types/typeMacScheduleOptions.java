/*
 * Packs and unpacks a 56-byte schedule block: 24 MAC hourly bytes at 0-23, 7 daily bytes at 24-30,
 * 24 BT_HourlySchedule bytes at 31-54 and spare1 at 55. setArray replaces the arrays with fresh
 * copies and returns 1 for any length other than 56.
 */
package com.ixrelin.hicommapp.types;

import java.util.Arrays;

public class typeMacScheduleOptions {

	public byte[] MAC_HourlySchedule = new byte[24];

	public byte[] MAC_DailySchedule = new byte[7];

	public byte[] BT_HourlySchedule = new byte[24];

	public byte spare1;

	private int strSize = 56;

	public int size() {
		return strSize;
	}

	public byte[] toByteArray() {

		byte[] outbuffer = new byte[strSize];

		System.arraycopy(MAC_HourlySchedule, 0, outbuffer, 0, 24);
		System.arraycopy(MAC_DailySchedule, 0, outbuffer, 24, 7);
		System.arraycopy(BT_HourlySchedule, 0, outbuffer, 24 + 7, 24);

		outbuffer[55] = spare1;

		return outbuffer;
	}

	public int setArray(byte[] buff) {

		int status = 0;
		if (buff.length == strSize) {

			MAC_HourlySchedule = Arrays.copyOfRange(buff, 0, 24);
			MAC_DailySchedule = Arrays.copyOfRange(buff, 24, 24 + 7);
			BT_HourlySchedule = Arrays.copyOfRange(buff, 24 + 7, 24 + 7 + 24);
			spare1 = buff[55];

		} else {
			status = 1;
		}

		return status;
	}

}
