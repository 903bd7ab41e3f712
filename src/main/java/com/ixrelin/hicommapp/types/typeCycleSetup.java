package com.ixrelin.hicommapp.types;

/**
 * Fixed 48-byte layout: three blocks of eight little-endian 16-bit values at offsets 0, 16 and 32.
 */
public class typeCycleSetup {
	
	public short maximumArea[] = new short[8]; // Maximum area allowed in the loops
	public short coupledLane[] = new short[8]; // True False Array 10000000 11111111
	public short over7TonneFactor[] = new short[8]; // For Factor Speed Correction


	private final int strSize = 48;

	public int size() {
		return strSize;
	}

	/**
	* Accepts a byte array of exact size to create the the data structure.
	* 
	*
	* @param buffer The byte array
	* @return 0 if successful, else 1
	*/
	public int setArray(byte[] buffer) {
		int result = 0;
		if (buffer.length != strSize) {
			result = 1;
		} else {
			for(int Loop = 0; Loop < 8; Loop++) {
				// Each value is built from byte 2n (low) and 2n+1 (high); 0x34, 0x12 gives 0x1234.
				maximumArea[Loop] = (short)((buffer[((2*Loop)+1)] << 8 ) & 0xFFFF | buffer[((2*Loop)+0)] & 0xFF);
				coupledLane[Loop] = (short)((buffer[((2*Loop)+17)] << 8 ) & 0xFFFF | buffer[((2*Loop)+16)] & 0xFF);
				over7TonneFactor[Loop] = (short)((buffer[((2*Loop)+33)] << 8 ) & 0xFFFF | buffer[((2*Loop)+32)] & 0xFF);
			}
						
		}
		return result;
	}

	/**
	* The data structure is converted to a byte array.
	* 
	*
	* @return The byte array
	*/
	public byte[] toByteArray() {
		byte[] buffer = new byte[strSize];

		for(int Loop = 0; Loop < 8; Loop++) {
			// The cast keeps the low byte; the shifted mask gives the high byte, matching the
			// setArray layout.
			buffer[(2*Loop)] = (byte)(maximumArea[Loop]);
			buffer[(2*Loop)+1] = (byte)((maximumArea[Loop] & 0xFF00) >> 8);
			buffer[(2*Loop)+16] = (byte)(coupledLane[Loop]);
			buffer[(2*Loop)+17] = (byte)((coupledLane[Loop] & 0xFF00) >> 8);
			buffer[(2*Loop)+32] = (byte)(over7TonneFactor[Loop]);
			buffer[(2*Loop)+33] = (byte)((over7TonneFactor[Loop] & 0xFF00) >> 8);
		}
		
		return buffer;
	}

	
	/**
	 * The Constructor
	 */
	public typeCycleSetup() {
	}


	/**
	* The main method.
	* 
	*/
	public static void main(String[] args) {

	}
}
