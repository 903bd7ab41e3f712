/*
 * Holds one shared static instance of each modem, GPRS, Ethernet and FTP option type, so all
 * callers read and write the same objects.
 */
package com.ixrelin.hicommapp.util;

import com.ixrelin.hicommapp.types.typeEthernetConfig;
import com.ixrelin.hicommapp.types.typeFtpServerOptions;
import com.ixrelin.hicommapp.types.typeGprsOptions;
import com.ixrelin.hicommapp.types.typeLPModemOptions;
import com.ixrelin.hicommapp.types.typeModemConfig2;
import com.ixrelin.hicommapp.types.typeModemConfig3;
import com.ixrelin.hicommapp.types.typeModemConfigOptionsType2;

public class ModemSettings {
	
	public static typeLPModemOptions lpModemOptions = new typeLPModemOptions();
	public static typeGprsOptions gprsOptions = new typeGprsOptions();
	public static typeEthernetConfig ethernetConfig = new typeEthernetConfig();
	public static typeFtpServerOptions ftpServerOptions = new typeFtpServerOptions();
	public static typeModemConfig2 modemConfig2 = new typeModemConfig2();
	public static typeModemConfig3 modemConfig3 = new typeModemConfig3();
	public static typeModemConfigOptionsType2 modemConfigOptions = new typeModemConfigOptionsType2();
	
	/**
	 * Replaces each instance with a new default one rather than clearing it, so any reference
	 * taken before the call still points at the old object.
	 */
	public static void initialise() {
		
		lpModemOptions = new typeLPModemOptions();
		gprsOptions = new typeGprsOptions();
		ethernetConfig = new typeEthernetConfig();
		ftpServerOptions = new typeFtpServerOptions();
    	modemConfig2 = new typeModemConfig2();
    	modemConfig3 = new typeModemConfig3();    	
		modemConfigOptions = new typeModemConfigOptionsType2();
	}

}
