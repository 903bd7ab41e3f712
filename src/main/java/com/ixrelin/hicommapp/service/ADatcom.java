/*
 * Static entry points over connectionThread for talking to the unit: each exchange first sends a
 * command byte and needs getAck to return 0, then sends a payload, reads a reply, or both,
 * repeating the whole exchange up to a retry count. Results come back in a ComObject whose retval
 * is 0 on success. The static ret is shared by all calls, and later calls reuse or replace it.
 */
package com.ixrelin.hicommapp.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ixrelin.hicommapp.util.ComObject;

import java.net.Socket;

public class ADatcom {
	
	private static ComObject ret = new ComObject();

    public static void sleepThread(int i){
    	connectionThread.sleepThread(i);
    	return;
    }

	/**
	 * Starts a new connectionThread and then returns the result of its static connect.
	 */
	public static int connect(BluetoothAdapter bttAdap, BluetoothDevice bttDev, Socket socket){
        new connectionThread().start();
		return connectionThread.connect(bttAdap, bttDev,socket);
	}

	/**
	 * Each attempt is an ack followed by a send. With RetryQty 2 there are at most two such pairs,
	 * and the first fully successful pair returns at once.
	 */
	public static ComObject aInitData1(byte cmd, byte[] data, int LenBuffer, int RetryQty){
		int nRet = -1;
		int nCount = 0;
		while (nCount < RetryQty) {
          nRet = callGetAck(cmd);
          if(nRet == 0) {
	        nRet = callSendData(data, LenBuffer);

	        if ( nRet == 0) {
		      ret.setRetDesc(nRet,"Success");
		      ret.setRetval(nRet);
		      return ret;
	        }
          }
          ++nCount;
		}
		// nRet holds the last failing code, or -1 if RetryQty is zero or less.
		ret.setRetDesc(nRet,"Error Occurred");
		ret.setRetval(nRet);
		return ret;
	}
    private static int callGetAck(byte cmd){
    	
    	return connectionThread.getAck(cmd);
    	
    }
    public static int callSendData(byte[] data, int lenBuffer){
    
    	return connectionThread.sendData(data, lenBuffer);
    }
    private static ComObject callReadData(int LenBuffer){
    	   	
    	return connectionThread.readData(LenBuffer);
    }

	public static ComObject aGetData1(byte cmd, int LenBuffer, int RetryQty){

		int nCount = 0;
		int nRet = 0;
		
		while (nCount < RetryQty){
			nRet = callGetAck(cmd);
			if(nRet == 0)
			{
				// The read result becomes the shared ret, so the object returned on success is the
				// same one that later calls modify.
				ret = callReadData(LenBuffer);
				nRet = (int)ret.getRetval();
				if( nRet == 0)
				{
					return ret;
				}
			}
			++nCount;
		}
		ret.setRetDesc(nRet,"Error Occured");
		ret.setRetval(nRet);
		
		return ret;
	}

	/**
	 * Command, payload, then a read of LenBuffer2 bytes. The first attempt is made outside the
	 * loop; if its ack or its send fails, RetryQty more attempts are made.
	 */
	public static ComObject aGetData2(byte cmd, byte[] aByte, int LenBuffer, int LenBuffer2, int RetryQty){

    int nCount = 0;
    int nRet = 0;

    nRet = callGetAck(cmd);        
        if (nRet == 0) {
	        // Send List
	        nRet = callSendData(aByte, LenBuffer);

	        if (nRet == 0) {
		        return callReadData(LenBuffer2);
	        }
        }
        if (nRet != 0) {
	        while (nCount < RetryQty) {
		        nRet = callGetAck(cmd);
		        if (nRet == 0) {
			        // Send List
			        nRet = callSendData(aByte, LenBuffer);

			        if (nRet == 0) {
				        return callReadData(LenBuffer2);
			        }
		        }

		        ++nCount;
	        }

	        ret.setRetDesc(nRet,"Error Occurred");
			ret.setRetval(nRet);
	        return ret;
        }
        return ret;
}

	public static ComObject aGetRTV(byte RTV, int RTV_br){
	    // The follow-up instruction is sent only when the read succeeded; its return value is
	    // ignored, so ret reflects only the read.
	    ret = connectionThread.getRTV(RTV, RTV_br);
	    if(ret.getRetval() == 0) {
	        aSendInstr((byte) 0xB0);
	    }
	    return ret;
    }

	public static int aSendInstr(byte cmd){
		return connectionThread.sendCmd(cmd);
	}

	public static int aCloseCon(){
	    return connectionThread.disconnect();
	}
    public static boolean connected(){
        return connectionThread.connected();
    }

    public static void flushComm(){
        connectionThread.flushCom();
    }
}
