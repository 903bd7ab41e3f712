/*
 * Keeps one program-wide instance of each settings record in static fields. initialise swaps in
 * fresh instances, so code still holding the old objects keeps seeing the old values.
 */
package com.ixrelin.hicommapp.util;

import com.ixrelin.hicommapp.types.typeLPModemOptions;
import com.ixrelin.hicommapp.types.typeMacFieldCal;
import com.ixrelin.hicommapp.types.typeMacOptions;
import com.ixrelin.hicommapp.types.typeMacScheduleOptions;
import com.ixrelin.hicommapp.types.typeSecurityCode;

public class BlueSettings {
    
	public static typeMacOptions macSettings	= new typeMacOptions();
	public static typeMacFieldCal fieldCal		= new typeMacFieldCal();
	public static typeMacScheduleOptions macSch	= new typeMacScheduleOptions();
	public static typeSecurityCode securityCode	= new typeSecurityCode();
	public static typeLPModemOptions lpModemOptions	= new typeLPModemOptions();
	public static boolean factoryMode = false;	
	
	/**
	 * Replaces all five records with new default instances; factoryMode keeps its current value.
	 */
	public static void initialise(){
		
		macSettings	= new typeMacOptions();
		fieldCal	= new typeMacFieldCal();
		macSch  	= new typeMacScheduleOptions();
		securityCode= new typeSecurityCode();
		lpModemOptions = new typeLPModemOptions();

	}
}
