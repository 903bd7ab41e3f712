/*
 * Holds a Bluetooth socket, device, adapter, a Handler and a ComObject as fields; the class has no
 * methods.
 */
package com.ixrelin.hicommapp.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.ixrelin.hicommapp.util.ComObject;

public class ServiceComm {
	public BluetoothSocket mmSocket;
	private BluetoothDevice mmDevice;
	BluetoothAdapter bluetooth;
	private Handler mHandler = new Handler();
	private ComObject ret = new ComObject();
}
