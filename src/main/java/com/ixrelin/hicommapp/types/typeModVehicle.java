/*
 * Holds one vehicle record as public fields that callers fill and read directly, with no encoding
 * or checks. The weight, space and chassis arrays are allocated with the object, while the String
 * and Date fields stay null until set.
 */
package com.ixrelin.hicommapp.types;

import java.util.Date;

/**
 * In-memory vehicle record; 25 axle weights and 24 spaces, one gap between each adjacent axle
 * pair.
 */
public class typeModVehicle {

	
	public long serialNumber;
	
	public short airTemperature;
	public byte speed;
	public long gross;
	public byte straddleLane;
	
	public byte lane;
	public int speedHiRes;
	public short gap;
	public short headway;
	public short axles;
	
	public short[] axleWeight = new short[25];
	/**
	 * 24 entries for the 25 weights above.
	 */
	public short[] axleSpace = new short[25-1];
	
	public short straddle;
	public short overloaded;
	public short length;
	/**
	 * Three entries each, created here so callers can index them without allocating.
	 */
	public short maxChassis[] = new short[3];
	public short minChassis[] = new short[3];
	public short classIndex;
	public short chassisCode;
	
	public short temperature;
	public short vibration;
	public short windSpeed;
	public String wetDry;
	public String windDirection;
	public String className;
	public short direction;
	
	public short loopTime;
	public short noiseLevel;
	public short legalStatus;
	public long startMilliSec;
	
	public long startOffset;
	public long gapTime;
	public long headwayTime;
	public long lengthTime;
	public short detectMilliSec;
	
	
	public short  validity;
	
	public Date detectTime;
	
	public Date startTime;
	
	public typeModVehicle() 
	{
		
	}
	
}
