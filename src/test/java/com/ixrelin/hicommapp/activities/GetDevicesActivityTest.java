/*
 * Drives the Bluetooth device picker under Robolectric. A shadow adapter is switched on, found
 * devices are injected as ACTION_FOUND broadcasts, and a list item is clicked. The main path goes
 * from MainActivity's connect button to GetDevicesActivity and then to OptionsActivity. It checks
 * the list order, the serial written under 0xB2, and the type, version and flags stored in
 * UnitConnected and MacConnected. The error paths build the picker directly and return the message
 * of the last alert that is not a progress dialog. setUp must run first, because serveSocket wires
 * the streams of the socket it creates.
 */
package com.ixrelin.hicommapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.TestUnit;
import com.ixrelin.hicommapp.util.MacConnected;
import com.ixrelin.hicommapp.util.UnitConnected;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.UUID;

import standin.UnitStandIn;

@RunWith(RobolectricTestRunner.class)
public class GetDevicesActivityTest {

	/**
	 * Robolectric's shadow default adapter. found() and setUp take their devices from it through
	 * getRemoteDevice.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Created in setUp and shared by serveSocket and the failed-connect case, which closes it.
	 */
	private BluetoothSocket socket;

	@Before
	public void setUp() throws Exception {
		shadowOf(adapter).setEnabled(true);
		// The shadow hands every device the same socket, so the test can serve its streams.
		socket = adapter.getRemoteDevice("00:00:00:00:00:01")
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	@Test
	public void connectListsUnitsFoundAndOpensTheMenuWithTheVersionsFlags() throws Exception {
		// The unit answers 0x99 with 0x0F 0x0F 0x17 0x00 and 81 with 1, 0, 3, 0, 0, 0. The asserts
		// below expect SystemType 23, which is 0x17, and VersionMinor 3, the third byte of the 81
		// reply.
		UnitStandIn unit = serveSocket().read(0x99, new byte[] {0x0F, 0x0F, 0x17, 0x00})
				.read(81, new byte[] {1, 0, 3, 0, 0, 0});
		// The version left from a previous unit must not decide this unit's firmware-gated flags.
		UnitConnected.VersionMajor = UnitConnected.VersionMinor = UnitConnected.VersionPatch = 0;
		// These permissions are granted before MainActivity is set up, so its connect button runs
		// with all of them already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
				Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WAKE_LOCK);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The picker is then built from the intent this click started, so whatever MainActivity
		// puts on it reaches GetDevicesActivity.
		main.findViewById(R.id.btnConnect).performClick();
		GetDevicesActivity devices = Robolectric.buildActivity(GetDevicesActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		// The phone is reported before the unit, yet the asserts below expect the unit at position
		// 0, so the list does not keep arrival order.
		found(devices, "Phone X", "00:00:00:00:00:02", 0x20C);
		found(devices, "Blue 1234", "00:00:00:00:00:01", 0x108);
		ListView list = (ListView) devices.findViewById(R.id.listView);
		// Each list item is the name, a newline, then the address.
		assertEquals("Blue 1234\n00:00:00:00:00:01", list.getItemAtPosition(0));
		assertEquals("Phone X\n00:00:00:00:00:02", list.getItemAtPosition(1));
		// Choosing position 0 picks the unit. The picker finishing marks the end of the connect,
		// after OptionsActivity was started.
		shadowOf(list).performItemClick(0);

		TestUnit.idleUntil(devices::isFinishing, 10000);
		Intent options = shadowOf(devices).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), options.getComponent().getClassName());
		// The menu gets the device name as its MESSAGE extra, where the IP screen passes the
		// serial typed.
		assertEquals("Blue 1234", options.getStringExtra("com.ixrelin.hicommapp.MESSAGE"));
		byte[] code = unit.written(0xB2);
		// The first two bytes of the 0xB2 write give the serial low byte first: 0xD2 is 210, and
		// 0x04 << 8 is 1024, so 210 + 1024 = 1234, the digits after the space in the name.
		assertEquals(1234, (code[0] & 0xFF) | (code[1] & 0xFF) << 8);
		assertEquals(23, UnitConnected.SystemType);
		assertEquals(3, UnitConnected.VersionMinor);
		// The version was reset to 0 above, so this flag follows from type 23 at firmware 1.3.0
		// read from the unit.
		assertTrue(MacConnected.hasPedMode);
	}

	@Test
	public void nameWithoutSpaceNakedCodeAndFailedConnectAreReported() throws Exception {
		// A name with no space is refused before any socket traffic, so no UnitStandIn is served
		// for it.
		assertEquals("Invalid Unit", choose("Unit1234"));
		// The unit now NAKs the 0xB2 serial write, which the picker reports as an invalid serial.
		serveSocket().nak(0xB2);
		assertEquals("Invalid Serial", choose("Blue 1234"));
		// With the shared socket closed, the connect itself fails.
		socket.close();
		assertEquals("Unable to connect", choose("Blue 1234"));
	}

	@Test
	public void nameWithoutANumericSerialIsReported() throws Exception {
		// A null name, nothing after the space and a serial holding a letter all give the same
		// message.
		assertEquals("Invalid Unit", choose(null));
		assertEquals("Invalid Unit", choose("Blue "));
		assertEquals("Invalid Unit", choose("Blue X12"));
	}

	/**
	 * Wires a UnitStandIn to the shadow socket's streams, accepting an 88-byte write under 0xB2,
	 * and starts it. Callers chain more replies on the returned object.
	 */
	private UnitStandIn serveSocket() {
		return new UnitStandIn(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder())
				.write(0xB2, 88).start();
	}

	private void found(GetDevicesActivity devices, String name, String address, int deviceClass) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		// BluetoothClass has no public int constructor, so it is built by reflection from the raw
		// class value.
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, deviceClass)));
		// The broadcast is sent through the picker's own context. Idling the main looper delivers
		// it to the receiver before found returns.
		devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Finds and chooses one unit; returns the message of the error shown. */
	private String choose(String name) {
		// Each call builds a fresh picker without MainActivity, so the one device found is always
		// at position 0.
		GetDevicesActivity devices = Robolectric.buildActivity(GetDevicesActivity.class).setup().get();
		found(devices, name, "00:00:00:00:00:01", 0x108);
		shadowOf((ListView) devices.findViewById(R.id.listView)).performItemClick(0);
		// A ProgressDialog is also an AlertDialog and can be the latest one while connecting, so
		// the wait skips it until the error alert is shown.
		TestUnit.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog), 10000);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Clearing the recorded dialogs keeps the next call in the same test from reading this
		// alert's message.
		ShadowAlertDialog.reset();
		return message;
	}
}
