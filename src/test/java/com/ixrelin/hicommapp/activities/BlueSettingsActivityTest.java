/*
 * Checks BlueSettingsActivity against a unit that TestUnit serves on a loopback port. Each test
 * scripts the unit's read replies by code and the payload size each write code accepts. open sets
 * UnitConnected and MacConnected, passes through OptionsActivity and waits for the Antenna tab to
 * fill. tab switches the FragmentTabHost, whose tab classes hold their widgets in static fields
 * that the assertions read, and update presses Update and waits. The byte constants below serve
 * both as replies and as expected writes, so a round trip with no edits must write them back byte
 * for byte.
 */
package com.ixrelin.hicommapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.TestUnit;
import com.ixrelin.hicommapp.util.BlueSettings;
import com.ixrelin.hicommapp.util.MacConnected;
import com.ixrelin.hicommapp.util.UnitConnected;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.UnitStandIn;

@RunWith(RobolectricTestRunner.class)
public class BlueSettingsActivityTest {

	// Buffer size 0x90, timeout 30 s enabled, macEnabled 0xC3 (primary, auxiliary, field cal and
	// bit 0x80: a low byte of 0x80 or more), power 0x35, clock calibration +5 enabled.
	private static final byte[] MAC = put(new byte[32], 0, 0x90, 0x00, 0x03, 0x1E, 0xC3, 0x00, 0x35, 0x45, 0x11, 0x22);
	// spareInt 0x0190 at the end.
	private static final byte[] FIELD_CAL = text(text(text(put(put(new byte[68], 66, 0x90, 0x01), 0, 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F,
			0xA1, 0xB2, 0xC3, 0xD4, 0xE5, 0xF6), 18, 16, "CAL ONE"), 34, 16, "CAL TWO"), 50, 16, "CAL THREE");
	/**
	 * Serial 0x04D2 (1234), low byte first, then two space-padded texts and a 40-byte field at 48
	 * left blank; the factory test expects REBOOT or RESET written into that field.
	 */
	private static final byte[] SECURITY = text(text(text(put(new byte[88], 0, 0xD2, 0x04), 4, 24, "TDCS"), 28, 20, "ENGINEER"), 48, 40, "");
	// commsType 1.
	private static final byte[] MODEM = put(new byte[72], 69, 1);
	// MAC schedule 8 am and Monday, BT schedule noon.
	private static final byte[] SCHEDULE = put(put(put(new byte[56], 8, 1), 24, 1), 31 + 12, 1);

	/**
	 * Set by open for each test. The assertions read the latest payload the screen wrote with a
	 * code through written.
	 */
	private UnitStandIn unit;

	@Test
	public void readFillsTheTabsAndUpdateWritesBackWhatWasRead() throws Exception {
		BlueSettingsActivity settings = open(36, MAC);

		// 0xC3 checks the primary, auxiliary and field cal boxes, while display mode stays off.
		assertTrue(BlueAntenna.auxBtn.isChecked() && BlueAntenna.fieldCalBtn.isChecked());
		assertFalse(BlueAntenna.displayModeBtn.isChecked());
		// 144 is 0x90 from byte 0, and 30 is 0x1E from byte 3.
		assertEquals("144", BlueAntenna.bufferSizeTxt.getText().toString());
		assertEquals("30", BlueAntenna.bufferTimeoutTxt.getText().toString());
		assertEquals(1, BlueAntenna.spnRepeat.getSelectedItemPosition());
		// The power byte 0x35 splits into its low nibble 5 for the primary spinner and its high
		// nibble 3 for the auxiliary one.
		assertEquals(5, BlueAntenna.primPowerSpn.getSelectedItemPosition());
		assertEquals(3, BlueAntenna.auxPowerSpn.getSelectedItemPosition());
		tab(settings, 1);
		// mac1 shows bytes 0 to 5 of the field cal block as spaced hex.
		assertEquals("0A 1B 2C 3D 4E 5F", BlueFieldCal.mac1.getText().toString());
		assertEquals("CAL THREE", BlueFieldCal.string3.getText().toString());
		tab(settings, 2);
		// Schedule byte 8 is 8 am and byte 24 is Monday, so MAC hours run from byte 0 and days
		// from byte 24.
		assertTrue(BlueMacSch.cb8a.isChecked() && BlueMacSch.cbMon.isChecked());
		assertFalse(BlueMacSch.cb9a.isChecked() || BlueMacSch.cbTues.isChecked());
		tab(settings, 3);
		// BT hours start at byte 31, so byte 43 is noon.
		assertTrue(BlueBTSch.cb12p.isChecked());
		assertFalse(BlueBTSch.cb8a.isChecked());
		tab(settings, 4);
		assertEquals(1, BlueFactory.spnComms.getSelectedItemPosition());
		assertEquals("1234", BlueFactory.tvSerial.getText().toString());
		// The clock spinner's zero sits at position 31, so the served +5 selects position 36.
		assertEquals(31 + 5, BlueFactory.spnClockFreq.getSelectedItemPosition());
		// The serial stays locked until the factory key is entered.
		assertFalse(BlueFactory.tvSerial.isEnabled());

		// Nothing was edited, so each block must go back exactly as it was read.
		update(settings);
		assertArrayEquals(MAC, unit.written(0x6D));
		assertArrayEquals(FIELD_CAL, unit.written(0x5D));
		assertArrayEquals(SCHEDULE, unit.written(0x62));
		assertArrayEquals(MODEM, unit.written(0x64));
		assertArrayEquals(SECURITY, unit.written(0xDC));
	}

