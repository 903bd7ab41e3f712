package com.ixrelin.hicommapp.types;

import java.util.Arrays;

/**
 * The vehicle record of typeVehicleRecord with 24 axle weights and 24 axle spaces, low byte
 * first: 234 bytes. The unit sends the first 226, without ANPRTime, and setArray takes exactly
 * those; ANPRTime is filled only by copying from typeVehicleRecord.
 */
public class typeHitrac100xVehicleRecord {
	public short numberOfAxles;
	public short classIndex;
	public int serialNumber;
	public String className = ""; // 8 chars
	public short lane;
	public short speed;
	public short[] axleWeight = new short[24];
	public short[] axleSpace = new short[24];
	public String timeDate = ""; // 8 chars
	public short length;
	public short overhang;
	public short gap;
	public short straddle;
	public short overWeight;
	public short overHeight;
	public int[] vehicleCount = new int[8];
	public short headway;
	public short direction;
	public short legalStatus;
	public short validity;
	public short timeOffset;
	public int grossWeight;

	public short chassisHeightCode;
	public short classPicture;

	public short registrationCode;
	public String registrationNumber = ""; // 12 chars
	public short temperature;
	public short loopFailure;

	public short loopOnTime;

	public short[] strainCount = new short[10];
	public String ANPRTime = ""; // 8 chars

	/**
	 * size() reports 234, including ANPRTime, although setArray accepts only 226 bytes.
	 */
	private final int strSize = 234;

	public int size()
	{
		return strSize;
	}

