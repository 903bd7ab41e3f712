/*
 * Tests the menu opened after a connect. It checks what the menu shows of the unit's date and
 * time, which settings screen its settings button opens for each system type, and how the link is
 * closed on disconnect, on leaving and after a drop. Links are real sockets to a UnitStandIn, or a
 * Bluetooth device from the shadow adapter. Each is handed to ADatcom.connect before the menu is
 * built.
 */
package com.ixrelin.hicommapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.TestUnit;
import com.ixrelin.hicommapp.service.ADatcom;
import com.ixrelin.hicommapp.util.UnitConnected;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.util.UUID;

import standin.UnitStandIn;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

	/**
	 * Zero-padded replies for 0xAD and 0xAB. The label shows them without the padding.
	 */
	private static final byte[] DATE = "01/02/2024\0\0".getBytes(), TIME = "12:34:56\0".getBytes();

	@Test
	public void showsTheUnitsDateAndTimeOrWhatOfThemCouldBeRead() throws Exception {
		// With both replies, the label shows the time and then the date.
		TestUnit.connect().read(0xAD, DATE).read(0xAB, TIME);
		assertEquals("Unit date/time at connect: \n12:34:56 01/02/2024", dateTimeShown());
		// With only the date answered, the label shows the date alone.
		TestUnit.connect().read(0xAD, DATE);
		assertEquals("Unit date at connect: \n01/02/2024", dateTimeShown());
		// With neither answered, the label shows the serial from the MESSAGE extra.
		TestUnit.connect();
		assertEquals("1234", dateTimeShown());
	}

	@Test
	public void settingsOpensByTheUnitsTypeAndDisconnectClosesTheLinkAndTheMenu() throws Exception {
		UnitStandIn unit = TestUnit.serve();
		// A plain socket to the local port is handed to ADatcom with no adapter or device, and the
		// test keeps it to check that it closes.
		Socket socket = new Socket("127.0.0.1", unit.port());
		ADatcom.connect(null, null, socket);
		OptionsActivity menu = open();

		// SystemType is changed after the menu is open, so the button reads it at click time. 23
		// opens BlueSettingsActivity, 18 opens CmuSettingsActivity, and 0 only shows a toast.
		UnitConnected.SystemType = 23;
		assertEquals(BlueSettingsActivity.class.getName(), settingsOpened(menu));
		UnitConnected.SystemType = 18;
		assertEquals(CmuSettingsActivity.class.getName(), settingsOpened(menu));
		UnitConnected.SystemType = 0;
		menu.findViewById(R.id.btnSettings).performClick();
		assertEquals("Not available", ShadowToast.getTextOfLatestToast());

		menu.findViewById(R.id.btnDisconnect).performClick();
		// One click on disconnect both closes the socket and finishes the menu.
		assertTrue(socket.isClosed());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void rotatingTheMenuKeepsTheLinkAndLeavingItClosesIt() throws Exception {
		UnitStandIn unit = TestUnit.serve().read(0xAD, DATE).read(0xAB, TIME);
		Socket socket = new Socket("127.0.0.1", unit.port());
		ADatcom.connect(null, null, socket);
		ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class,
				new Intent().putExtra("com.ixrelin.hicommapp.MESSAGE", "1234")).setup();
		TestUnit.idleUntil(() -> ((TextView) controller.get().findViewById(R.id.tvDateTime)).length() > 0, 10000);

		// recreate replaces the menu as on a configuration change. The link must stay open, and
		// the new instance shows the same date and time.
		OptionsActivity menu = controller.recreate().get();
		TestUnit.idleUntil(() -> ((TextView) menu.findViewById(R.id.tvDateTime)).length() > 0, 10000);
		assertEquals("Unit date/time at connect: \n12:34:56 01/02/2024",
				((TextView) menu.findViewById(R.id.tvDateTime)).getText().toString());
		assertFalse(menu.isFinishing());
		assertFalse(socket.isClosed());

		// Calling finish before destroy makes this a real exit, and only then is the socket
		// expected to close.
		menu.finish();
		controller.pause().stop().destroy();
		assertTrue(socket.isClosed());
	}

	@Test
	public void droppedLinkGivesConnectionLost() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice("00:00:00:00:00:01");
		// The Bluetooth link is given no socket. Closing the shadow's shared socket makes the link
		// fail when the menu starts.
		ADatcom.connect(adapter, device, null);
		device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();

		// Built without a MESSAGE extra. The lost link is reported as a toast and the menu
		// finishes during setup.
		OptionsActivity menu = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		assertEquals("Connection Lost", ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());
	}

	/** Opens the menu for serial 1234 and waits for what it shows of the unit's date and time. */
	private static OptionsActivity open() {
		OptionsActivity menu = Robolectric.buildActivity(OptionsActivity.class,
				new Intent().putExtra("com.ixrelin.hicommapp.MESSAGE", "1234")).setup().get();
		// The label is filled only after the unit's replies arrive, so the wait ends once it has
		// any text.
		TestUnit.idleUntil(() -> ((TextView) menu.findViewById(R.id.tvDateTime)).length() > 0, 10000);
		return menu;
	}

	private static String dateTimeShown() {
		return ((TextView) open().findViewById(R.id.tvDateTime)).getText().toString();
	}

	private static String settingsOpened(OptionsActivity menu) {
		menu.findViewById(R.id.btnSettings).performClick();
		return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
	}
}
