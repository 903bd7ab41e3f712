package com.ixrelin.hicommapp.util;

import com.ixrelin.hicommapp.types.typeGeneralRedimType;

public class UnitConnected {
	
	public static int SystemType;
	public static int BaudRate;
	public static String ComPort;
	public static int clearanceLevel;
	public static int VersionMajor;
	public static int VersionMinor;
	public static int VersionPatch;
	public static int PrimaryFirmware;
	public static String SiteID;
	public static boolean IsEvolution;

	/**
	 * SystemType is set only for Evolution units; for other units it keeps its previous value.
	 */
	public static void initialise(typeGeneralRedimType info) {
		
		// check for Evolution unit and set system type
		if (info.daysStorage == 0x0F0F) {
			// system type is held in the lanes field
			SystemType = info.lanes;
			IsEvolution = true;
			
		}
		else {
			IsEvolution = false;
			
		}
	}
}
