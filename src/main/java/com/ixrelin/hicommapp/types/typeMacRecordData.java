/*
 * Copies bytes 0-13 into existing fields: time 0-1, address 2-7, class of device 8-10, then info,
 * rssi and spare at 11-13. The length is unchecked and 0 is always returned.
 */
package com.ixrelin.hicommapp.types;

public class typeMacRecordData {

	public byte[] time = new byte[2];
	public byte[] macAddress = new byte[6]; // 6 Byte MAC Address
	public byte[] cod = new byte[3]; // Class Of Device
	public byte info;
	public byte rssi;
	public byte spare;

	public int setArray(byte[] buff) {

		for (int i = 0; i < 2; i++) {
			time[i] = buff[i];
		}

		for (int i = 0; i < 6; i++) {
			macAddress[i] = buff[i + 2];
		}

		for (int i = 0; i < 3; i++) {
			cod[i] = buff[i + 8];
		}

		info = buff[8 + 3];

		rssi = buff[8 + 3 + 1];

		spare = buff[8 + 3 + 1 + 1];

		return 0;

	}

}