	/**
	 * Layout: numberOfAxles 0, classIndex 2, serialNumber 4-7, className 8-15, lane 16, speed 18,
	 * axleWeight 20-67, axleSpace 68-115, length 116 to validity 136 in typeVehicleRecord's order,
	 * grossWeight 138-141, timeDate 142-149, vehicleCount 150-181, headway 182, direction 184,
	 * chassisHeightCode 186, classPicture 188, registrationCode 190, registrationNumber 192-203,
	 * loopOnTime 204, strainCount 206-225, and ANPRTime 226-233.
	 */
	public int setArray(byte[] byteArr) {
		int r = 1;

		// Only a 226-byte array is read. A full 234-byte array returns 1 and changes nothing.
		if (byteArr.length == strSize - 8) {

			numberOfAxles = (short)(((byteArr[1]<<8) & 0xFFFF) | (byteArr[0] & 0xFF));
			classIndex = (short)(((byteArr[3]<<8) & 0xFFFF) | (byteArr[2] & 0xFF));
			// The & 0xFFFFFFFF mask has no effect. Byte 7 fills the top bits, so values of
			// 0x80000000 and above come out negative.
			serialNumber = ((byteArr[7]<<24) & 0xFFFFFFFF) | ((byteArr[6]<<16) & 0xFFFFFF) | ((byteArr[5]<<8) & 0xFFFF) | (byteArr[4] & 0xFF);
			// className is kept with its padding; getRecord trims it only for display.
			className = new String(Arrays.copyOfRange(byteArr, 8, 16));

			lane = (short)(((byteArr[17]<<8) & 0xFFFF) | (byteArr[16] & 0xFF));
			speed = (short)(((byteArr[19]<<8) & 0xFFFF) | (byteArr[18] & 0xFF));

			for (int i=0; i<24; i++)
				axleWeight[i] = (short)(((byteArr[(i)*2+21]<<8) & 0xFFFF) | (byteArr[(i)*2+20] & 0xFF));
			for (int i=0; i<24; i++)
				axleSpace[i] = (short)(((byteArr[(i)*2+69]<<8) & 0xFFFF) | (byteArr[(i)*2+68] & 0xFF));

			// In the buffer, legalStatus, loopFailure, timeOffset and temperature come between
			// overHeight and validity, which is not the field declaration order.
			length = (short)(((byteArr[117]<<8) & 0xFFFF) | (byteArr[116] & 0xFF));
			overhang = (short)(((byteArr[119]<<8) & 0xFFFF) | (byteArr[118] & 0xFF));
			gap = (short)(((byteArr[121]<<8) & 0xFFFF) | (byteArr[120] & 0xFF));
			straddle = (short)(((byteArr[123]<<8) & 0xFFFF) | (byteArr[122] & 0xFF));
			overWeight = (short)(((byteArr[125]<<8) & 0xFFFF) | (byteArr[124] & 0xFF));
			overHeight = (short)(((byteArr[127]<<8) & 0xFFFF) | (byteArr[126] & 0xFF));
			legalStatus = (short)(((byteArr[129]<<8) & 0xFFFF) | (byteArr[128] & 0xFF));
			loopFailure = (short)(((byteArr[131]<<8) & 0xFFFF) | (byteArr[130] & 0xFF));
			timeOffset = (short)(((byteArr[133]<<8) & 0xFFFF) | (byteArr[132] & 0xFF));
			temperature = (short)(((byteArr[135]<<8) & 0xFFFF) | (byteArr[134] & 0xFF));
			validity = (short)(((byteArr[137]<<8) & 0xFFFF) | (byteArr[136] & 0xFF));
			grossWeight = ((byteArr[141]<<24) & 0xFFFFFFFF) | ((byteArr[140]<<16) & 0xFFFFFF) | ((byteArr[139]<<8) & 0xFFFF) | (byteArr[138] & 0xFF);

			timeDate = new String(Arrays.copyOfRange(byteArr, 142, 150));

			// Count i is read at 150+4i, low byte first, so the last count is at 178-181.
			for (int i=0; i<8; i++)
				vehicleCount[i] = ((byteArr[(i)*4+153]<<24) & 0xFFFFFFFF) | ((byteArr[(i)*4+152]<<16) & 0xFFFFFF) | ((byteArr[(i)*4+151]<<8) & 0xFFFF) | (byteArr[(i)*4+150] & 0xFF);

			headway = (short)(((byteArr[183]<<8) & 0xFFFF) | (byteArr[182] & 0xFF));
			direction = (short)(((byteArr[185]<<8) & 0xFFFF) | (byteArr[184] & 0xFF));

			chassisHeightCode = (short)(((byteArr[187]<<8) & 0xFFFF) | (byteArr[186] & 0xFF));
			classPicture = (short)(((byteArr[189]<<8) & 0xFFFF) | (byteArr[188] & 0xFF));
			registrationCode = (short)(((byteArr[191]<<8) & 0xFFFF) | (byteArr[190] & 0xFF));
			registrationNumber = new String(Arrays.copyOfRange(byteArr, 192, 204));
			loopOnTime = (short)(((byteArr[205]<<8) & 0xFFFF) | (byteArr[204] & 0xFF));

			for (int i=0; i<10; i++)
				strainCount[i] = (short)(((byteArr[(i)*2+207]<<8) & 0xFFFF) | (byteArr[(i)*2+206] & 0xFF));

			// The return value becomes 0 only after every field has been read.
			r = 0;
		}

		return r;
	}

	/**
	 * Builds display text: time and date, then the lane (shown from 1) with its direction text
	 * from typeDirectionInfo (none for lanes beyond the eight it holds) and the speed, then class,
	 * axles and length.
	 */
	public String getRecord(typeDirectionInfo directionInfo) {

		String strDirection = "";
		String[] laneText = { directionInfo.lane1Text, directionInfo.lane2Text, directionInfo.lane3Text,
				directionInfo.lane4Text, directionInfo.lane5Text, directionInfo.lane6Text,
				directionInfo.lane7Text, directionInfo.lane8Text };
		// Lane is stored from 0. Negative lanes and lanes of 8 or more get empty direction text.
		if (lane >= 0 && lane < 8) {
			strDirection = laneText[lane].trim();
		}

		// Lane 0 is shown as "Lane 1".
		return timeDate.trim() + "\n" + "Lane " + (lane + 1) + ",  " + strDirection + ",  Speed " + speed + "\n"
				+ className.trim() + ",  " + numberOfAxles + " axles,  Length " + length;
	}
}
