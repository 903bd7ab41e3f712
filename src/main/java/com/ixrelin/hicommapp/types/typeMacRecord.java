/*
 * Decodes a 48-byte MAC sighting record and formats it as a three-line display string; setArray
 * must succeed before getRecord reads the fields. Offsets: serial 0-3, time and date 4-9, address
 * 10-15, an 18-byte class string 16-33, spare at 35, a 7-byte direction string 36-42, RSSI 44,
 * status 45, antenna low byte first at 46-47.
 */
package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.MacConnected;

import java.util.Arrays;

public class typeMacRecord {

	public long serialNumber;

	public byte[] timeDate = new byte[6];

	public byte[] macAddress = new byte[6];

	public String macString = "";

	public byte spare;

	public String direction = "";

	public byte RSSI;

	public byte status;

	public int antenna;

	private int strSize = 48;

	public int size() {
		return strSize;
	}

	public int setArray(byte[] buff) {

		// This local status shadows the field, so the status byte is stored through this.status
		// below.
		int status = 0;
		if (buff.length == strSize) {

			long temp_add = (buff[3] << 24) & 0xffffffffL;
			temp_add |= (buff[2] << 16) & 0x00ffffff;
			temp_add |= (buff[1] << 8) & 0x0000ffff;
			temp_add |= (buff[0]) & 0x000000ff;
			serialNumber = temp_add;

			for (int i = 0; i < 6; i++) {
				timeDate[i] = buff[i + 4];
				macAddress[i] = buff[i + 10];
			}

			String tempMac = new String(Arrays.copyOfRange(buff, 16, 34));
			// The text before the first zero byte is kept, so "abc" followed by zeros gives "abc";
			// an all-zero slot splits to nothing, and the raw 18 characters are kept instead.
			String[] tempMac2 = tempMac.split("\0");
			if (tempMac2.length == 0) {
				this.macString = tempMac;
			} else {
				this.macString = tempMac2[0];
			}

			spare = buff[34 + 1];

			String tmp = new String(Arrays.copyOfRange(buff, 36, 36 + 7));
			String[] tmp2 = tmp.split("\0");
			if (tmp2.length == 0) {
				this.direction = tmp;
			} else {
				this.direction = tmp2[0];
			}

			RSSI = buff[36 + 7 + 1];

			this.status = buff[36 + 7 + 1 + 1];

			antenna = ((buff[36 + 7 + 1 + 2 + 1] << 8) & 0x0000ffff | (buff[36 + 7 + 1 + 2]) & 0x000000ff);

		} else {
			status = 1;
		}

		return status;
	}

	public String getRecord() {

		String strSerial = "#" + this.serialNumber;

		int day = timeDate[0];
		int month = timeDate[1];

		int year = timeDate[2];
		// Two-digit years below 90 get 2000 added, and the rest get 1900.
		if (year < 90) {
			year = 2000 + year;
		} else {
			year = 1900 + year;
		}
		String strDate = day + "/" + month + "/" + year;

		int hour = timeDate[3];
		int minute = timeDate[4];
		int second = timeDate[5];
		String strTime = "";

		if (hour < 10) {
			strTime += "0";
		}
		strTime += Integer.toString(hour);

		if (minute < 10) {
			strTime += ":0" + minute;
		} else {
			strTime += ":" + minute;
		}

		if (second < 10) {
			strTime += ":0" + second;
		} else {
			strTime += ":" + second;
		}

		String strClass = macString;

		String strDirection = direction;

		// RSSI is a signed byte, so a stored 80 prints as -48.
		String strRSSI = Integer.toString((RSSI - 128));

		String strMacAddress = "";

		for (int i = 0; i < 6; i++) {

			// A negative byte gives eight hex digits, so only the last two are kept: -99 gives
			// "ffffff9d" and prints as "9D".
			String temp = Integer.toHexString(this.macAddress[i]);
			if (this.macAddress[i] == 0) {
				strMacAddress += "00 ";
			} else if (temp == "0") {
				strMacAddress += "00 ";
			} else if (temp.length() == 1) {
				strMacAddress += "0" + temp + " ";
			} else {
				strMacAddress += temp.substring(temp.length() - 2) + " ";
			}
		}

		strMacAddress = strMacAddress.toUpperCase();

		// Two fixed addresses have their class label replaced with test names.
		if (strMacAddress.contains("00 07 80 9D 81 27")) {
			strClass = "Close Test";
		} else if (strMacAddress.contains("00 07 80 9D 81 26")) {
			strClass = "Far Test";
		}

		// Later checks overwrite earlier ones, so when several bits are set, EXIT wins over IN
		// ZONE and IN ZONE wins over ENTRY.
		if (MacConnected.hasStatusByte) {

			if ((status & 0x01) == 0x01) {
				strDirection = "ENTRY";
			}
			if ((status & 0x02) == 0x02) {
				strDirection = "IN ZONE";
			}
			if ((status & 0x04) == 0x04) {
				strDirection = "EXIT";
			}
		}

		String strLane = "";
		int lane = this.antenna;
		if (lane > 0) {
			strLane = "Antenna " + lane + ",  ";
		}

		return strTime + " " + strDate + "\n" + strLane + strDirection + ",  " + strRSSI + "\n" + strClass + ",  "
				+ strMacAddress;

	}
}
