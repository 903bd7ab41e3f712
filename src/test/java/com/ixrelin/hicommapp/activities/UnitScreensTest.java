package com.ixrelin.hicommapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.TestUnit;
import com.ixrelin.hicommapp.service.ADatcom;
import com.ixrelin.hicommapp.types.typeFirmwareData;
import com.ixrelin.hicommapp.util.MacConnected;
import com.ixrelin.hicommapp.util.UnitConnected;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jxl.Workbook;
import standin.UnitStandIn;

/** The jobs of the connected unit's menu: status and clock, live vehicles, about, log, firmware. */
@RunWith(RobolectricTestRunner.class)
public class UnitScreensTest {

	/**
	 * The serial handed to the menu as its MESSAGE extra; the about screen shows it and the
	 * exported log's file name starts with it.
	 */
	private static final String SERIAL = "1234";

	/**
	 * Root of the Firmware and Logs folders the screens use, under the public Downloads directory.
	 */
	private final File hicomm = new File(
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "HiComm");

	@Test
	public void statusShowsTheUnitsReadingsAndClockAndSetsItsDateAndTime() throws Exception {
		// The readings are little-endian shorts: 215 at 4 shows as 21.50 Degrees, 12340 at 6 as
		// 12.34 Volts and 2500 at 8 as 2.50 Volts. The clock replies go out in order and the last
		// one repeats. The menu's clock read in options() takes 10:00:00, so the screen's polls
		// see 14:05:09 and then 14:05:12. Code 0x6A takes a 24-byte write.
		UnitStandIn unit = TestUnit.connect()
				.read(0x87, block(10).putShort(4, (short) 215).putShort(6, (short) 12340).putShort(8, (short) 2500).array())
				.read(0xAD, text(block(12), 0, "21/03/2024"))
				.read(0xAB, text(block(9), 0, "10:00:00"), text(block(9), 0, "14:05:09"), text(block(9), 0, "14:05:12"))
				.write(0x6A, 24);
		OptionsActivity options = options(26, 1, 0);
		ActivityController<StatusActivity> controller = Robolectric.buildActivity(StatusActivity.class,
				started(options, R.id.btnStatus, StatusActivity.class)).setup();
		StatusActivity status = controller.get();
		TestUnit.idleUntil(() -> "14:05:09".equals(text(status, R.id.tvTime)), 10000);
		assertEquals("2.50 Volts", text(status, R.id.lblBattery));
		assertEquals("21.50 Degrees", text(status, R.id.lblTemp));
		assertEquals("12.34 Volts", text(status, R.id.lblSource));
		assertEquals("21/03/2024", text(status, R.id.tvDate));

		status.findViewById(R.id.btnSetDateTime).performClick();
		answer("Are you sure you want to update the time/date?", DialogInterface.BUTTON_POSITIVE);
		TestUnit.idleUntil(() -> "Time/Date set".equals(ShadowToast.getTextOfLatestToast()), 10000);
		byte[] written = unit.written(0x6A);
		// In the 24-byte date/time write, bytes 2 to 11 hold today's date as dd/MM/yyyy and bytes
		// 14 to 21 hold an hh:mm:ss time. Only the time's shape is checked, since it is the device
		// clock at the moment of sending.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), new String(written, 2, 10));
		assertTrue(new String(written, 14, 8).matches("\\d\\d:\\d\\d:\\d\\d"));
		// Clock polling goes on after the write until the last reply, which repeats from then on,
		// shows.
		TestUnit.idleUntil(() -> "14:05:12".equals(text(status, R.id.tvTime)), 10000);
		controller.pause().stop().destroy();
	}

