/*
 * Checks CmuSettingsActivity with units served on a loopback port by TestUnit, set up as type 33
 * Evolution or as type 26 through the UnitConnected statics. Replies are built as little-endian
 * blocks with block and withText, and written payloads are read back with payload at the same
 * offsets. Each test opens the screen through OptionsActivity and waits with awaitRead for the
 * read and its posted refresh. It then edits widgets found by id on the tab shown with showTab,
 * presses Update and waits again, since Update writes and then reads back. idle runs the looper
 * once between steps.
 */
package com.ixrelin.hicommapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.TestUnit;
import com.ixrelin.hicommapp.util.UnitConnected;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.locks.LockSupport;

import standin.UnitStandIn;

@RunWith(RobolectricTestRunner.class)
public class CmuSettingsActivityTest {

	/**
	 * The block is zeroed and little-endian, so putShort(0, (short) 3) puts 03 00 at offsets 0 and
	 * 1, and any offset not set stays 0.
	 */
	private static ByteBuffer block(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] withText(ByteBuffer block, int at, String text) {
		// Moves the buffer's position so the text's bytes land from at onward; the rest of the
		// block keeps its zeros.
		block.position(at);
		return block.put(text.getBytes()).array();
	}

	private static ByteBuffer payload(UnitStandIn unit, int code) {
		// Wrapping the latest payload written with code little-endian lets getShort and getInt
		// read it at the same offsets used to build the replies.
		return ByteBuffer.wrap(unit.written(code)).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** A type 33 (Evolution, firmware 1.7.0) unit with two lanes that has every CMU block. */
	private static UnitStandIn cmu33() throws Exception {
		// The UnitConnected fields are static and outlive a test, so each setup sets all five it
		// relies on.
		UnitConnected.SystemType = 33;
		UnitConnected.IsEvolution = true;
		UnitConnected.VersionMajor = 1;
		UnitConnected.VersionMinor = 7;
		UnitConnected.VersionPatch = 0;
		// 0xD6 gives site type 3, windows 40 and 60 and the flag 1 at offset 6; 0x6B gives 100 and
		// 2 lanes; 0x88 gives spacings 300 and 250 at 66 and 68. Each write code accepts the same
		// size as the block read for it, for example 8 for 0xD7 after 0xD6.
		return TestUnit.connect()
				.read(0xD6, block(8).putShort(0, (short) 3).putShort(2, (short) 40).putShort(4, (short) 60).putShort(6, (short) 1).array())
				.read(0xB1, block(88).putInt(0, 1234).array())
				.read(0x6C, block(32).put(7, (byte) 0x45).array())
				.read(0xC0, block(48).putShort(18, (short) 1).array())
				.read(0x63, block(72).put(69, (byte) 2).array())
				.read(0x6B, block(4).putShort(0, (short) 100).putShort(2, (short) 2).array())
				.read(0x88, block(184).putInt(0, 0x01A2B3C4).putShort(66, (short) 300).putShort(68, (short) 250).array())
				.read(0x8A, block(96).putShort(0, (short) 6).putShort(4, (short) 1).putShort(12, (short) 4).array())
				.read(0xB4, withText(block(336).putShort(0, (short) 2).putShort(2, (short) 4), 16, "Northbound"))
				.write(0xD7, 8).write(0x64, 72).write(0x6D, 32).write(0xC1, 48).write(0x89, 184)
				.write(0x8B, 96).write(0xB5, 336).write(0xDC, 88);
	}

	/** A type 26 unit, not an Evolution one, at firmware 2.0.0. */
	private static void type26() {
		UnitConnected.SystemType = 26;
		UnitConnected.IsEvolution = false;
		UnitConnected.VersionMajor = 2;
		UnitConnected.VersionMinor = 0;
		UnitConnected.VersionPatch = 0;
	}

	/** Options screen, then its Settings button, as the user opens the CMU settings. */
	private static CmuSettingsActivity openSettings() {
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class,
				new Intent().putExtra("com.ixrelin.hicommapp.MESSAGE", "1234")).setup().get();
		// The options screen shows the MESSAGE extra in tvDateTime, and its showing 1234 is taken
		// as the screen having started.
		TextView dateTime = (TextView) options.findViewById(R.id.tvDateTime);
		TestUnit.idleUntil(() -> "1234".contentEquals(dateTime.getText()), 10000);
		options.findViewById(R.id.btnSettings).performClick();
		// Robolectric records the started intent without launching it, so the settings screen is
		// built from that intent.
		return Robolectric.buildActivity(CmuSettingsActivity.class,
				shadowOf(options).getNextStartedActivity()).setup().get();
	}

