/*
 * Packs eight 16-bit lane codes and eight lane texts into one fixed 336-byte record, and reads
 * such a record back. toByteArray writes the codes low byte first at offsets 0–15, then each text
 * in its own 40-byte slot from offset 16. setArray reads the same offsets back, but only when the
 * buffer length equals size().
 */
package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.Functions;

import java.util.Arrays;

public class typeDirectionInfo {

	public short[] laneCode = new short[8];
	public String lane1Text;
	public String lane2Text;
	public String lane3Text;
	public String lane4Text;
	public String lane5Text;
	public String lane6Text;
	public String lane7Text;
	public String lane8Text;

	/**
	 * 336 is 8 codes × 2 bytes plus 8 texts × 40 bytes, that is 16 + 320.
	 */
	private final int strSize = 336;

	public int size() {
		return strSize;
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
			// Low byte first: a code of 0x0102 gives buffer[0] = 0x02 and buffer[1] = 0x01.
			buffer[(2*Loop)] = (byte)(laneCode[Loop]);
			buffer[(2*Loop)+1] = (byte)((laneCode[Loop] & 0xFF00) >> 8);
		}
		byte[] tempStr = Functions.trimString(40, lane1Text).getBytes();
		// Lane N's text starts at 16 + 40·(N−1), so lane 8 starts at 296 and ends at 336.
		System.arraycopy(tempStr, 0, buffer, 16, tempStr.length);
		tempStr = Functions.trimString(40, lane2Text).getBytes();
		System.arraycopy(tempStr, 0, buffer, 56, tempStr.length);
		tempStr = Functions.trimString(40, lane3Text).getBytes();
		System.arraycopy(tempStr, 0, buffer, 96, tempStr.length);
		tempStr = Functions.trimString(40, lane4Text).getBytes();
		System.arraycopy(tempStr, 0, buffer, 136, tempStr.length);
		tempStr = Functions.trimString(40, lane5Text).getBytes();
		System.arraycopy(tempStr, 0, buffer, 176, tempStr.length);
		tempStr = Functions.trimString(40, lane6Text).getBytes();
		System.arraycopy(tempStr, 0, buffer, 216, tempStr.length);
		tempStr = Functions.trimString(40, lane7Text).getBytes();
		System.arraycopy(tempStr, 0, buffer, 256, tempStr.length);
		tempStr = Functions.trimString(40, lane8Text).getBytes();
		System.arraycopy(tempStr, 0, buffer, 296, tempStr.length);
		return buffer;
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
		// A buffer of the wrong length returns 1 and changes no field.
		if (buffer.length != strSize) {
			result = 1;
		} else {
			for(int Loop = 0; Loop < 8; Loop++) {
				// Masking the low byte with 0xFF stops sign extension, so bytes 0xFF, 0x00 give
				// 255, not -1.
				laneCode[Loop] = (short)((buffer[((2*Loop)+1)] << 8 ) & 0xFFFF | buffer[((2*Loop)+0)] & 0xFF);
			}
			// Each string takes all 40 bytes of its slot in the platform default charset, so any
			// trailing padding bytes stay in the string.
			lane1Text = new String(Arrays.copyOfRange(buffer, 16, 56));
			lane2Text = new String(Arrays.copyOfRange(buffer, 56, 96));
			lane3Text = new String(Arrays.copyOfRange(buffer, 96, 136));
			lane4Text = new String(Arrays.copyOfRange(buffer, 136, 176));
			lane5Text = new String(Arrays.copyOfRange(buffer, 176, 216));
			lane6Text = new String(Arrays.copyOfRange(buffer, 216, 256));
			lane7Text = new String(Arrays.copyOfRange(buffer, 256, 296));
			lane8Text = new String(Arrays.copyOfRange(buffer, 296, 336));
		}
		return result;
	}

}
