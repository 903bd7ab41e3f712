/*
 * Holds program-wide settings records in static fields, including eight road configurations.
 * initialise replaces every record with a new instance and swaps in a new, all-null road
 * configuration array. initialiseRoadConfig or setRoadConfigArray must then run before any road
 * entry's fields are used.
 */
package com.ixrelin.hicommapp.util;

import com.ixrelin.hicommapp.types.typeCycleSetup;
import com.ixrelin.hicommapp.types.typeDirectionInfo;
import com.ixrelin.hicommapp.types.typeGeneralRedimType;
import com.ixrelin.hicommapp.types.typeHitracConfig;
import com.ixrelin.hicommapp.types.typeLPModemOptions;
import com.ixrelin.hicommapp.types.typeMacOptions;
import com.ixrelin.hicommapp.types.typeRoadConfigType;
import com.ixrelin.hicommapp.types.typeSecurityCode;
import com.ixrelin.hicommapp.types.typeSystemSpecifics;

public class CMUSettings {
    
	public static typeSystemSpecifics systemSpecifics	= new typeSystemSpecifics();
	public static typeSecurityCode securityCode			= new typeSecurityCode();
	public static typeMacOptions macOptions				= new typeMacOptions();
	public static typeLPModemOptions lpModemOptions 	= new typeLPModemOptions();
	public static typeGeneralRedimType genRedimInfo 	= new typeGeneralRedimType();
	public static typeHitracConfig hitracConfig			= new typeHitracConfig();
	
	public static typeRoadConfigType[] htRoadConfig		= new typeRoadConfigType[8];
	
	public static typeDirectionInfo directionInfo 		= new typeDirectionInfo();
	public static typeCycleSetup cycleSetup 			= new typeCycleSetup();
	
    public static boolean factoryMode = false;
	
	public static void initialise(){
		
		systemSpecifics = new typeSystemSpecifics();
		securityCode	= new typeSecurityCode();
		macOptions  	= new typeMacOptions();
		lpModemOptions  = new typeLPModemOptions();
		genRedimInfo	= new typeGeneralRedimType();
		hitracConfig	= new typeHitracConfig();

		htRoadConfig	= new typeRoadConfigType[8];
		
		directionInfo	= new typeDirectionInfo();
		cycleSetup		= new typeCycleSetup();
		
	}
	
	public static void initialiseRoadConfig(){
	
		for (int i=0; i<8; i++) {
			htRoadConfig[i]	= new typeRoadConfigType();
		}
	}
	
	/**
	 * Splits the input into eight consecutive 12-byte slices, with entry i taking bytes 12i to
	 * 12i+11; entry 2, for example, gets bytes 24 to 35. Input shorter than 96 bytes throws
	 * ArrayIndexOutOfBoundsException after the earlier entries have already been replaced.
	 */
	public static void setRoadConfigArray(byte[] byteArr )  {
		byte[] buffertemp = new byte[12];
		
		for (int i=0; i<8; i++) {
	
			for (int j=0; j<12; j++) {
				buffertemp[j] = byteArr[i*12+j];
			}
							
			// Each entry gets a fresh instance before decoding, and the same 12-byte buffer is
			// refilled for every entry.
			htRoadConfig[i] = new typeRoadConfigType();
			htRoadConfig[i].setArray(buffertemp);
		}
		
	}
	
}
