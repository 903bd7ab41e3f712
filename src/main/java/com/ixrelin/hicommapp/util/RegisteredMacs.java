/*
 * Checks whether this device is registered by comparing a key file's first line with the start of
 * an HMAC-SHA1 of a device identifier. setContext must be called before an id.txt check, since
 * getDeviceId reads the Android ID through the stored context.
 */
package com.ixrelin.hicommapp.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RegisteredMacs {
	private static BluetoothAdapter bluetooth;
	static String keyValue;
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	private static Context context;
	
    public static void setContext(Context contextSet) {
    	
		context = contextSet;
	}
    
	/**
	 * Returns 0 on a match and -1 otherwise. id.txt in Downloads/HiComm is preferred and is hashed
	 * from the Android ID; key.txt is used only when id.txt is absent, hashed from the Bluetooth
	 * address with its colons removed.
	 */
	public static int checkRegistered() {
		
		// both should be equal
		int isGood = -1;
		int fileType = 0;
	    
	    File folder = Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_DOWNLOADS);
	    File hifolder = new File(folder, "HiComm");
	    if(!hifolder.exists()){
	        hifolder.mkdir();
	    }
        File keyFile = new File(hifolder, "id.txt");
	    if (!keyFile.exists()) {
		     keyFile = new File(hifolder, "key.txt");
			if (!keyFile.exists()) {
				return isGood;
			}
			else fileType = 1;
	    }
		// An empty file makes readLine return null, and the empty string from a failed createHash
		// makes substring throw; both are caught, leaving -1.
		try {
		    BufferedReader br = new BufferedReader(new FileReader(keyFile));
		    keyValue = br.readLine().toString();
		    br.close();
	    	
			// Only the first 10 of the 40 hex characters are compared, case-sensitively, so the
			// file must hold uppercase hex.
			if (createHash(fileType).substring(0,10).equals(keyValue)) {
				isGood = 0;
			}   
		}
		catch (Exception e) {
		}
		return isGood;
	}
	
	/**
	 * Returns the device id that is hashed for id.txt: the Android ID in upper case. setContext
	 * must have been called first.
	 */
	public static String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID).toUpperCase();
	}
	
	private static String createHash(int fileType) {
		
		// get bluetooth mac or android id of the device
		String deviceName;
		try {
				if (fileType == 1) {
					bluetooth = BluetoothAdapter.getDefaultAdapter();
					deviceName = bluetooth.getAddress().replace(":", "");
				}
				else {
					deviceName = getDeviceId();
				}
			   byte[] keyB = "HMAC_KEY_PLACEHOLDER".getBytes();
			    // Create a new secret key
			    SecretKeySpec signingKey = new SecretKeySpec(keyB, "HmacSHA1");
	
			    // Create a new mac
			    Mac mac = Mac.getInstance("HmacSHA1");
	
			    // Init mac with key.
			    mac.init(signingKey);
	
			    // Compute the HMAC of the string
			    byte[] rawHmac = mac.doFinal(deviceName.getBytes());             
		          

			    return bytesToHex(rawHmac);
			   
	
			} catch (Exception e) {
	
			    e.printStackTrace();
	
			}
	
			return "";
	}
	
	/**
	 * Writes two uppercase characters per byte, high nibble first; the & 0xFF keeps negative bytes
	 * in range, so 0xAF becomes "AF".
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
}
