package com.ixrelin.hicommapp.types;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 22-byte layout: five 32-bit ints at offsets 0 to 16, then a 16-bit little-endian value at 20.
 */
public class typeDataMemoryOptions {
	
	public int dataIdentifier; // stores data and data identifier without converting it into Hex / ASCII - - 31 DAT_ID_RAWDATA (1) - 34 (DAT_ID_VEHICLEDATA)
	public int readPointer;
	public int writePointer;
	public int totalSize;
	public int totalDataStored;
	public short resetMemory; // 0: Reset Read Pointer, write, total size to 0; 1: Reset Read Pointer to Write Pointer, 2: Do Nothing
	private final int strSize = 22;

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
		// The ints are written low byte first, as setArray reads them.
		byte[] dataIdentifierB = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(dataIdentifier).array();
		byte[] readPointerB = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(readPointer).array();
		byte[] writePointerB = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(writePointer).array();
		byte[] totalSizeB = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(totalSize).array();
		byte[] totalDataStoredB = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(totalDataStored).array();
		
		System.arraycopy(dataIdentifierB, 0, buffer, 0, 4);
		System.arraycopy(readPointerB, 0, buffer, 4, 4);
		System.arraycopy(writePointerB, 0, buffer, 8, 4);
		System.arraycopy(totalSizeB, 0, buffer, 12, 4);
		System.arraycopy(totalDataStoredB, 0, buffer, 16, 4);
		// resetMemory is written low byte first, which matches how setArray reads it.
		buffer[20] = (byte)(resetMemory);
		buffer[21] = (byte)((resetMemory & 0xFF00) >> 8);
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
			// Each 4-byte group is read with its lowest byte first.
			ByteBuffer wrapDataIdentifier = ByteBuffer.wrap(new byte[]{buffer[3], buffer[2], buffer[1], buffer[0]});
			dataIdentifier = wrapDataIdentifier.getInt();
			
			ByteBuffer wrapReadPointer = ByteBuffer.wrap(new byte[]{buffer[7], buffer[6], buffer[5], buffer[4]});
			readPointer = wrapReadPointer.getInt();
			
			ByteBuffer wrapWritePointer = ByteBuffer.wrap(new byte[]{buffer[11], buffer[10], buffer[9], buffer[8]});
			writePointer = wrapWritePointer.getInt();
			
			ByteBuffer wrapTotalSize = ByteBuffer.wrap(new byte[]{buffer[15], buffer[14], buffer[13], buffer[12]});
			totalSize = wrapTotalSize.getInt();
			
			ByteBuffer wrapTotalDataStored = ByteBuffer.wrap(new byte[]{buffer[19], buffer[18], buffer[17], buffer[16]});
			totalDataStored = wrapTotalDataStored.getInt();
			
			// Low byte at 20, high at 21; masking the low byte stops sign extension from
			// overwriting the high byte.
			resetMemory = (short)((buffer[21] << 8 ) & 0xFFFF | buffer[20] & 0xFF);
		}
		return result;
	}

}
