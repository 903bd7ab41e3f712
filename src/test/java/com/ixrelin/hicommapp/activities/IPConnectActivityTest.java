package com.ixrelin.hicommapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.TestUnit;
import com.ixrelin.hicommapp.util.MacConnected;
import com.ixrelin.hicommapp.util.UnitConnected;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.UnitStandIn;

@RunWith(RobolectricTestRunner.class)
public class IPConnectActivityTest {

	@Test
	public void badAddressIsRefusedAndGoodOneConnectsAndOpensTheMenu() throws Exception {
		// An Evolution unit (0x0F0F) of system type 0x17 in lanes, with firmware 1.10.0.
		UnitStandIn unit = TestUnit.serve().write(0xB2, 88).read(0x99, new byte[] {0x0F, 0x0F, 0x17, 0x00})
				.read(81, new byte[] {1, 0, 10, 0, 0, 0});
		IPConnectActivity screen = Robolectric.buildActivity(IPConnectActivity.class).setup().get();

		// 127.0.0 has only three parts and is refused. The alert is checked after the main looper
		// is idled.
		enter(screen, "127.0.0", String.valueOf(unit.port()), "1234");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Invalid IP Address", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		enter(screen, "127.0.0.1", String.valueOf(unit.port()), "1234");
		TestUnit.idleUntil(screen::isFinishing, 10000);
		Intent options = shadowOf(screen).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), options.getComponent().getClassName());
		// Here the menu's MESSAGE is the serial typed, not a device name.
		assertEquals("1234", options.getStringExtra("com.ixrelin.hicommapp.MESSAGE"));
		byte[] code = unit.written(0xB2);
		// Serial 1234 is written low byte first: 0xD2 | 0x04 << 8 = 210 + 1024.
		assertEquals(1234, (code[0] & 0xFF) | (code[1] & 0xFF) << 8);
		assertEquals(0x17, UnitConnected.SystemType);
		assertEquals(10, UnitConnected.VersionMinor);
		// hasTags is expected for type 0x17 at firmware minor version 10.
		assertTrue(MacConnected.hasTags);
	}

	/**
	 * Fills in address, port and serial and presses connect. The same screen is used for both
	 * attempts, so each call overwrites all three fields.
	 */
	private static void enter(IPConnectActivity screen, String address, String port, String serial) {
		((EditText) screen.findViewById(R.id.etIP)).setText(address);
		((EditText) screen.findViewById(R.id.etPort)).setText(port);
		((EditText) screen.findViewById(R.id.etSerial)).setText(serial);
		screen.findViewById(R.id.btnConnectIP).performClick();
	}
}
