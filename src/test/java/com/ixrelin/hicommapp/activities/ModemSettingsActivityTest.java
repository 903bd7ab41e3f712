/*
 * Tests the modem settings screen that is reached from OptionsActivity, against a unit that
 * TestUnit connects. The unit helpers first put a system type and firmware version into
 * UnitConnected, which decides the blocks read and the tabs built. They then chain a reply for
 * each block the screen reads and a size for each block it writes. Command 0x67 replies are queued
 * with rtv and polled until their isFinished code ends the run, and a query then reads details
 * under 0xFE. Tests cover query and upload output, timeouts and read errors, leaving mid-query,
 * tab contents and the bytes an update writes.
 */
package com.ixrelin.hicommapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.TestUnit;
import com.ixrelin.hicommapp.service.ADatcom;
import com.ixrelin.hicommapp.util.MacConnected;
import com.ixrelin.hicommapp.util.ModemSettings;
import com.ixrelin.hicommapp.util.UnitConnected;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import standin.UnitStandIn;

@RunWith(RobolectricTestRunner.class)
public class ModemSettingsActivityTest {

	/**
	 * Blocks are little-endian, so the shorts put here are read low byte first, as the spare3 and
	 * isFinished values need.
	 */
	private static ByteBuffer block(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Puts text at an offset and returns the same buffer, so calls can nest. The text has no
	 * terminator and relies on the block's zero fill after it.
	 */
	private static ByteBuffer text(ByteBuffer block, int at, String text) {
		block.position(at);
		return block.put(text.getBytes());
	}

	/**
	 * Reads a fixed-width field back. trim removes the zero padding as well, because it drops
	 * every char up to a space.
	 */
	private static String text(byte[] payload, int at, int length) {
		return new String(payload, at, length).trim();
	}

	/** A unit of the type and firmware the connect screens found. */
	private static UnitStandIn unit(int type, int major, int minor, int patch) throws Exception {
		UnitConnected.SystemType = type;
		UnitConnected.IsEvolution = true;
		UnitConnected.VersionMajor = major;
		UnitConnected.VersionMinor = minor;
		UnitConnected.VersionPatch = patch;
		// Cleared so a flag left by an earlier test cannot change what this unit's screen reads.
		MacConnected.hasExtendedConfig = false;
		return TestUnit.connect();
	}

	/**
	 * Type 0x21 at firmware 2.5.0, which has the FTP (spare3 bit 0), Ethernet (commsType 2), third
	 * modem config and tunnel blocks. Usage 1 with the schedule makes both schedules editable; the
	 * dial-out schedule has midnight and Monday; spare3 is 1, low byte first.
	 */
	private static UnitStandIn unit21() throws Exception {
		ByteBuffer lp = block(72).put(0, (byte) 1).put(1, (byte) 1).put(25, (byte) 1).put(69, (byte) 2).put(70, (byte) 1);
		// A short 1 at offset 0, the host at 2, the port text at 42 and the NTP server at 50. The
		// update asserts read the edited port and server back at 42 and 50.
		ByteBuffer tunnel = text(text(text(block(256).putShort(0, (short) 1), 2, "tunnel.example"), 42, "4500"), 50, "ntp.example");
		// One read reply per block the screen loads, one write size per block an update sends, and
		// 0x66, 0x65 and 0xB0 accepted as bare instructions.
		return unit(0x21, 2, 5, 0)
				.read(0x63, lp.array())
				.read(0x7a, text(text(block(150), 0, "apn.gprs"), 120, "10.1.2.3").array())
				.read(0x2e, text(block(128).putShort(0, (short) 1).put(4, (byte) 1), 8, "192.168.0.9").array())
				.read(0x20, block(2).putShort(0, (short) 1).array())
				.read(0x54, text(block(512), 0, "apn.three").array())
				.read(0x16, tunnel.array())
				.write(0x7b, 150).write(0x64, 72).write(0x2f, 128).write(0x2a, 2).write(0x55, 512).write(0x15, 256)
				.instruction(0x66).instruction(0x65).instruction(0xB0);
	}

	/** Type 0x19 at firmware 1.2.0: no tunnel, commsType 0, and phone number 0123 in its 0x54 block. */
	private static UnitStandIn unit19() throws Exception {
		// The 72-byte 0x63 block is all zeros. The 0x54 block is 200 bytes here instead of 512,
		// with the phone number at offset 136.
		return unit(0x19, 1, 2, 0)
				.read(0x63, block(72).array()).read(0x7a, block(150).array())
				.read(0x54, text(block(200), 136, "0123").array())
				.write(0x7b, 150).write(0x64, 72).write(0x55, 200);
	}

	/** Options screen, then its modem button; returns once the settings have been read. */
	private static ModemSettingsActivity openModem() {
		return modemScreen().get();
	}

	private static ActivityController<ModemSettingsActivity> modemScreen() {
		// The menu opens for serial 1234 and shows 1234 in its date/time label when the unit
		// answers no date. Waiting for that text means its start-up reads are done.
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class,
				new Intent().putExtra("com.ixrelin.hicommapp.MESSAGE", "1234")).setup().get();
		TextView dateTime = (TextView) options.findViewById(R.id.tvDateTime);
		TestUnit.idleUntil(() -> "1234".contentEquals(dateTime.getText()), 10000);
		options.findViewById(R.id.btnQuery).performClick();
		// The modem screen reads its blocks behind a progress dialog, so setup returns before the
		// reads finish and waitForDialog waits for them.
		ActivityController<ModemSettingsActivity> modem = Robolectric.buildActivity(ModemSettingsActivity.class,
				shadowOf(options).getNextStartedActivity()).setup();
		waitForDialog();
		return modem;
	}