	@Test
	public void eachTabsEditsAreWrittenAndReadBack() throws Exception {
		// The read-back clears bit 0x80 of macEnabled.
		byte[] readBack = put(put(MAC.clone(), 0, 0x20), 4, 0x43);
		// The second 0x6C reply is what the read after Update returns.
		BlueSettingsActivity settings = open(37, MAC, readBack);

		BlueAntenna.fastScanModeBtn.performClick();
		// An emptied timeout keeps the 30 s served while the buffer and its unit change.
		BlueAntenna.bufferTimeoutTxt.setText("");
		BlueAntenna.bufferTgl.performClick();
		BlueAntenna.spnRepeat.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		tab(settings, 1);
		BlueFieldCal.mac1.setText("01 02 03 04 05 06");
		// Three bytes are not a whole address, so the expected write keeps mac2's served bytes A1
		// to F6 at offsets 6 to 11.
		BlueFieldCal.mac2.setText("01 02 03");
		// mac3 showed the zero bytes 12 to 17, and changing its first digit to 7 makes byte 12
		// 0x70.
		BlueFieldCal.mac3.getText().replace(0, 1, "7");
		BlueFieldCal.string1.setText("NEW ONE");
		tab(settings, 2);
		BlueMacSch.btnAllDays.performClick();
		BlueMacSch.btnAllHours.performClick();
		tab(settings, 3);
		BlueBTSch.btnAllHours.performClick();
		tab(settings, 0);
		BlueAntenna.testingModeBtn.performClick();

		update(settings);
		// Byte 2 drops to 0 after the edits while byte 3 keeps 0x1E. The fast scan and testing
		// mode clicks together add 16 and 8 to 0xC3, giving 0xDB.
		assertArrayEquals(put(MAC.clone(), 2, 0x00, 0x1E, 0xC3 | 16 | 8), unit.written(0x6D));
		assertArrayEquals(text(put(put(FIELD_CAL.clone(), 0, 1, 2, 3, 4, 5, 6), 12, 0x70), 18, 16, "NEW ONE"), unit.written(0x5D));
		byte[] allOn = new byte[56];
		// All days and all hours on both schedules fill bytes 0 to 54; byte 55 stays 0.
		Arrays.fill(allOn, 0, 55, (byte) 1);
		assertArrayEquals(allOn, unit.written(0x62));
		// Buffer size 32 is the read-back's 0x20, which shows the tab was refilled after the
		// update.
		TestUnit.idleUntil(() -> BlueAntenna.bufferSizeTxt.getText().toString().equals("32"), 5000);
		// The read-back's boxes and bits alone make up macEnabled at the next click.
		BlueAntenna.testingModeBtn.performClick();
		// 0x43 from the read-back plus 8 from this click gives 75. The fast scan 16 and the 0x80
		// bit held before the update are gone.
		assertEquals(1 | 2 | 8 | 64, BlueSettings.macSettings.macEnabled);
	}

