package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.Functions;

import java.util.Arrays;

/**
 * 128-byte layout: two 16-bit flags, four parameter bytes, five 16-byte strings from offset 8, a
 * 6-byte port at 88, then 17 spare shorts at 94.
 */
public class typeEthernetConfig { // - IP Settings - All string
	
	public short isEthernetEnabled; // 32 DAT_ID_ETHERNET_IP_SETTINGS (1)
	public short ntpTimeSync; // 1: NTP time sync is enabled
	/**
	 * Copied as raw bytes at offsets 4 to 7, one flag per address field.
	 */
	public byte setParameter[] = new byte[4]; // 0: No change, 1: Set this parameter... [0] ip address [1] gateway address [2] netmask [3] DNS
	public String ipAddress; // Proper IP Address format like 192.168.1.62
	public String gatewayAddress; // Proper Gateway Address format like 192.168.1.1
	public String netmask; // 255.255.255.0, etc ...
	public String dns1; // Proper IP Address format like 192.168.1.62
	public String dns2; // Proper IP Address format like 192.168.1.62
	public String listenPortNumber; //45000 etc...
	public short[] spare = new short[17]; // Spare

	
	private final int strSize = 128;

	public int size() {
		return strSize;
	}

	/**
	* The data structure is converted to a byte array.
	* 
	*
	* @return The byte array
	*/
	public byte[] toByteArray() {
		byte[] buffer = new byte[strSize];

		buffer[0] = (byte)isEthernetEnabled;
		buffer[1] = (byte)((isEthernetEnabled & 0xFF00) >> 8);
		buffer[2] = (byte)ntpTimeSync;
		buffer[3] = (byte)((ntpTimeSync & 0xFF00) >> 8);
		for(int Loop = 0; Loop < 4; Loop++) {
			buffer[Loop+4] = setParameter[Loop];
		}
		byte[] string16 = Functions.trimString(16, ipAddress).getBytes();
		System.arraycopy(string16, 0, buffer, 8, string16.length);
		string16 = Functions.trimString(16, gatewayAddress).getBytes();
		System.arraycopy(string16, 0, buffer, 24, string16.length);
		string16 = Functions.trimString(16, netmask).getBytes();
		System.arraycopy(string16, 0, buffer, 40, string16.length);
		string16 = Functions.trimString(16, dns1).getBytes();
		System.arraycopy(string16, 0, buffer, 56, string16.length);
		string16 = Functions.trimString(16, dns2).getBytes();
		System.arraycopy(string16, 0, buffer, 72, string16.length);
		// The port field is 6 bytes at offset 88, ending where the spare block begins at 94.
		byte[] string6 = Functions.trimString(6, listenPortNumber).getBytes();
		System.arraycopy(string6, 0, buffer, 88, string6.length);

		for(int Loop = 0; Loop < 17; Loop++) {
			// The last spare uses offsets 126 and 127, exactly filling the 128-byte buffer.
			buffer[(2*Loop)+94] = (byte)(spare[Loop]);
			buffer[(2*Loop)+95] = (byte)((spare[Loop] & 0xFF00) >> 8);
		}
		return buffer;
	}

	/**
	* Accepts a byte array of exact size to create the the data structure.
	* 
	*
	* @param buffer The byte array
	* @return 0 if successful, else 1
	*/
	public int setArray(byte[] buffer) {
		int result = 0;
		if (buffer.length != strSize) {
			result = 1;
		} else {
			// Low byte first, as in toByteArray.
			isEthernetEnabled = (short)((buffer[1] << 8 ) & 0xFFFF | buffer[0] & 0xFF);
			ntpTimeSync = (short)((buffer[3] << 8 ) & 0xFFFF | buffer[2] & 0xFF);
			for(int Loop = 0; Loop < 4; Loop++) {
				setParameter[Loop] = buffer[Loop+4];
			}
			ipAddress = new String(Arrays.copyOfRange(buffer, 8, 24));
			gatewayAddress = new String(Arrays.copyOfRange(buffer, 24, 40));
			netmask = new String(Arrays.copyOfRange(buffer, 40, 56));
			dns1 = new String(Arrays.copyOfRange(buffer, 56, 72));
			dns2 = new String(Arrays.copyOfRange(buffer, 72, 88));
			listenPortNumber = new String(Arrays.copyOfRange(buffer, 88, 94));

			for(int Loop = 0; Loop < 17; Loop++) {
				try {
					// Indices stay within 94 to 127, so a correctly sized buffer cannot reach the
					// catch.
					spare[Loop] = (short)((buffer[((2*Loop)+95)] << 8 ) & 0xFFFF | buffer[((2*Loop)+94)] & 0xFF);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
