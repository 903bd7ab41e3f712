/*
 * Decodes a 14-byte upgrade record into a level and a 12-byte text. It then names the connected
 * unit's system type, preferring the type held in UnitConnected and falling back on the decoded
 * level.
 */
package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.UnitConnected;

import java.util.Arrays;

public class typeSystemUpgrade {
	
	private final int strSize = 14;	
	public int  upgradeLevel;
	public String upgradeString;

	public int setArray(byte[] byteArr ) {
		    int r = 1;
		    if (byteArr.length == strSize) {
		    	// The high byte is masked to 16 bits, so the level ranges from 0 to 65535. For
		    	// example, bytes 0x02,0x00 give 2, which getSystemType turns into the
		    	// encryption-upgrade name.
		    	upgradeLevel = ((byteArr[1]<<8) & 0xFFFF) | (byteArr[0] & 0xFF);
		    	// Bytes 2 to 13 are decoded with the platform default charset.
		    	upgradeString = new String(Arrays.copyOfRange(byteArr, 2, 14));
		    	r = 0;
		    }else {
		    	r=1;// return 1 if bytearray is wrong.
		    }
	  return r;
	}
	
	public int size()
	{
		return strSize;
	}
	
    /**
     * The three unit-type checks run before any level check. If upgradeLevel was never set, it is
     * still 0. A unit of another type with a level other than 0, 1 or 2 gets the empty string.
     */
    public String getSystemType(){
    	String sysType = "";
        if (UnitConnected.SystemType == Constants.HITRACBLUET)
        {
            sysType = "HI-TRAC? BLUET";
		} else if (UnitConnected.SystemType == Constants.HITRACBLUE2)
		{
            sysType = "HI-TRAC? BLUE2";
		} else if (UnitConnected.SystemType == Constants.HITRACBLUE)
		{
            sysType = "HI-TRAC? BLUE";
		} else if (upgradeLevel == 0)
		{
            // Levels 0 and 1 both give this same name.
            sysType = "MAC ENCRYPTED";
		} else if (upgradeLevel == 1)
		{
            sysType = "MAC ENCRYPTED";
		}else if (upgradeLevel == 2)
		{
            sysType = "ENCRYPTION UPGRADE";
		}
        return sysType;
    }

}
