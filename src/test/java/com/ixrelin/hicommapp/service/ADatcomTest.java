package com.ixrelin.hicommapp.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixrelin.hicommapp.TestUnit;
import com.ixrelin.hicommapp.util.ComObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UnitStandIn;

@RunWith(RobolectricTestRunner.class)
public class ADatcomTest {

	// Bytes above 0x7F and a sum above 0xFF test the unsigned 16-bit checksum.
	private static final byte[] DATA = {(byte) 0xF0, (byte) 0x90, 0x01, 0x7F};

	@Test
	public void writeIsAckedAndNakedWriteGives80() throws Exception {
		UnitStandIn unit = TestUnit.connect().write(0x7b, 4).write(0x2a, 4).nak(0x2a);

		assertEquals(0, ADatcom.aInitData1((byte) 0x7b, DATA, 4, 1).getRetval());
		assertArrayEquals(DATA, unit.written(0x7b));
		assertEquals(80, ADatcom.aInitData1((byte) 0x2a, DATA, 4, 1).getRetval());
	}

	@Test
	public void readReturnsReplyWrongSumGives74EmptyRtvGives21() throws Exception {
		// wrongSum adds 1 to the sum sent with each reply. An rtv code with no records answers
		// 0x15 at once.
		TestUnit.connect().read(0x99, DATA).read(0x20, DATA).wrongSum(0x20).rtv(0x98);

		ComObject read = ADatcom.aGetData1((byte) 0x99, 4, 1);
		assertEquals(0, read.getRetval());
		assertArrayEquals(DATA, read.getData());
		assertEquals(74, ADatcom.aGetData1((byte) 0x20, 4, 1).getRetval());
		assertEquals(21, ADatcom.aGetRTV((byte) 0x98, 4).getRetval());
	}

	@Test
	public void exchangeWhosePayloadIsNakedGives80AfterAGoodRead() throws Exception {
		TestUnit.connect().read(0x99, DATA).exchange(0x85, 4, DATA).nak(0x85);

		assertEquals(0, ADatcom.aGetData1((byte) 0x99, 4, 1).getRetval());
		assertEquals(80, ADatcom.aGetData2((byte) 0x85, DATA, 4, 4, 1).getRetval());
	}
}