	@Test
	public void factoryKeyUnlocksSerialCommsClockRebootAndReset() throws Exception {
		BlueSettingsActivity settings = open(23, MAC);
		tab(settings, 4);
		// A wrong key leaves the factory fields locked and shows a toast.
		enterKey("123");
		assertEquals("Error activating engineer mode", ShadowToast.getTextOfLatestToast());
		assertFalse(BlueFactory.tvSerial.isEnabled());
		enterKey("456");
		assertTrue(BlueFactory.tvSerial.isEnabled());

		BlueFactory.tvSerial.setText("4321");
		BlueFactory.spnComms.setSelection(2);
		// Position 26 is -5 against the zero at 31.
		BlueFactory.spnClockFreq.setSelection(31 - 5);
		shadowOf(Looper.getMainLooper()).idle();
		BlueFactory.cbReboot.performClick();
		update(settings);
		// 4321 is 0x10E1, so it is written low byte first, and the reboot box puts REBOOT in the
		// field at 48.
		assertArrayEquals(text(put(SECURITY.clone(), 0, 0xE1, 0x10), 48, 40, "REBOOT"), unit.written(0xDC));
		// Comms spinner position 2 is written as byte 69 of the 0x64 block.
		assertEquals(2, unit.written(0x64)[69]);
		// -5 is 5 plus the sign bit 32, with the enable bit 64 as served.
		assertEquals(5 + 32 + 64, unit.written(0x6D)[7]);

		// Unchecking the clock box clears the enable bit 64 in byte 7 on the next write.
		BlueFactory.cbClockFreq.performClick();
		BlueFactory.cbReset.performClick();
		// update's wait would pass at once here, since 0xDC has already been written, so the test
		// waits for the reset dialog instead.
		settings.findViewById(R.id.btnUpdate).performClick();
		TestUnit.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Unit reset".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000);
		assertEquals("RESET", new String(unit.written(0xDC), 48, 40).trim());
		assertEquals(0, unit.written(0x6D)[7] & 64);
		// Confirming the reset dialog finishes the settings screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
	}

	// Connects the link to the stand-in and sets the unit type and its features as GetDevicesActivity
	// does, then opens Settings from the options screen and waits for the read to fill the Antenna tab.
	private BlueSettingsActivity open(int systemType, byte[]... macReplies) throws Exception {
		// Each read code gets its reply and each write code the payload size it accepts. The MAC
		// replies are served in order, one for each 0x6C read.
		unit = TestUnit.connect().read(0x5C, FIELD_CAL).read(0x6C, macReplies).read(0xB1, SECURITY)
				.read(0x63, MODEM).read(0x61, SCHEDULE).write(0x6D, 32).write(0x5D, 68).write(0x62, 56)
				.write(0x64, 72).write(0xDC, 88);
		UnitConnected.SystemType = systemType;
		MacConnected.initialise();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		// Settings is pressed only after the options screen's progressD has closed.
		TestUnit.idleUntil(() -> !options.progressD.isShowing(), 5000);
		options.findViewById(R.id.btnSettings).performClick();
		// Robolectric records the started intent instead of launching it, so the test builds the
		// settings screen from that intent.
		BlueSettingsActivity settings = Robolectric.buildActivity(BlueSettingsActivity.class,
				shadowOf(options).getNextStartedActivity()).setup().get();
		// The read ends by closing its dialog, then posts the refresh of the Antenna tab.
		TestUnit.idleUntil(() -> !settings.progress2.isShowing(), 10000);
		// The refresh comes only after the dialog closes, so some real time passes before the
		// Antenna tab is polled for primBtn.
		Thread.sleep(200);
		TestUnit.idleUntil(() -> BlueAntenna.primBtn.isChecked(), 10000);
		return settings;
	}

	private void update(BlueSettingsActivity settings) {
		settings.findViewById(R.id.btnUpdate).performClick();
		// Waits for a 0xDC write and a closed progress dialog. Once an earlier update has written
		// 0xDC, only the dialog decides.
		TestUnit.idleUntil(() -> unit.written(0xDC) != null && !settings.progress2.isShowing(), 10000);
	}

	private static void tab(BlueSettingsActivity settings, int index) {
		((FragmentTabHost) settings.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// Idles so that the switch and the work it posts finish before the tab's static widgets
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void enterKey(String key) {
		BlueFactory.btnFactory.performClick();
		// The key dialog is the latest AlertDialog, and the first child of its custom view is the
		// key field.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(key);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] put(byte[] bytes, int at, int... values) {
		// Each value is cut to its low 8 bits and stored from at upward. The same array is
		// returned so calls can nest, as put(put(new byte[68], 66, 0x90, 0x01), 0, ...) does.
		for (int value : values)
			bytes[at++] = (byte) value;
		return bytes;
	}

	private static byte[] text(byte[] bytes, int at, int width, String text) {
		// %-16s pads CAL ONE with nine spaces to 16 characters. A longer text is not cut by the
		// format, but only width bytes are copied. getBytes uses the default charset, which gives
		// one byte per character for these ASCII texts.
		byte[] padded = String.format("%-" + width + "s", text).getBytes();
		System.arraycopy(padded, 0, bytes, at, width);
		return bytes;
	}
}
