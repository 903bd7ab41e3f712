package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.Functions;

public class typeTime {
	public String now;
	int strSize = 9;
	
	/**
	 * The text is trimmed to the 8 characters that setArray reads; byte 8 stays zero.
	 */
	public byte[] toByteArray() {
		byte[] outBuff = new byte[strSize];
		
		byte[] byteTime = Functions.trimString(8, now).getBytes();
	
		System.arraycopy(byteTime, 	0, outBuff, 0, byteTime.length);
		
		return outBuff;
	}
	
	/**
	 * Accepts only exactly 9 bytes. The text is then trimmed to 8 characters.
	 */
	public int setArray(byte[] byteArr ) {
	    int r = 1;
	    if (byteArr.length == strSize) {
	    	now = new String(byteArr);
	    	now = Functions.trimString(8, now);
	        r = 0;
	    }else {
	    	r=1;// return 1 if bytearray wrong
	    }
	  return r;
	}
	
	public int size()
	{
		return strSize;
	}

}