	private static void waitForDialog() {
		// Only the dialog that is latest at call time is watched, so call this right after the
		// action that shows one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TestUnit.idleUntil(() -> !dialog.isShowing(), 20000);
	}

	private static void showTab(ModemSettingsActivity modem, int tab) {
		((TabHost) modem.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// One pass of idling lets work posted by the tab change run before fields are read.
		TestUnit.idleUntil(() -> true, 0);
	}

	private static String field(ModemSettingsActivity modem, int id) {
		return ((TextView) modem.findViewById(id)).getText().toString().trim();
	}

	private static boolean checked(ModemSettingsActivity modem, int id) {
		return ((CompoundButton) modem.findViewById(id)).isChecked();
	}

	/** The 68-byte 0x67 reply: modem text and the signed isFinished code. */
	private static byte[] command(String text, int isFinished) {
		// isFinished is the short at offset 64 of the 68-byte reply, and the text starts at offset
		// 0.
		return text(block(68).putShort(64, (short) isFinished), 0, text).array();
	}

	@Test
	public void queryShowsTheModemInfoAndReportsATimeout() throws Exception {
		// Status 0x22 is "registered to home network"; signal 20 is 2 * 20 - 113 dBm.
		ByteBuffer info = text(text(block(54), 0, "FW 4.10"), 24, "Net One").putShort(48, (short) 0x22).putShort(50, (short) 20);
		// Code 0 keeps the polling going and 1234 ends it, after which the details are read from
		// 0xFE.
		UnitStandIn unit = unit21().rtv(0x67, command("AT+CREG?", 0), command("OK", 1234)).read(0xFE, info.array());
		ModemSettingsActivity modem = openModem();

		modem.findViewById(R.id.btnQuery).performClick();
		waitForDialog();
		// A query sends 0x66 once, however many polls follow.
		assertEquals(1, unit.allWritten(0x66).size());
		// Each polled text goes on its own line.
		assertEquals("AT+CREG?\nOK", field(modem, R.id.etSerial));
		assertEquals("FW 4.10", field(modem, R.id.lblFirmwareV));
		assertEquals("Registered to home network", field(modem, R.id.lblNStatus));
		assertEquals("Net One", field(modem, R.id.lblNName));
		assertEquals("Good (-73 dBm)", field(modem, R.id.lblSStregnth));

		// -46 ends the polling with the details and a timeout alert.
		unit.rtv(0x67, command("", -46));
		modem.findViewById(R.id.btnQuery).performClick();
		waitForDialog();
		// The timeout alert can come after the progress dialog closes, so the test waits for its
		// message instead of checking once.
		TestUnit.idleUntil(() -> "Modem timeout".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000);
		assertEquals("FW 4.10", field(modem, R.id.lblFirmwareV));
	}

	@Test
	public void queryOnAClosedLinkShowsAnError() throws Exception {
		unit21();
		ModemSettingsActivity modem = openModem();
		// The link is closed after the screen has read its settings, so only the query meets the
		// closed link.
		ADatcom.aCloseCon();

		modem.findViewById(R.id.btnQuery).performClick();
		waitForDialog();
		TestUnit.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Error receiving modem information".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000);
	}

	@Test
	public void aTimeoutOrAFailedDetailFetchTakesTheSpinnerDown() throws Exception {
		// A -46 poll ends the upload with a timeout alert. The zeroed 0xFE details are used only
		// by the later query.
		UnitStandIn unit = unit21().rtv(0x67, command("", -46)).read(0xFE, block(54).array());
		ModemSettingsActivity modem = openModem();

		modem.findViewById(R.id.btnUpload).performClick();
		waitForDialog();
		assertEquals("Modem timeout", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

		// This query polls to the end, but wrongSum makes its 0xFE read fail, which has its own
		// message.
		unit.rtv(0x67, command("", 1234)).wrongSum(0xFE);
		modem.findViewById(R.id.btnQuery).performClick();
		waitForDialog();
		assertEquals("Error receiving modem query details",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void leavingTheScreenDuringAQueryEndsItsWorkerQuietly() throws Exception {
		unit21().rtv(0x67, command("AT", 0), command("AT", 0), command("AT", 0));
		ActivityController<ModemSettingsActivity> screen = modemScreen();
		// Exceptions thrown on any thread after the screen is gone land here, where the test can
		// see them.
		AtomicReference<Throwable> uncaught = new AtomicReference<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.set(e));
		try {
			screen.get().findViewById(R.id.btnQuery).performClick();
			TestUnit.idleUntil(() -> "AT".equals(field(screen.get(), R.id.etSerial)), 20000);
			// Three queued 0 codes keep the query polling while the screen is destroyed.
			screen.pause().stop().destroy();
			// The next poll comes 800 ms on, with the fragment detached.
			long end = System.currentTimeMillis() + 3000;
			// Waits about 3 s, long enough for the next poll, and stops early if an exception was
			// caught.
			TestUnit.idleUntil(() -> uncaught.get() != null || System.currentTimeMillis() > end, 10000);
			assertNull(uncaught.get());
		} finally {
			// The default handler is global to the JVM, so it is restored even when the assertion
			// fails.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void uploadSends65AndPollsUntilFinished() throws Exception {
		UnitStandIn unit = unit21().rtv(0x67, command("Uploading", 0), command("Upload done", 1234))
				.read(0xFE, text(block(54), 0, "FW 4.10").array());
		ModemSettingsActivity modem = openModem();

		modem.findViewById(R.id.btnUpload).performClick();
		waitForDialog();
		// Upload sends 0x65 and not the query's 0x66, but it polls 0x67 and reads 0xFE details in
		// the same way.
		assertEquals(1, unit.allWritten(0x65).size());
		assertEquals(0, unit.allWritten(0x66).size());
		assertEquals("Uploading\nUpload done", field(modem, R.id.etSerial));
		assertEquals("FW 4.10", field(modem, R.id.lblFirmwareV));
	}

	@Test
	public void tabsShowTheBlocksAndUpdateWritesTheEditsAndReadsBack() throws Exception {
		UnitStandIn unit = unit21();
		ModemSettingsActivity modem = openModem();

		showTab(modem, 1);
		assertTrue(checked(modem, R.id.rbSch));
		assertTrue(checked(modem, R.id.cbEthernet));
		assertTrue(checked(modem, R.id.cbFTP));
		// The FTP box starts ticked from spare3, read as 1 from the 0x20 block. Unticking it
		// clears bit 0, so the update writes 0, 0 under 0x2a.
		modem.findViewById(R.id.cbFTP).performClick();

		showTab(modem, 2);
		// The APN comes from the 0x54 block, apn.three, not the 0x7a block's apn.gprs. The IP
		// address comes from offset 120 of 0x7a.
		assertEquals("apn.three", field(modem, R.id.etApn));
		assertEquals("10.1.2.3", field(modem, R.id.etIpAddress));
		((EditText) modem.findViewById(R.id.etApn)).setText("apn.new");

		showTab(modem, 3);
		assertTrue(checked(modem, R.id.cb12a));
		assertTrue(checked(modem, R.id.cbMonday));
		// All-hours sets the 24 hour flags that the update writes at bytes 1 to 24 of 0x64.
		modem.findViewById(R.id.btnAllHours).performClick();

		showTab(modem, 4);
		// All-days sets the seven flags written at bytes 56 to 62.
		modem.findViewById(R.id.btnAllDays).performClick();

		showTab(modem, 5);
		assertTrue(checked(modem, R.id.rbAlwaysEstab));

		showTab(modem, 6);
		// The DHCP box reflects byte 4 of the 0x2e block, which goes back as 1 at byte 4 of the
		// 0x2f write.
		assertTrue(checked(modem, R.id.cbConfigureDHCP));
		assertEquals("192.168.0.9", field(modem, R.id.etModuleIP));
		((EditText) modem.findViewById(R.id.etNTPServerAddr)).append("s");

		showTab(modem, 7);
		assertTrue(checked(modem, R.id.cbEnableTunnel));
		assertEquals("tunnel.example", field(modem, R.id.etTunnelHost));
		((EditText) modem.findViewById(R.id.etTunnelPort)).setText("4600");

		modem.findViewById(R.id.btnUpdate).performClick();
		waitForDialog();
		byte[] lp = unit.written(0x64);
		byte[] ones = new byte[24];
		Arrays.fill(ones, (byte) 1);
		assertArrayEquals(ones, Arrays.copyOfRange(lp, 1, 25));
		assertArrayEquals(Arrays.copyOf(ones, 7), Arrays.copyOfRange(lp, 56, 63));
		// Bytes 70 and 71 are not edited on any tab, so they go back as read.
		assertArrayEquals(new byte[] {1, 0}, Arrays.copyOfRange(lp, 70, 72));
		// The new APN is written to both APN blocks: a 40-byte field in 0x7b and a 128-byte field
		// in 0x55.
		assertEquals("apn.new", text(unit.written(0x7b), 0, 40));
		assertEquals("apn.new", text(unit.written(0x55), 0, 128));
		assertArrayEquals(new byte[] {0, 0}, unit.written(0x2a));
		assertEquals(1, unit.written(0x2f)[4]);
		assertEquals("4600", text(unit.written(0x15), 42, 8));
		// The NTP server keeps its read value with the appended s.
		assertEquals("ntp.examples", text(unit.written(0x15), 50, 40));
		// The stand-in still answers with the blocks it was given: the shown tab is read back.
		assertEquals("4500", field(modem, R.id.etTunnelPort));
		// After read-back the options hold the unit's block again, so the last hour flag that
		// all-hours set is back to 0.
		assertEquals(0, ModemSettings.lpModemOptions.DOutHrSchedule[23]);
	}

	@Test
	public void aUnitWithoutTunnelOrEthernetAfterOneWithThemReadsOnlyItsOwnBlocks() throws Exception {
		// The type 0x21 screen is opened and closed first, so any state it leaves in the statics
		// is present when the type 0x19 unit connects.
		unit21();
		openModem().finish();
		unit19();
		ModemSettingsActivity modem = openModem();

		// No tunnel tab is built for type 0x19 at firmware 1.2.0.
		assertNull(shadowOf((TabHost) modem.findViewById(android.R.id.tabhost)).getSpecByTag("tunnel"));
		showTab(modem, 2);
		// The phone number is read from offset 136 of the 200-byte 0x54 block.
		assertEquals("0123", field(modem, R.id.etPhone));
	}

	@Test
	public void phoneNumberIsEditableOnType19FromFirmware120() throws Exception {
		UnitStandIn unit = unit19();
		ModemSettingsActivity modem = openModem();

		showTab(modem, 2);
		EditText phone = (EditText) modem.findViewById(R.id.etPhone);
		assertTrue(phone.isEnabled());
		assertEquals("0123", field(modem, R.id.etPhone));
		phone.append("9");
		modem.findViewById(R.id.btnUpdate).performClick();
		waitForDialog();
		// The appended digit comes back in the 20-byte field at offset 136 of the 0x55 write, so
		// 0123 becomes 01239.
		assertEquals("01239", text(unit.written(0x55), 136, 20));
	}
}
