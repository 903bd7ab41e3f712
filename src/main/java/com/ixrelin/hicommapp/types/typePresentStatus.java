/*
 * Converts five 16-bit status values to and from a 10-byte little-endian block and formats three
 * of them as scaled text. Each field uses bytes i*2 and i*2+1, in declaration order. The getters
 * divide by a fixed scale and print two decimals with the default locale.
 */
package com.ixrelin.hicommapp.types;

public class typePresentStatus {
  int strSize = 10;
  public int frontDoor;
  public int backDoor;
  public int temperature;
  public int powerSource;
  public int batteryHoursRemaining;
  
  
	public byte[] toByteArray() 
	{
		byte buffer[] = new byte[strSize];
		
		// Only the low 16 bits of each int are written; anything above is lost.
		buffer[0] = (byte) frontDoor;
		
		buffer[1] = (byte) ((frontDoor & 0xFF00) >> 8);
		
		buffer[2] = (byte) backDoor;
		
		buffer[3] = (byte) ((backDoor & 0xFF00) >> 8);

		buffer[4] = (byte) temperature;
		
		buffer[5] = (byte) ((temperature & 0xFF00) >> 8);
		
		buffer[6] = (byte) powerSource;
		
		buffer[7] = (byte) ((powerSource & 0xFF00) >> 8);
		
		buffer[8] = (byte) batteryHoursRemaining;
		
		buffer[9] = (byte) ((batteryHoursRemaining & 0xFF00) >> 8);

		return(buffer);
	}
	
	public int setArray(byte[] byteArray)
	{
		int retVal = 0;
		
		// Any other length returns 1 and keeps the old values.
		if (byteArray.length == strSize) 
		{
			
            // The door values' low bytes are masked, so they do not sign-extend.
            this.frontDoor = byteArray[ 1 ] << 8 | byteArray[ 0 ] & 0xFF;

            this.backDoor = byteArray[ 3 ] << 8 | byteArray[ 2 ] & 0xFF;

            // Masking with 0xFFFF keeps the result unsigned, unlike the door values: bytes FF FF
            // give 65535 here but -1 for a door.
            this.temperature = byteArray[ 5 ] << 8 & 0xFFFF | byteArray[ 4 ] & 0xFF;

            this.powerSource = byteArray[ 7 ] << 8 & 0xFFFF | byteArray[ 6 ] & 0xFF;

            this.batteryHoursRemaining = byteArray[ 9 ] << 8 & 0xFFFF | byteArray[ 8 ] & 0xFF;
			
		} 
		else 
		{
			retVal = 1;
		}
		
		return(retVal);
	}
	
	public String getPower()
	{
		// Thousandths; 12345 gives "12.35".
		float powerFloat = (float)powerSource / 1000.00f;
		return String.format( "%.2f", powerFloat );
	}
	
	public String getBat()
	{
		float batFloat = (float)this.batteryHoursRemaining / 1000.00f;
		return String.format( "%.2f", batFloat );
	}

	public String getTemp()
	{
		// Tenths; 215 gives "21.50".
		float temp = (float)this.temperature / 10.00f;
		return String.format( "%.2f", temp );
	}
	
	public int size() 
	{
		return(strSize);
	}
}
