/*
 * Holds four 16-bit site settings and converts them to and from an 8-byte block. Each field takes
 * two bytes, low byte first, in declaration order. toByteArray and setArray share this layout, so
 * a round trip restores every field.
 */
package com.ixrelin.hicommapp.types;

public class typeSystemSpecifics {
	public short	siteType;
	public short	goodStraddleWindow;
	public short	straddleWindow;
	public short	dummy;
	private final int strSize = 8;

	
	public int size()
	{
		return strSize;
	}

	public byte[] toByteArray() {

		byte[] outBuff = new byte[strSize];
		outBuff[0] = (byte) siteType;
		// The high byte is written second, so siteType 0x1234 becomes 0x34 then 0x12.
		outBuff[1] = (byte) ((siteType & 0xFF00) >> 8);
		outBuff[2] = (byte) goodStraddleWindow;
		outBuff[3] = (byte) ((goodStraddleWindow & 0xFF00) >> 8);
		outBuff[4] = (byte) straddleWindow;
		outBuff[5] = (byte) ((straddleWindow & 0xFF00) >> 8);
		outBuff[6] = (byte) dummy;
		outBuff[7] = (byte) ((dummy & 0xFF00) >> 8);
		return outBuff;
	}
	
	/**
	 * Returns 0 and overwrites all four fields only for exactly 8 bytes. Any other length returns
	 * 1 and leaves the fields unchanged.
	 */
	public int setArray(byte[] byteArr ) {
	    int r = 1;
	    if (byteArr.length == strSize) {
	    	// Masking the low byte with 0xFF stops a value such as 0x80 from sign-extending over
	    	// the high byte.
	    	siteType =  (short)(((byteArr[1]<<8) & 0xFFFF) | (byteArr[0] & 0xFF));
	    	goodStraddleWindow = (short)(((byteArr[3]<<8) & 0xFFFF) | (byteArr[2] & 0xFF));
	    	straddleWindow = (short)(((byteArr[5]<<8) & 0xFFFF) | (byteArr[4] & 0xFF));
	    	dummy = (short)(((byteArr[7]<<8) & 0xFFFF) | (byteArr[6] & 0xFF));
	        r = 0;
	    }else {
	    	r=1;// return 1 if bytearray wrong
	    }
	  return r;
	}
	
public static void main(String[] args) {

}

}
