/*
 * Keeps Bluetooth connection state in static fields, of which only mmSocket is public and starts
 * null; setup takes an address and performs no action.
 */
package com.ixrelin.hicommapp.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

public class initialiseConnection {
	
	private static BluetoothAdapter bluetooth;
	private static BluetoothDevice device;
	private static BluetoothDevice mmDevice;
	public static BluetoothSocket mmSocket = null;
	private static String serialNumber;
	private static String deviceName;
	
	public static void setup(String address) {
	}

}
