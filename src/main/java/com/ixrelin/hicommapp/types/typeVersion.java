/*
 * Decodes a 6-byte version block into major, minor and patch numbers, each from two bytes with the
 * low byte first.
 */
package com.ixrelin.hicommapp.types;

public class typeVersion {
	
	public int	major;
	public int minor;
	public int	patch;
	
	private final int strSize = 6; 
	
	public int size()
	{
		return strSize;
	}
	/**
	 * Returns 0 after setting all three numbers for exactly 6 bytes. Any other length returns 1
	 * and leaves them unchanged.
	 */
	public int  setArray(byte[] byteArr ) {
		
		int r = 1;
	    byte[] temp1b = new byte[2];
	  
    	if (byteArr.length == strSize) {
    		
    		temp1b[0] = byteArr[0];
    	    temp1b[1] = byteArr[1];
    	    
    	    // The low byte is masked, so bytes 0x80,0x00 give 128.
    	    major = (temp1b[1]<<8) | (temp1b[0] & 0xFF);
    	    
    	    temp1b[0] = byteArr[2];
    	    temp1b[1] = byteArr[3];
    	    
    	    // The high byte is not masked, so its sign carries: 0x00,0xFF gives -256.
    	    minor = (temp1b[1]<<8) | (temp1b[0] & 0xFF);

    	    temp1b[0] = byteArr[4];
    	    temp1b[1] = byteArr[5];
    	    
    	    patch =  (temp1b[1]<<8) | (temp1b[0] & 0xFF);
	  
	        r = 0;
    	    
    		}else {
    			r=1;// return 1 if string is wrong.
    		}
    	
    	return r;
	}
}
