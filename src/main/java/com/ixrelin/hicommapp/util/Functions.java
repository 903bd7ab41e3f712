/*
 * Static helpers: getVersion reads the connected unit's firmware version into UnitConnected, and
 * isFirmwareEqualOrAbove compares against those stored numbers, so it only gives meaningful
 * results after getVersion has run. The other helpers pad strings, test for writable external
 * storage, and convert raw device date/time strings. The date/time converters fall back to fixed
 * defaults when checkDateString or checkTimeString reject the value they built.
 */
package com.ixrelin.hicommapp.util;

import android.os.Environment;

import com.ixrelin.hicommapp.service.ADatcom;
import com.ixrelin.hicommapp.types.typeVersion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Functions {
	
	static typeVersion version = new typeVersion();
	
	public static void getVersion()
    {
		ComObject lngRet = ADatcom.aGetData1((byte)81, version.size(), 2);

        // A nonzero return value means the read failed, and the version becomes 0.0.0, so any
        // isFirmwareEqualOrAbove test with a major of 1 or more then returns false.
        if (lngRet.getRetval() != 0L)
        {
        	UnitConnected.VersionMajor = 0;
        	UnitConnected.VersionMinor = 0;
        	UnitConnected.VersionPatch = 0;
        }
        else
        {
            version.setArray(lngRet.getData());

            UnitConnected.VersionMajor = version.major;
            UnitConnected.VersionMinor = version.minor;
            UnitConnected.VersionPatch = version.patch;
        }
    }
		
	/**
	 * A higher stored major returns true at once; an equal major needs a higher minor, or the same
	 * minor and a patch at least as high. Stored 1.10.2 against 1.3.0 gives true, and against
	 * 1.10.3 gives false.
	 */
	public static boolean isFirmwareEqualOrAbove(int major, int minor, int patch)
    {
        boolean rc = true;

        if (UnitConnected.VersionMajor <= major)
        {
            if (UnitConnected.VersionMajor == major)
            {
                if (UnitConnected.VersionMinor > minor
                        || (UnitConnected.VersionMinor == minor && UnitConnected.VersionPatch >= patch)) return rc;
            }

            rc = false;
        }

        return rc;
    }

   private boolean isFirmwareBelow(int major, int minor, int patch)
    {
        boolean rc = true;

        if (UnitConnected.VersionMajor >= major)
        {
            if (UnitConnected.VersionMajor == major)
            {
                if (UnitConnected.VersionMinor < minor)
                {
                    return rc;
                }
            }
            else
            {
                if (UnitConnected.VersionMinor != minor)
                {
                    return false;
                }
                else
                {
                    if (UnitConnected.VersionPatch < patch)
                    {
                        return rc;
                    }                    
                }
            }

            rc = false;
        }

        return rc;
    }
	
	/**
	 * Pads with trailing spaces, then cuts, so for a length of 0 or more the result has exactly
	 * length characters: (5, "ab") gives "ab   " and (5, "abcdefg") gives "abcde".
	 */
	public static String trimString(int length, String toTrim)
	{
	    String result = toTrim;
	    	    
	    while (result.length() < length) result = result + " ";
	    
	    return result.substring(0, Math.min(result.length(), length));
	    
	}
	
    /**
     * True only for MEDIA_MOUNTED; a read-only mount or any other state gives false.
     */
    public static boolean checkExternalMedia(){
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Can't read or write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return (mExternalStorageAvailable && mExternalStorageWriteable);
    }
    
    /**
     * Takes the numeric value of each of the first six characters as day, month, two-digit year,
     * hour, minute and second. Fewer than six characters makes charAt throw, and null is returned
     * only if the final parse fails.
     */
    public static Date dateTimeFromBinary(String timeDate) {
    	SimpleDateFormat datetimeFormat;
    	char ctemp;
        int yYear;
        int mMonth; 
        int dDay;
        int hour; 
        int minute; 
        int second;
        String date;
        String time; 
        String result;
        Date date1 = null;
        
    	ctemp = timeDate.charAt(0);
    	dDay = ctemp ;
    	ctemp = timeDate.charAt(1);
    	mMonth = ctemp ;
    	ctemp = timeDate.charAt(2);
    	yYear = ctemp ;
    	// Year values below 90 get 2000 added and the rest get 1900, so 23 gives 2023 and 95 gives
    	// 1995.
    	if (yYear < 90) {
    		yYear = yYear + 2000;
    	} 
    	else {
    		yYear = yYear + 1900;
    	}
    	date = String.format("%02d",dDay)+"/"+String.format("%02d",mMonth)+"/"+String.format("%04d",yYear);
    	if (!checkDateString(date)) {
    		date = "01/01/1996";
    	}
		ctemp = timeDate.charAt(3);
		hour = ctemp ;
		ctemp = timeDate.charAt(4);
		minute = ctemp ;
		ctemp = timeDate.charAt(5);
		second = ctemp ;
    	time = String.format("%02d",hour)+":"+String.format("%02d",minute)+":"+String.format("%02d",second);
        datetimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		if (!checkTimeString(time)) {
    		time = "00:00:00";
    	}
		result = date+" "+time;
        try {
			date1 = datetimeFormat.parse(result);
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return date1;
    }
    
    /**
     * Unlike dateTimeFromBinary, this parses the single characters at indexes 1, 2 and 3 as
     * decimal digits, so each part is 0–9 and a non-digit throws NumberFormatException.
     */
    public static String datefromBinary(String timeDate) {
    	String result = new String(); 
        int yYear;
        int mMonth; 
        int dDay;
		dDay = Integer.parseInt(timeDate.substring(1, 2));
		mMonth = Integer.parseInt(timeDate.substring(2, 3));
		yYear = Integer.parseInt(timeDate.substring(3, 4));
    	if (yYear < 90) {
    		yYear = yYear + 2000;
    	} 
    	else {
    		yYear = yYear + 1900;
    	}
    	result = String.format("%02d",dDay)+"/"+String.format("%02d",mMonth)+"/"+String.format("%04d",yYear);
        // The date is checked day-first but returned month-first; a failing date, such as one with
        // day 0, becomes 1/1/1996 without zero padding.
        if (checkDateString(result)) {
    		result = String.format("%02d",mMonth)+"/"+String.format("%02d",dDay)+"/"+String.format("%04d",yYear);
        }
        else {
    		result = "1/1/1996";
    	}
    	return result;
    }
    
   /**
    * Parses single digits at indexes 4, 5 and 6 as hour, minute and second, so the input needs at
    * least seven characters.
    */
   public static String timefromBinary(String timeDate) {
    	
    	String result = new String();
        int hour; 
        int minute; 
        int second;
		hour = Integer.parseInt(timeDate.substring(4, 5));
		minute = Integer.parseInt(timeDate.substring(5, 6));
		second = Integer.parseInt(timeDate.substring(6, 7));
    	result = String.format("%02d",hour)+":"+String.format("%02d",minute)+":"+String.format("%02d",second);
    	if (!checkTimeString(result)) {
    		result = "00:00:00";
    	}
    	return result;
    }
   
	 /**
	  * Strict parsing rejects out-of-range fields such as 31/02/2023 or 24:00:00 instead of
	  * rolling them over; both check methods share these formatters.
	  */
	 static final SimpleDateFormat DEFAULT_FORMATTER = new SimpleDateFormat("dd/MM/yyyy");
    static
    {
        DEFAULT_FORMATTER.setLenient(false);
    }
    
   static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("HH:mm:ss");
   static
   {
       TIME_FORMATTER.setLenient(false);
   }
   
   /**
    * Any exception, including one from a null argument, is swallowed and reported as false.
    */
   public static boolean checkDateString(String dateToTest)
    {
       boolean result = false;
       try {
    	   DEFAULT_FORMATTER.parse(dateToTest);
    	   result = true;
       }
       catch (Exception pe) {}
	   return result;
    }
    
   public static boolean checkTimeString(String timeToTest)
    {
       boolean result = false;
       try {
    	   TIME_FORMATTER.parse(timeToTest);
    	   result = true;
       }
       catch (Exception pe) {}
	   return result;
    }
   
   /**
    * Years 1990 to 2100 and months 1 to 12 pass; the day limit comes from the calendar, so
    * February 2024 allows 29 and February 2023 allows 28.
    */
   public static boolean checkDateValid(int year, int month, int day) {
	   
	   boolean result = true;
	   
	   if (year < 1990 || year > 2100) result = false; 
	   else {
		   if (month < 1 || month > 12) result = false;
		   else {
			   // Calendar months are zero based; use day 1 so the month does not roll over
			   Calendar cal = new GregorianCalendar(year, month - 1, 1);
			   if (day < 1 || day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) result = false; 
		   }
	   }
	   return result;
   }
   
   /**
    * Only upper bounds are tested; no lower limit is applied to any field.
    */
   public static boolean checkTimeValid(int hour, int minute, int seconds) {
	   
	   boolean result = true;
	   
	   if (hour > 23) result = false; 
	   else {
		   if (minute > 59) result = false;
		   else {
			   if (seconds > 59) result = false;
		   }
	   }
	   return result;
   }

}