	/** Waits for the screen's read to end and for the refresh it posts after its dialog. */
	private static void awaitRead(CmuSettingsActivity cmu) {
		// The dialog closes before the refresh is posted. After it closes, 200 ms of real time
		// pass and the looper runs once more to apply the refresh.
		TestUnit.idleUntil(() -> !cmu.progress2.isShowing(), 20000);
		LockSupport.parkNanos(200_000_000);
		idle();
	}

	private static void idle() {
		// With a condition that is always true and no timeout, idleUntil runs the main looper once
		// for 20 ms of its clock and returns.
		TestUnit.idleUntil(() -> true, 0);
	}

	private static void showTab(CmuSettingsActivity cmu, int tab) {
		((TabHost) cmu.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// Idles so the tab's views exist and are filled before they are found by id.
		idle();
	}

	private static String text(CmuSettingsActivity cmu, int id) {
		return ((TextView) cmu.findViewById(id)).getText().toString();
	}

	private static Spinner spinner(CmuSettingsActivity cmu, int id) {
		return (Spinner) cmu.findViewById(id);
	}

	@Test
	public void readFillsTheTabsAndUpdateWritesTheChangesAndReadsThemBack() throws Exception {
		UnitStandIn unit = cmu33();
		CmuSettingsActivity cmu = openSettings();
		awaitRead(cmu);
		// These come from offsets 0, 2 and 4 of the 0xD6 block, low byte first.
		assertEquals("3", text(cmu, R.id.etSiteType));
		assertEquals("40", text(cmu, R.id.etGoodStraddleWindow));
		assertEquals("60", text(cmu, R.id.etStraddleWindow));
		((EditText) cmu.findViewById(R.id.etSiteType)).setText("5");

		showTab(cmu, 1);
		// The lane shown first is a static of CmuLane that outlives a test.
		spinner(cmu, R.id.spnLaneNumber).setSelection(0);
		idle();
		// The second short of 0x6B, 2, gives the lane count on this type 33 unit.
		assertEquals(2, spinner(cmu, R.id.spnLaneNumber).getCount());
		assertEquals(2, spinner(cmu, R.id.spnLaneType).getSelectedItemPosition());
		assertEquals(1, spinner(cmu, R.id.spnLaneFlow).getSelectedItemPosition());
		assertEquals(2, spinner(cmu, R.id.spnDirection).getSelectedItemPosition());
		assertEquals(0, spinner(cmu, R.id.spnCoupled).getSelectedItemPosition());
		// Lane 0's spacing is the short at 66 of 0x88; lane 1's, 250, is at 68.
		assertEquals("300", text(cmu, R.id.etSpacing));
		// Lane 0's details are the text at 16 of 0xB4; lane 1's start at 56, where the read-back
		// below puts its text.
		assertEquals("Northbound", text(cmu, R.id.etDetails));
		ToggleButton cluster = (ToggleButton) cmu.findViewById(R.id.tglCluster);
		// The 1 at offset 6 of 0xD6 shows as the cluster toggle checked.
		assertTrue(cluster.isChecked());

		spinner(cmu, R.id.spnLaneType).setSelection(1);
		spinner(cmu, R.id.spnLaneFlow).setSelection(0);
		spinner(cmu, R.id.spnDirection).setSelection(5);
		spinner(cmu, R.id.spnCoupled).setSelection(1);
		EditText spacing = (EditText) cmu.findViewById(R.id.etSpacing);
		spacing.setText("20");
		// 20 is refused with an alert as it is typed. 500 is kept, and 10001 typed after it is
		// not, since the 0x89 write holds 500 at 66.
		assertEquals("Invalid Sensor Spacing", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		spacing.setText("500");
		spacing.setText("10001");
		((EditText) cmu.findViewById(R.id.etDetails)).setText("Eastbound");
		cluster.performClick();
		idle();
		// Lane 0's edits are kept when lane 1 is shown; the writes below carry them.
		spinner(cmu, R.id.spnLaneNumber).setSelection(1);
		idle();
		assertEquals(1, spinner(cmu, R.id.spnLaneType).getSelectedItemPosition());
		assertEquals("250", text(cmu, R.id.etSpacing));
		// Lane 1's details field at 56 was served empty.
		assertEquals("", text(cmu, R.id.etDetails));
		spinner(cmu, R.id.spnCoupled).setSelection(1);
		idle();
		// Replaces the 0xB4 reply before Update, so the read that follows the writes serves it.
		// Lane 1, still shown, then shows the text at 56.
		unit.read(0xB4, withText(block(336), 56, "Read back"));
		cmu.findViewById(R.id.btnUpdate).performClick();
		awaitRead(cmu);

		assertEquals("Read back", text(cmu, R.id.etDetails));
		// Site type 5 comes from the edit and the windows 40 and 60 are as read. Offset 6 is now 0
		// because the cluster toggle was switched off.
		assertArrayEquals(new byte[] {5, 0, 40, 0, 60, 0, 0, 0}, unit.written(0xD7));
		assertEquals(2, unit.written(0x64)[69]);
		// Blocks that no tab edits here are written back as read: comms 2 at byte 69 and the clock
		// byte 0x45.
		assertEquals(0x45, unit.written(0x6D)[7]);
		// Offsets 16 and 18 of 0xC1 come back as 1 and 0, where the read had 0 and 1.
		assertEquals(1, payload(unit, 0xC1).getShort(16));
		assertEquals(0, payload(unit, 0xC1).getShort(18));
		// The int at 0 is kept, lane 0's spacing becomes 500 and lane 1's 250 is unchanged.
		assertEquals(0x01A2B3C4, payload(unit, 0x89).getInt(0));
		assertEquals(500, payload(unit, 0x89).getShort(66));
		assertEquals(250, payload(unit, 0x89).getShort(68));
		// After lane 0's edits, offsets 0 and 4 of 0x8B change from 6 and 1 to 4 and 0, while
		// offset 12 keeps 4.
		assertEquals(4, payload(unit, 0x8B).getShort(0));
		assertEquals(0, payload(unit, 0x8B).getShort(4));
		assertEquals(4, payload(unit, 0x8B).getShort(12));
		// Offset 0 becomes 5 and offset 2 keeps 4. Lane 0's details Eastbound are at 16, and bytes
		// after the text are not compared.
		assertEquals(5, payload(unit, 0xB5).getShort(0));
		assertEquals(4, payload(unit, 0xB5).getShort(2));
		assertEquals("Eastbound", new String(unit.written(0xB5), 16, 9));
		// Serial 1234 from 0xB1 is written back in 0xDC with the other blocks.
		assertEquals(1234, payload(unit, 0xDC).getInt(0));
	}

	private static void enterKey(CmuSettingsActivity cmu, String key) {
		cmu.findViewById(R.id.btnFactoryMode).performClick();
		// The key dialog is the latest AlertDialog, and the first child of its custom view is the
		// key field.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(key);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void key456UnlocksTheFactoryTabWhoseSettingsUpdateWrites() throws Exception {
		UnitStandIn unit = cmu33();
		CmuSettingsActivity cmu = openSettings();
		awaitRead(cmu);
		showTab(cmu, 2);
		// The factory fields stay locked until key 456 is given.
		assertFalse(cmu.findViewById(R.id.etSerial).isEnabled());
		enterKey(cmu, "455");
		assertEquals("Error activating engineer mode", ShadowToast.getTextOfLatestToast());
		enterKey(cmu, "456");
		// Shows another tab and then the factory tab again before checking that its fields are
		// enabled.
		showTab(cmu, 0);
		showTab(cmu, 2);
		assertTrue(cmu.findViewById(R.id.etSerial).isEnabled());
		assertTrue(cmu.findViewById(R.id.spnClockFreq).isEnabled());
		// Once the key is accepted, the factory button itself is disabled.
		assertFalse(cmu.findViewById(R.id.btnFactoryMode).isEnabled());

		((EditText) cmu.findViewById(R.id.etSerial)).setText("4321");
		spinner(cmu, R.id.spnComms).setSelection(1);
		// Position 28 is -3 against the zero at 31.
		spinner(cmu, R.id.spnClockFreq).setSelection(28);
		idle();
		cmu.findViewById(R.id.cbReboot).performClick();
		idle();
		cmu.findViewById(R.id.btnUpdate).performClick();
		awaitRead(cmu);
		assertEquals(1, unit.written(0x64)[69]);
		// -3 is 3 plus the sign bit 32 plus the enable bit 64, giving 0x63.
		assertEquals(0x63, unit.written(0x6D)[7]);
		assertEquals(4321, payload(unit, 0xDC).getInt(0));
		// REBOOT sits at offset 48 of the 0xDC block.
		assertEquals("REBOOT", new String(unit.written(0xDC), 48, 6));

		// The read after the first Update served 0x45 again, so the clock shows +5 once more.
		// Clearing its enable box then writes 5 alone, 0x05.
		cmu.findViewById(R.id.cbClockFreq).performClick();
		cmu.findViewById(R.id.cbFactoryReset).performClick();
		cmu.findViewById(R.id.btnUpdate).performClick();
		awaitRead(cmu);
		assertEquals(0x05, unit.written(0x6D)[7]);
		assertEquals("RESET", new String(unit.written(0xDC), 48, 5));
		AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
		// A factory reset ends in this dialog, and its OK finishes the screen.
		assertEquals("Unit reset", shadowOf(reset).getMessage());
		reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(cmu.isFinishing());
	}

	@Test
	public void clusterSwitchedOffOnAnyLaneIsOffOnAType26() throws Exception {
		// This type reads its lane info from 0x99 instead of 0x6B, and its setup serves no 0x6C,
		// 0xC0 or 0x63 block.
		type26();
		// The flag was set while lane 0 was shown.
		UnitStandIn unit = TestUnit.connect().read(0xD6, block(8).putShort(6, (short) 1).array()).read(0xB1, block(88).array())
				.read(0x99, block(4).putShort(0, (short) 365).putShort(2, (short) 2).array())
				.read(0x88, block(184).putShort(66, (short) 300).putShort(68, (short) 300).array())
				.read(0x8A, block(96).array()).read(0xB4, block(336).array())
				.write(0xD7, 8).write(0x89, 184).write(0x8B, 96).write(0xB5, 336).write(0xDC, 88);
		CmuSettingsActivity cmu = openSettings();
		awaitRead(cmu);
		showTab(cmu, 1);
		spinner(cmu, R.id.spnLaneNumber).setSelection(1);
		idle();
		ToggleButton cluster = (ToggleButton) cmu.findViewById(R.id.tglCluster);
		// On lane 1 the toggle still shows the flag from offset 6 of 0xD6.
		assertTrue(cluster.isChecked());
		cluster.performClick();
		cmu.findViewById(R.id.btnUpdate).performClick();
		awaitRead(cmu);
		// Switching the toggle off on lane 1 clears that single flag at offset 6 of 0xD7.
		assertEquals(0, payload(unit, 0xD7).getShort(6));
	}

	@Test
	public void laneInfoOfMoreThan365DaysOr8LanesIsRefused() throws Exception {
		type26();
		// The three 0x99 replies are served one per opening: 366 days, then 9 lanes, then 365 days
		// with 8 lanes.
		TestUnit.connect().read(0xD6, block(8).array()).read(0xB1, block(88).array())
				.read(0x99, block(4).putShort(0, (short) 366).putShort(2, (short) 2).array(),
						block(4).putShort(0, (short) 365).putShort(2, (short) 9).array(),
						block(4).putShort(0, (short) 365).putShort(2, (short) 8).array())
				.read(0x88, block(184).array()).read(0x8A, block(96).array()).read(0xB4, block(336).array());
		// Each refused reply shows this alert, and its OK finishes the screen, so the next opening
		// reads the next reply.
		for (int refused = 0; refused < 2; refused++) {
			CmuSettingsActivity cmu = openSettings();
			awaitRead(cmu);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Unable to get lane settings", shadowOf(alert).getMessage());
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(cmu.isFinishing());
		}
		// 365 days and 8 lanes pass; firmware 2.0.0 of type 26 then shows 2 lanes.
		CmuSettingsActivity cmu = openSettings();
		awaitRead(cmu);
		showTab(cmu, 1);
		assertEquals(2, spinner(cmu, R.id.spnLaneNumber).getCount());
	}
}
