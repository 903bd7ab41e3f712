package com.ixrelin.hicommapp.types;

import com.ixrelin.hicommapp.util.Functions;

public class typeDate {

	public String now = "";
	Functions functions = new Functions();
	/**
	 * The text occupies 12 bytes on the wire.
	 */
	int strSize = 12;

	/**
	* The data structure is converted to a byte array.
	* 
	*
	* @return The byte array
	*/
	public byte[] toByteArray() {
		byte[] buffer = new byte[strSize];
		// Bytes after the string stay zero, so shorter text is zero-padded.
		byte[] byteDate = Functions.trimString(12, now).getBytes();
		System.arraycopy(byteDate, 0, buffer, 0, byteDate.length);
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
		if (buffer.length != strSize) {
			result = 1;
		} else {
			now = new String(buffer);
			// Only 10 of the 12 received characters are kept, so a write then read does not
			// round-trip the full field.
			now = Functions.trimString(10, now);
		}
		return result;
	}

	public int size() {
		return strSize;
	}

}