	@Test
	public void statusLeftWhileItsDateIsReadLeavesNoClockTimer() throws Exception {
		UnitStandIn unit = TestUnit.connect().read(0x87, new byte[10]).read(0xAD, text(block(12), 0, "21/03/2024"))
				.read(0xAB, text(block(9), 0, "14:05:09"));
		OptionsActivity options = options(26, 1, 0);
		// The hold is set after options() returns, so only commands sent from here on wait.
		unit.hold(0xAD);
		ActivityController<StatusActivity> controller = Robolectric.buildActivity(StatusActivity.class,
				started(options, R.id.btnStatus, StatusActivity.class)).setup();
		TestUnit.idleUntil(() -> unit.holding(0xAD), 10000);
		// The screen is destroyed while its date read waits. Once released, the reply still
		// reaches tvDate, and one second later the screen's clock timer must be cancelled.
		controller.pause().stop().destroy();
		unit.release(0xAD);
		TestUnit.idleUntil(() -> "21/03/2024".equals(text(controller.get(), R.id.tvDate)), 10000);
		pass(1000);
		assertTrue(cancelled(controller.get().timer));
	}

	@Test
	public void settingTheClockWaitsForARunningClockReadAndAScreenLeftMeanwhileLeavesNoClockTimer() throws Exception {
		UnitStandIn unit = TestUnit.connect().read(0x87, new byte[10]).read(0xAD, text(block(12), 0, "21/03/2024"))
				.read(0xAB, text(block(9), 0, "14:05:09")).write(0x6A, 24);
		OptionsActivity options = options(26, 1, 0);
		ActivityController<StatusActivity> controller = Robolectric.buildActivity(StatusActivity.class,
				started(options, R.id.btnStatus, StatusActivity.class)).setup();
		StatusActivity status = controller.get();
		TestUnit.idleUntil(() -> "14:05:09".equals(text(status, R.id.tvTime)), 10000);
		// With the clock read pinned, the set request is confirmed and given half a second. Then
		// the write is held and the clock read let go, so the write can reach the unit only after
		// the clock read is answered.
		unit.hold(0xAB);
		TestUnit.idleUntil(() -> unit.holding(0xAB), 10000);
		status.findViewById(R.id.btnSetDateTime).performClick();
		answer("Are you sure you want to update the time/date?", DialogInterface.BUTTON_POSITIVE);
		pass(500);
		unit.hold(0x6A).release(0xAB);
		// Waiting for the held 0x6A shows that the write came after the released clock read.
		TestUnit.idleUntil(() -> unit.holding(0x6A), 10000);

		// The screen is left while its write waits. The toast and the written date must still
		// come, and 1.5 s later the clock timer must be cancelled.
		controller.pause().stop().destroy();
		unit.release(0x6A);
		TestUnit.idleUntil(() -> "Time/Date set".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), new String(unit.written(0x6A), 2, 10));
		pass(1500);
		assertTrue(cancelled(status.timer));
	}

	@Test
	public void liveVehiclesOfACmuV2ComeThroughTheShortRecordAndPauseAndBackWork() throws Exception {
		// A 128-byte short record: 2 axles at 0, lane index 0 at 16 (shown as Lane 1), speed 48 at
		// 18 and length 45 at 58. The class text goes at 8 and the time text at 84.
		ByteBuffer record = block(128).putShort(0, (short) 2).putShort(16, (short) 0).putShort(18, (short) 48)
				.putShort(20, (short) 900).putShort(38, (short) 700).putShort(58, (short) 45);
		text(record, 8, "CAR");
		text(record, 84, "14:05:09");
		// Lane 0's direction name sits at offset 16 of the 336-byte block. Two records are queued,
		// so a poll during the pause would add a second entry. The 0xB0 instruction is stored
		// without an answer.
		TestUnit.connect().read(0xB4, text(block(336), 16, "Northbound")).rtv(0x98, record.array(), record.array())
				.instruction(0xB0);
		RtvActivity rtv = liveVehicles(26);
		ListView list = (ListView) rtv.findViewById(R.id.listView);
		TestUnit.idleUntil(() -> "14:05:09\nLane 1,  Northbound,  Speed 48\nCAR,  2 axles,  Length 45"
				.equals(list.getItemAtPosition(0)), 10000);

		rtv.findViewById(R.id.btnPause).performClick();
		assertEquals("Resume", ((TextView) rtv.findViewById(R.id.btnPause)).getText().toString());
		// Two seconds of real time pass while paused; the second record must not appear, so the
		// count stays at 1.
		long end = System.currentTimeMillis() + 2000;
		TestUnit.idleUntil(() -> System.currentTimeMillis() > end, 5000);
		assertEquals(1, list.getCount());
		rtv.findViewById(R.id.btnBack).performClick();
		assertTrue(rtv.isFinishing());
	}

	@Test
	public void liveVehiclesLeftWhileTheDirectionsAreReadSchedulesNoPoll() throws Exception {
		// The directions read is held so that Back is pressed before the screen has its lane
		// names. After the release, 1.5 s pass before the screen is checked.
		UnitStandIn unit = TestUnit.connect().read(0xB4, new byte[336]).hold(0xB4);
		RtvActivity rtv = liveVehicles(26);
		TestUnit.idleUntil(() -> unit.holding(0xB4), 10000);
		rtv.findViewById(R.id.btnBack).performClick();
		unit.release(0xB4);
		long end = System.currentTimeMillis() + 1500;
		TestUnit.idleUntil(() -> System.currentTimeMillis() > end, 5000);
		assertTrue(rtv.isFinishing());
	}

	@Test
	public void liveVehiclesOfABlueUnitAreMacRecords() throws Exception {
		// A 48-byte MAC record. The bytes from 4 are day 21, month 3, year 24 and 14:05:09, shown
		// as 14:05:09 21/3/2024. The six bytes at 10 print as hex pairs, each followed by a space.
		// The byte 80 at 44 shows as -48, and the short 1 at 46 as Antenna 1.
		ByteBuffer record = block(48).putInt(0, 7).put(4, new byte[] {21, 3, 24, 14, 5, 9})
				.put(10, new byte[] {0x00, 0x11, 0x22, 0x33, 0x44, 0x55}).put(44, (byte) 80).putShort(46, (short) 1);
		text(record, 16, "Phone");
		text(record, 36, "IN");
		TestUnit.connect().rtv(0x6F, record.array()).instruction(0xB0);
		MacConnected.hasStatusByte = false;
		// System type 23 gets its records from code 0x6F, and no 0xB4 directions code is declared
		// for it.
		RtvActivity rtv = liveVehicles(23);
		ListView list = (ListView) rtv.findViewById(R.id.listView);
		TestUnit.idleUntil(() -> "14:05:09 21/3/2024\nAntenna 1,  IN,  -48\nPhone,  00 11 22 33 44 55 "
				.equals(list.getItemAtPosition(0)), 10000);
		rtv.findViewById(R.id.btnBack).performClick();
	}

	@Test
	public void liveVehiclesOfOtherUnitsAreFullRecords() throws Exception {
		// A 226-byte full record for system type 27: 5 axles at 0, lane index 1 at 16 (shown as
		// Lane 2), speed 52 at 18 and length 160 at 116. The class text goes at 8 and the time
		// text at 142.
		ByteBuffer record = block(226).putShort(0, (short) 5).putShort(16, (short) 1).putShort(18, (short) 52)
				.putShort(116, (short) 160);
		text(record, 8, "HGV");
		text(record, 142, "14:05:09");
		ByteBuffer directions = block(336);
		text(directions, 16, "Northbound");
		// Lane index 1 takes its name from offset 56, which is 40 bytes after lane 0's name at 16.
		TestUnit.connect().read(0xB4, text(directions, 56, "Southbound")).rtv(0x98, record.array()).instruction(0xB0);
		RtvActivity rtv = liveVehicles(27);
		ListView list = (ListView) rtv.findViewById(R.id.listView);
		TestUnit.idleUntil(() -> "14:05:09\nLane 2,  Southbound,  Speed 52\nHGV,  5 axles,  Length 160"
				.equals(list.getItemAtPosition(0)), 10000);
		rtv.findViewById(R.id.btnBack).performClick();
	}

	@Test
	public void aboutShowsSerialFirmwareSystemTypeAndFlashDetails() throws Exception {
		// In the 202-byte block from 0xF6, the comment is at 70, the customer at 150 and the
		// shipped date at 190. Code 0x88 answers with 184 zero bytes, and 0xBC gives the firmware
		// as text.
		ByteBuffer flash = block(202);
		text(flash, 70, "Counts on the bypass");
		text(flash, 150, "County Council");
		TestUnit.connect().read(0x88, new byte[184]).read(0xF6, text(flash, 190, "01/02/2020"))
				.read(0xBC, text(block(60), 0, "1.40"));
		OptionsActivity options = options(26, 1, 0);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				started(options, R.id.btnAbout, AboutActivity.class)).setup().get();
		TestUnit.idleUntil(() -> text(about, R.id.etShipped).equals("01/02/2020"), 10000);
		assertEquals(SERIAL, text(about, R.id.etSerial1));
		assertEquals("1.40", text(about, R.id.etFirmware1).trim());
		// System type 26 is named HI-TRAC CMU V2, with a U+FFFD replacement character after
		// HI-TRAC.
		assertEquals("HI-TRAC\ufffd CMU V2", text(about, R.id.etSystem));
		assertEquals("Counts on the bypass", text(about, R.id.etComment));
		assertEquals("County Council", text(about, R.id.etCustomer));
	}

	@Test
	public void unitLogIsShownFilteredExportedAndOfferedByEmail() throws Exception {
		ByteBuffer log = block(256 * 16);
		// There are 256 entries of 16 bytes. Within each entry, a level short sits at +2, six date
		// bytes (day, month, year, hour, minute, second) at +4, a code short at +10 and an int
		// value at +12. Level 2, code 1 and value 7 read as WARNING, RESET_REASON: 7; level 3,
		// code 2 and value 9 read as ERROR, RESET_LOG: 9.
		log.putShort(18, (short) 2).put(20, new byte[] {21, 3, 24, 14, 5, 9}).putShort(26, (short) 1).putInt(28, 7);
		log.putShort(34, (short) 3).put(36, new byte[] {22, 3, 24, 8, 0, 0}).putShort(42, (short) 2).putInt(44, 9);
		// A level the app does not name is listed under All only.
		log.putShort(50, (short) 5).put(52, new byte[] {23, 3, 24, 10, 0, 0}).putShort(58, (short) 1).putInt(60, 11);
		TestUnit.connect().read(0x50, log.array());
		OptionsActivity options = options(33, 1, 0);
		LogActivity logScreen = Robolectric.buildActivity(LogActivity.class,
				started(options, R.id.btnLog, LogActivity.class)).setup().get();
		ListView entries = logScreen.findViewById(R.id.listView1);
		// The unfiltered list holds all 256 entries.
		TestUnit.idleUntil(() -> entries.getCount() == 256, 10000);
		assertEquals("21/03/2024 14:05:09 \nWARNING, RESET_REASON: 7", entries.getItemAtPosition(1));
		assertEquals("23/03/2024 10:00:00 \n5, RESET_REASON: 11", entries.getItemAtPosition(3));
		Spinner filter = logScreen.findViewById(R.id.spnFilter);
		// Spinner position 2 keeps only the ERROR entry; position 3 keeps two entries.
		filter.setSelection(2);
		TestUnit.idleUntil(() -> entries.getCount() == 1, 10000);
		assertEquals("22/03/2024 08:00:00 \nERROR, RESET_LOG: 9", entries.getItemAtPosition(0));
		filter.setSelection(3);
		TestUnit.idleUntil(() -> entries.getCount() == 2, 10000);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logScreen.findViewById(R.id.btnEmail).performClick();
		answer("Email log file?", DialogInterface.BUTTON_POSITIVE);
		// The export writes exactly one file to HiComm/Logs, named with the serial, then _log_,
		// then two groups of six digits.
		File[] files = new File(hicomm, "Logs").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches(SERIAL + "_log_\\d{6}_\\d{6}\\.xls"));
		Workbook workbook = Workbook.getWorkbook(files[0]);
		// On sheet 0, row 8 holds the ERROR entry, with level 3 in column 2 and RESET_LOG in
		// column 3.
		assertEquals("RESET_LOG", workbook.getSheet(0).getCell(3, 8).getContents());
		assertEquals("3", workbook.getSheet(0).getCell(2, 8).getContents());
		workbook.close();
		Intent email = shadowOf(logScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Uri.fromFile(files[0]), email.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void firmwareRefusesAFileOfAnotherUnitSendsAMatchingOneAndTheMenuClosesTheLink() throws Exception {
		// 300 bytes of i*7: this makes one full 256-byte page plus 44 bytes, and a byte sum well
		// above 0xFF.
		byte[] firmware = new byte[300];
		for (int i = 0; i < firmware.length; i++)
			firmware[i] = (byte) (i * 7);
		File folder = new File(hicomm, "Firmware");
		folder.mkdirs();
		Files.write(new File(folder, "Firmware_BLUE-T_2.01.dat").toPath(), firmware);
		Files.write(new File(folder, "Firmware_BLUE_1.0.dat").toPath(), firmware);
		// notes.txt must stay off the list; only two entries are counted.
		Files.write(new File(folder, "notes.txt").toPath(), firmware);
		// Code 0x7E takes a 12-byte header and 0x7F takes 256-byte pages.
		UnitStandIn unit = TestUnit.connect().write(0x7E, 12).write(0x7F, 256);
		// System type 0x17 refuses the BLUE-T file and sends the BLUE one.
		OptionsActivity options = options(0x17, 1, 0);
		Intent started = started(options, R.id.btnFirmware, FirmwareActivity.class);
		FirmwareActivity upgrade = Robolectric.buildActivity(FirmwareActivity.class, started).setup().get();
		ListView files = upgrade.findViewById(R.id.listView);
		assertEquals(2, files.getCount());

		upload(files, "Firmware_BLUE-T_2.01.dat");
		answer("Invalid firmware file for unit type", DialogInterface.BUTTON_POSITIVE);
		assertNull(unit.written(0x7E));

		upload(files, "Firmware_BLUE_1.0.dat");
		answer("The unit will now restart", DialogInterface.BUTTON_POSITIVE);
		typeFirmwareData header = new typeFirmwareData();
		header.setArray(unit.written(0x7E));
		// The expected checksum adds each byte as unsigned, 0 to 255, and is compared to the
		// header's checksum.
		int checksum = 0;
		for (byte b : firmware)
			checksum += b & 0xFF;
		assertEquals(0x17, header.processor);
		assertEquals(300, header.size);
		assertEquals(checksum, header.checksum);
		assertEquals(256, header.pageSize);
		List<byte[]> pages = unit.allWritten(0x7F);
		assertEquals(2, pages.size());
		assertArrayEquals(Arrays.copyOf(firmware, 256), pages.get(0));
		// Only the first 44 bytes of the last page are compared; the rest of its 256 bytes is not
		// checked.
		assertArrayEquals(Arrays.copyOfRange(firmware, 256, 300), Arrays.copyOf(pages.get(1), 44));

		assertTrue(upgrade.isFinishing());
		// The firmware screen's result code is handed to the menu here, after which the menu must
		// finish.
		shadowOf(options).receiveResult(started, shadowOf(upgrade).getResultCode(), null);
		assertTrue(options.isFinishing());
		assertEquals(98, ADatcom.aGetData1((byte) 0x99, 4, 1).getRetval());
	}

	@Test
	public void aCmuV1TakesOnlyCmuV1FilesAndOnFirmware140AHeaderWithoutPageSize() throws Exception {
		// This unit reports firmware 1.40 from 0xBC, and its header write is 10 bytes long.
		UnitStandIn unit = TestUnit.connect().read(0xBC, text(block(60), 0, "1.40")).write(0x7E, 10).write(0x7F, 256);
		// System type 18 lists three files, and the V2 and V3 files must both be refused.
		ListView files = firmwareList(18, "Firmware_CMU_V2_1.2.dat", "Firmware_CMU_V3_1.0.dat", "Firmware_CMU_1.41.dat");

		upload(files, "Firmware_CMU_V2_1.2.dat");
		answer("Invalid firmware file for unit type", DialogInterface.BUTTON_POSITIVE);
		upload(files, "Firmware_CMU_V3_1.0.dat");
		answer("Invalid firmware file for unit type", DialogInterface.BUTTON_POSITIVE);
		assertNull(unit.written(0x7E));

		upload(files, "Firmware_CMU_1.41.dat");
		answer("The unit will now restart", DialogInterface.BUTTON_POSITIVE);
		// In the 10-byte header, 0x12 is system type 18, followed by a zero byte. Then come the
		// file length 3 and the sum 1+2+3 = 6, each as four little-endian bytes, with no page
		// size.
		assertArrayEquals(new byte[] {0x12, 0, 3, 0, 0, 0, 6, 0, 0, 0}, unit.written(0x7E));
	}

	@Test
	public void firmwareThatCannotBeReadIsReportedAndNotSent() throws Exception {
		UnitStandIn unit = TestUnit.connect().write(0x7E, 12).write(0x7F, 256);
		ListView files = firmwareList(0x17, "Firmware_BLUE_1.0.dat");
		// The file is listed and then deleted before it is picked, so reading it fails.
		new File(hicomm, "Firmware/Firmware_BLUE_1.0.dat").delete();

		upload(files, "Firmware_BLUE_1.0.dat");
		answer("Unable to read firmware file", DialogInterface.BUTTON_POSITIVE);
		assertNull(unit.written(0x7E));
	}

	@Test
	public void aBlue2RefusesAFileOfAnotherUnitOrOneThatCannotBeReadAndSendsItsOwn() throws Exception {
		UnitStandIn unit = TestUnit.connect().write(0x7E, 12).write(0x7F, 256);
		// For system type 0x24, BLUE is another unit's file, BLUE2SLAVE is deleted after listing
		// and BLUE2MASTER is the one sent.
		ListView files = firmwareList(0x24, "Firmware_BLUE_1.0.dat", "Firmware_BLUE2SLAVE_1.0.dat", "Firmware_BLUE2MASTER_1.0.dat");
		new File(hicomm, "Firmware/Firmware_BLUE2SLAVE_1.0.dat").delete();

		upload(files, "Firmware_BLUE_1.0.dat");
		answer("Invalid firmware file for unit type", DialogInterface.BUTTON_POSITIVE);
		upload(files, "Firmware_BLUE2SLAVE_1.0.dat");
		answer("Unable to read firmware file", DialogInterface.BUTTON_POSITIVE);
		assertNull(unit.written(0x7E));

		upload(files, "Firmware_BLUE2MASTER_1.0.dat");
		answer("The unit will now restart", DialogInterface.BUTTON_POSITIVE);
		typeFirmwareData header = new typeFirmwareData();
		header.setArray(unit.allWritten(0x7E).get(0));
		// The master file's header carries processor 0x27 and size 3, the length of each file
		// firmwareList writes.
		assertEquals(0x27, header.processor);
		assertEquals(3, header.size);
	}

	/** The menu as the IP connect leaves it for a unit of systemType, once it has read the unit's clock. */
	private static OptionsActivity options(int systemType, int major, int minor) {
		// These static fields outlive a test, so every menu sets all of them before it is built.
		UnitConnected.SystemType = systemType;
		UnitConnected.IsEvolution = true;
		UnitConnected.VersionMajor = major;
		UnitConnected.VersionMinor = minor;
		UnitConnected.VersionPatch = 0;
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class,
				new Intent().putExtra("com.ixrelin.hicommapp.MESSAGE", SERIAL)).setup().get();
		// Waits until the menu shows the unit's date and time, so the menu's clock read is
		// finished before the test goes on.
		TestUnit.idleUntil(() -> text(options, R.id.tvDateTime).length() > 0, 10000);
		return options;
	}

	/** Clicks the menu's button and returns the intent of the screen it starts. */
	private static Intent started(OptionsActivity options, int button, Class<? extends Activity> screen) {
		options.findViewById(button).performClick();
		Intent intent = shadowOf(options).getNextStartedActivity();
		// Fails at once if the button started a screen other than the one the test builds next.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static RtvActivity liveVehicles(int systemType) {
		OptionsActivity options = options(systemType, 1, 0);
		return Robolectric.buildActivity(RtvActivity.class, started(options, R.id.btnRTV, RtvActivity.class)).setup().get();
	}

	/** The file list of the firmware screen that the menu of a unit of systemType opens, over
	 *  three-byte files of the given names in the Firmware folder. */
	private ListView firmwareList(int systemType, String... names) throws IOException {
		File folder = new File(hicomm, "Firmware");
		folder.mkdirs();
		for (String name : names)
			Files.write(new File(folder, name).toPath(), new byte[] {1, 2, 3});
		OptionsActivity options = options(systemType, 1, 0);
		return Robolectric.buildActivity(FirmwareActivity.class,
				started(options, R.id.btnFirmware, FirmwareActivity.class)).setup().get().findViewById(R.id.listView);
	}

	/** Picks the file in the firmware list and confirms its upload. */
	private static void upload(ListView files, String name) {
		// Clicks each item equal to name; file names in one folder are unique, so this is at most
		// one click.
		for (int i = 0; i < files.getCount(); i++)
			if (name.equals(files.getItemAtPosition(i)))
				shadowOf(files).performItemClick(i);
		answer("Upload " + name + "?", DialogInterface.BUTTON_POSITIVE);
	}

	/** Waits for the dialog whose message or title is text and clicks its button. */
	private static void answer(String text, int button) {
		TestUnit.idleUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null message or title into "null" instead of throwing, so a
			// dialog that has only one of them can still match.
			return dialog != null && (text.equals(String.valueOf(shadowOf(dialog).getMessage()))
					|| text.equals(String.valueOf(shadowOf(dialog).getTitle())));
		}, 10000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TestUnit.idleUntil(() -> true, 0);
	}

	/** Whether timer has been cancelled: a cancelled timer takes no task. */
	private static boolean cancelled(Timer timer) {
		try {
			// Timer.schedule throws IllegalStateException on a cancelled timer. On a live timer,
			// the empty task is scheduled a minute out and the timer is then cancelled, so the
			// check also stops a timer it finds running.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			timer.cancel();
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/** Runs the main looper for millis of real time. */
	private static void pass(int millis) {
		long end = System.currentTimeMillis() + millis;
		// The timeout is millis plus 5 s, which leaves the wait room to reach its end time.
		TestUnit.idleUntil(() -> System.currentTimeMillis() > end, millis + 5000);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ByteBuffer block(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] text(ByteBuffer block, int at, String text) {
		// An absolute put leaves the position unchanged, so several texts can go into one block.
		// The backing array is returned, and getBytes uses the platform's default charset.
		block.put(at, text.getBytes());
		return block.array();
	}
}
