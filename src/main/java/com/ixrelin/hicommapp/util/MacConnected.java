/*
 * Works out which features the connected unit supports and stores them as static flags for other
 * code to read. The flags come from UnitConnected.SystemType and, for some types, from
 * PrimaryFirmware and the stored version. initialise must run after those UnitConnected values are
 * set, since the version tests read them directly.
 */
package com.ixrelin.hicommapp.util;

public class MacConnected {
	
	public static boolean isMacCapable;
	public static boolean hasBlocked;
	public static boolean hasBTSchedule;
	public static boolean hasDisplayMode;
	public static boolean hasFastScanMode;
	public static boolean hasPedMode;
	public static boolean hasFieldCalMode;
	public static boolean hasGPRSProtonAux;
	public static boolean hasMacSchedule;
	public static boolean hasTestingMode;
	public static boolean hasTwoAntennas;
	public static boolean hasExtendedConfig;
	public static boolean hasStartDelay;
	public static boolean hasTags;
	public static boolean hasStatusByte;
	

	/**
	 * All flags are cleared first so nothing carries over from a previous unit; a system type
	 * matching none of the branches leaves every flag false.
	 */
	public static void initialise() {
		
		isMacCapable = false;
		hasBlocked = false;
		hasBTSchedule = false;
		hasDisplayMode = false;
		hasFastScanMode = false;
		hasPedMode = false;
		hasFieldCalMode = false;
		hasGPRSProtonAux = false;
		hasMacSchedule = false;
		hasTestingMode = false;
		hasTwoAntennas = false;
		hasExtendedConfig = false;
		hasStartDelay = false;
		hasTags = false;
		hasStatusByte = false;
		
		// WiFi units only report MAC capability; every other flag stays false.
		if (UnitConnected.SystemType == Constants.HITRAC_WIFI) {
			
			isMacCapable = true;
		} 
		else {	
			if (UnitConnected.SystemType == Constants.HITRACBLUE) {
				
				isMacCapable = true;
				hasBlocked = true;
				hasBTSchedule = true;
				hasDisplayMode = true;
				hasFieldCalMode = true;
				// Either test is enough: a PrimaryFirmware above 20 enables this flag even when
				// the stored version is 0.0.0.
				if ((UnitConnected.PrimaryFirmware > 20) || (Functions.isFirmwareEqualOrAbove(1, 0, 0))) hasGPRSProtonAux = true;
				hasMacSchedule = true;
				hasTestingMode = true;
				hasTwoAntennas = true;
				// Version 1.3.0 or later adds the Ped, extended config, start delay and fast scan
				// flags, so older BLUE units have no fast scan.
				if (Functions.isFirmwareEqualOrAbove(1, 3, 0)) {
					hasPedMode = true;
					hasExtendedConfig = true;
					hasStartDelay = true;
					hasFastScanMode = true;
				}
				// Status byte and tags are set only for versions from 1.10.0 up to but not
				// including 2.0.0; for example, 1.12.0 gets them and 2.0.0 does not.
				if (Functions.isFirmwareEqualOrAbove(1, 10, 0)) {
					if (Functions.isFirmwareEqualOrAbove(2, 0, 0)) {
					}
					else {
						hasStatusByte = true;
						hasTags = true;
					}
				}
			}
			else {
				// BLUE2 and BLUET get every feature regardless of firmware; only BLUE2 also gets
				// testing mode and two antennas.
				if ((UnitConnected.SystemType == Constants.HITRACBLUE2) || (UnitConnected.SystemType == Constants.HITRACBLUET)) {
				
					isMacCapable = true;
					hasBlocked = true;
					hasBTSchedule = true;
					hasDisplayMode = true;
					hasFastScanMode = true;
					hasFieldCalMode = true;
					hasGPRSProtonAux = true;
					hasMacSchedule = true;
					if (UnitConnected.SystemType == Constants.HITRACBLUE2) {
						hasTestingMode = true;
						hasTwoAntennas = true;
					}
					hasPedMode = true;
					hasExtendedConfig = true;
					hasStartDelay = true;
					hasStatusByte = true;
					hasTags = true;
				} 
				else {	
					
					// AQM matches BLUE without any of the firmware-gated features.
					if (UnitConnected.SystemType == Constants.HITRACAQM) {
						
						isMacCapable = true;
						hasBlocked = true;
						hasBTSchedule = true;
						hasDisplayMode = true;
						hasFastScanMode = true;
						hasFieldCalMode = true;
						if ((UnitConnected.PrimaryFirmware > 20) || (Functions.isFirmwareEqualOrAbove(1, 0, 0))) hasGPRSProtonAux = true;
						hasMacSchedule = true;
						hasTestingMode = true;
						hasTwoAntennas = true;
					}
				}			
			}
		}
	}
}
