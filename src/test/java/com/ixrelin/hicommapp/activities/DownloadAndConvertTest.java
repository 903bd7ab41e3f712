/*
 * Checks the download screens and the conversion screen end to end against a unit served on a
 * loopback port. A test scripts the unit with read replies and with exchanges, each of which fixes
 * a request size and lists replies served in order. It opens DownloadVBVActivity or
 * DownloadActivity from OptionsActivity by unit type, picks days from the list built from the 0x96
 * day index, and answers the email question. Downloaded hours land in a folder named after the
 * unit under Downloads/HiComm and are zipped into HiComm. convert then runs ConvertActivity on
 * that zip and reads the csv it writes into a folder named after the zip.
 */
package com.ixrelin.hicommapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.TestUnit;
import com.ixrelin.hicommapp.util.UnitConnected;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import standin.UnitStandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadAndConvertTest {

	/**
	 * The folder under the shared Downloads directory that holds the zips and the per-unit and
	 * per-zip folders.
	 */
	private final File hicomm = new File(
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "HiComm");

	@Test
	public void vehicleDataOfTheChosenDayIsDownloadedZippedOfferedByEmailAndConvertedToRows() throws Exception {
		// Slot 0 a full day (21/03/2024), slot 1 empty, slot 2 hours 5 and 23 of 22/03/2024.
		UnitStandIn unit = cmuUnit(redim(3))
				.exchange(0x85, 4, coordinates(5, 13, 23, 2))
				// A battery packet; class 7 has no axles, so it is skipped; class 120 (25 axles),
				// class 5 (CAR, 2 axles, from 0x92) and class 111 (3N), each with its lane byte.
				.exchange(0x86, 6, new byte[] {127, 20, 1, 2, 3, 7, 0x05, 120, 0x31, 5, 0x02, 111, 0x03}, new byte[] {5, 0x04});
		// Type 18 with the name CMU 1234 opens DownloadVBVActivity.
		DownloadVBVActivity download = openDownload(DownloadVBVActivity.class, "CMU 1234", 18);
		ListView days = download.findViewById(R.id.listView1);
		// Slot 1's zeros are left out, so three slots give two rows.
		TestUnit.idleUntil(() -> days.getCount() == 2, 10000);
		// 0x180315 reads as year 0x18 (24), month 3 and day 0x15 (21). All 24 low bits of
		// 0x01FFFFFF are set, hence Full Day; 0x01800020 sets only bits 5 and 23.
		assertEquals("Thursday, Mar 21 2024\nFull Day", days.getItemAtPosition(0).toString());
		assertEquals("Friday, Mar 22 2024\nPartial Day", days.getItemAtPosition(1).toString());
		download.findViewById(R.id.btnAll).performClick();
		assertEquals(2, days.getCheckedItemCount());
		download.findViewById(R.id.btnNone).performClick();
		assertEquals(0, days.getCheckedItemCount());
		// Only the second day, 22/03/2024, is checked.
		shadowOf(days).performItemClick(1);

		download.findViewById(R.id.btnDownload).performClick();
		answer("Email downloaded files?", DialogInterface.BUTTON_POSITIVE);

		// The 0x85 request names the day as 22, month 3, year 24, then 0.
		assertArrayEquals(new byte[] {0x16, 0x03, 0x18, 0x00}, unit.written(0x85));
		// coordinates(5, 13, 23, 2) gives hour 5 thirteen bytes and hour 23 two, so the two 0x86
		// replies fill one file per hour, named by date and hour, with the .inf beside them.
		File zip = onlyZip();
		assertEquals(Arrays.asList("22032024.05", "22032024.23", "22032024.inf"), entries(zip));
		try (ZipFile file = new ZipFile(zip)) {
			// The first storage threshold, after the date, redim info and class names, low byte first.
			byte[] inf = file.getInputStream(file.getEntry("22032024.inf")).readAllBytes();
			assertArrayEquals(new byte[] {2, 1, 0, 1}, Arrays.copyOfRange(inf, 8 + 4 + 1100 + 16, 8 + 4 + 1100 + 20));
		}
		// The started activity wraps the email in EXTRA_INTENT: an ACTION_SEND carrying the zip's
		// file Uri.
		Intent email = shadowOf(download).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Uri.fromFile(zip), email.getParcelableExtra(Intent.EXTRA_STREAM));

		List<String> rows = convert(zip, "22032024.csv");
		// One header line plus one row per vehicle; the battery packet and the class 7 with no
		// axles give no row.
		assertEquals(5, rows.size());
		List<String> vehicles = new ArrayList<>();
		for (String row : rows.subList(1, 5)) {
			// The -1 limit keeps trailing empty fields, so every row must split into its 32
			// columns.
			String[] field = row.split(",", -1);
			assertEquals(32, field.length);
			assertEquals("22/03/2024", field[3]);
			// Fields 4, 6, 14 and 16 hold the time, lane, class name and axle count.
			vehicles.add(field[4] + " lane " + field[6] + " " + field[14] + " " + field[16]);
		}
		// Class 5 takes CAR and 2 axles from the 0x92 block, while class 120 shows UC with 25
		// axles and class 111 shows 3N with 3.
		assertEquals(Arrays.asList("05:00:00 lane 1 UC 25", "05:00:00 lane 2 CAR 2", "05:00:00 lane 3 3N 3",
				"23:00:00 lane 4 CAR 2"), vehicles);
	}

	@Test
	public void aSaveWhoseZipFailsKeepsTheDownloadedFiles() throws Exception {
		// One day with hour 5 only, two bytes long.
		cmuUnit(redim(3)).exchange(0x85, 4, coordinates(5, 2)).exchange(0x86, 6, new byte[] {5, 0x02});
		DownloadVBVActivity download = openDownload(DownloadVBVActivity.class, "CMU 1234", 18);
		ListView days = download.findViewById(R.id.listView1);
		TestUnit.idleUntil(() -> days.getCount() == 2, 10000);
		shadowOf(days).performItemClick(1);
		// A folder inside a folder of the site's, which the zip, one folder level deep, cannot take.
		File site = new File(hicomm, "CMU 1234");
		// mkdirs makes both the site folder and the nested old/inner folder.
		new File(site, "old/inner").mkdirs();

		download.findViewById(R.id.btnDownload).performClick();
		answer("Email downloaded files?", DialogInterface.BUTTON_NEGATIVE);

		// The failed zip is reported by a toast, yet the hour file stays in the site folder.
		assertEquals("Error saving files", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(site, "22032024.05").exists());
	}

	@Test
	public void aBadFirstReadOfTheStorageDaysIsJudgedOnItsGoodRetry() throws Exception {
		// The first 0x99 reply gives 400 days of storage, over the 365 allowed; the retry gives 3.
		cmuUnit(new byte[] {(byte) 0x90, 0x01, 2, 0}, redim(3));
		// The days are judged on the second 0x99 reply, 3 days, so the index's two valid slots are
		// listed.
		DownloadVBVActivity download = openDownload(DownloadVBVActivity.class, "CMU 1234", 18);
		ListView days = download.findViewById(R.id.listView1);
		TestUnit.idleUntil(() -> days.getCount() == 2, 10000);
	}

	@Test
	public void macDataIsDownloadedKeptAsAZipAndConvertedToRows() throws Exception {
		byte[] block = new byte[2048];
		// Site 0x0100002A prints as 16777258 and the equipment as 7. The short 28 at 12 equals the
		// two 14-byte records at 26 and 40, which follow two six-byte times at 14 and 20, 07:00
		// and 08:00 of 22/03/24.
		ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 0x0100002A).putInt(8, 7).putShort(12, (short) 28)
				.put(14, new byte[] {22, 3, 24, 7, 0, 0, 22, 3, 24, 8, 0, 0})
				// An entry at 07:05:30 of a smart phone, and an exit at minute 200 - 196 on
				// antenna 1 with a tag.
				.put(26, new byte[] {5, 30, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, 1, 0, 2, 0x0C, 0, 100, 0})
				.put(40, new byte[] {(byte) 200, 10, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, 1, 0, 2, 0x0C, 0x13, 90, 0});
		// 0x80 in the day index marks hour 7 only, and the map gives hour 7 the whole 2048-byte
		// block.
		TestUnit.connect().read(0x99, redim(1)).read(0x96, day(0x01000080, 0x180316))
				.exchange(0x85, 4, coordinates(7, 2048)).exchange(0x86, 6, block);
		// Type 23 opens DownloadActivity instead of the VBV screen.
		DownloadActivity download = openDownload(DownloadActivity.class, "BLUE 77", 23);
		ListView days = download.findViewById(R.id.listView1);
		TestUnit.idleUntil(() -> days.getCount() == 1, 10000);
		download.findViewById(R.id.btnAll).performClick();

		download.findViewById(R.id.btnDownload).performClick();
		answer("Email downloaded files?", DialogInterface.BUTTON_NEGATIVE);

		// Declining the email still saves the zip and shows Saved.
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// RSSI bytes 100 and 90 print as -28 and -38, 128 less. The exit's time comes from minute
		// 200 - 196 = 4 and second 10 within the 07 hour.
		assertEquals(Arrays.asList(
				"Site:,16777258,",
				"Equipment Number:,7,",
				"Date/Time, MAC, COD, Class Description, Direction, RSSI, Antenna, Tag,",
				"22/03/2024 07:05:30,AA BB CC DD EE 01 ,00 02 0C ,Smart Phone,Entry,-28,0,0,",
				"22/03/2024 07:04:10,AA BB CC DD EE 01 ,,,Exit,-38,1,1,"), convert(onlyZip(), "22032024_MAC.csv"));
	}

	/** A CMU unit with two lanes whose class 5 is a two-axle CAR; redims are the 0x99 replies. */
	private static UnitStandIn cmuUnit(byte[]... redims) throws Exception {
		// Axle counts take two bytes per class, with class 5's at 10, and names take eight bytes
		// per class from 220, with class 5's at 260.
		byte[] axleNames = new byte[1100];
		axleNames[10] = 2;
		System.arraycopy("CAR     ".getBytes(), 0, axleNames, 220 + 5 * 8, 8);
		// Three eight-byte slots: a full 21/03, an empty one, and 22/03 with hours 5 and 23.
		byte[] index = ByteBuffer.allocate(24).put(day(0x01FFFFFF, 0x180315)).put(new byte[8])
				.put(day(0x01800020, 0x180316)).array();
		// The 0x90 block carries 2, 1, 0, 1 at offset 16, which the .inf copies as the first
		// storage threshold.
		return TestUnit.connect().read(0x99, redims).read(0x96, index).read(0x92, axleNames)
				.read(0x90, Arrays.copyOf(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 0, 1}, 52))
				.read(0xB4, new byte[336]);
	}

	/** Connects as the connect screens do and clicks the menu's Download for a unit of systemType. */
	private static <T extends Activity> T openDownload(Class<T> screen, String unitName, int systemType) {
		UnitConnected.SystemType = systemType;
		UnitConnected.IsEvolution = false;
		// The MESSAGE extra is the unit name, which also names the folder that the hour files go
		// to.
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OptionsActivity.class)
						.putExtra("com.ixrelin.hicommapp.MESSAGE", unitName)).setup().get();
		TextView unitTime = (TextView) options.findViewById(R.id.tvDateTime);
		// The options screen shows the name in tvDateTime once it has started.
		TestUnit.idleUntil(() -> unitName.equals(unitTime.getText().toString()), 10000);
		options.findViewById(R.id.btnDownload).performClick();
		Intent started = shadowOf(options).getNextStartedActivity();
		// The options screen picks the download screen from SystemType; this checks it picked the
		// expected one.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Converts zip from MainActivity's data button and returns the lines of the csv it makes. */
	private List<String> convert(File zip, String csv) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnFirmware).performClick();
		ConvertActivity convert = Robolectric.buildActivity(ConvertActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView files = convert.findViewById(R.id.listView);
		// Only the single zip in HiComm is offered for conversion.
		assertEquals(1, files.getCount());
		assertEquals(zip.getName(), files.getItemAtPosition(0));
		shadowOf(files).performItemClick(0);
		answer("Convert " + zip.getName() + "?", DialogInterface.BUTTON_POSITIVE);
		TestUnit.idleUntil(() -> "Conversion Complete".equals(latestMessage()), 10000);
		// The csv lands in a folder named after the zip without its .zip ending.
		String folder = zip.getName().substring(0, zip.getName().length() - 4);
		return Files.readAllLines(new File(new File(hicomm, folder), csv).toPath());
	}

	/** Waits for the dialog that asks message and presses button. */
	private static void answer(String message, int button) {
		// Presses the button on the latest dialog once its message matches, then idles so the
		// click's work runs.
		TestUnit.idleUntil(() -> message.equals(latestMessage()), 10000);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into the text null instead of failing, so the
		// polling just keeps waiting.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private File onlyZip() {
		// listFiles looks only at HiComm itself, not into the site folders.
		File[] zips = hicomm.listFiles((folder, name) -> name.endsWith(".zip"));
		assertEquals(1, zips.length);
		return zips[0];
	}

	private static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<>();
		try (ZipFile file = new ZipFile(zip)) {
			file.stream().forEach(entry -> names.add(entry.getName()));
		}
		// Sorted by name so the order of the zip's entries does not matter.
		names.sort(null);
		return names;
	}

	private static byte[] redim(int days) {
		// Days as a little-endian short, then 2 lanes.
		return new byte[] {(byte) days, 0, 2, 0};
	}

	private static byte[] day(int validFlag, int date) {
		// A valid flag whose low 24 bits mark hours, then the date as 0xYYMMDD, both low byte
		// first.
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(validFlag).putInt(date).array();
	}

	/** A memory map that gives each hour its byte count: hour, bytes, hour, bytes... */
	private static byte[] coordinates(int... hourBytes) {
		ByteBuffer map = ByteBuffer.allocate(192).order(ByteOrder.LITTLE_ENDIAN);
		// Each hour's start goes at hour × 4 and its end at 96 + hour × 4, and end minus start is
		// the byte count. For example, coordinates(5, 13) puts 0x1000 at offset 20 and 0x100D at
		// offset 116.
		for (int i = 0; i < hourBytes.length; i += 2)
			map.putInt(hourBytes[i] * 4, 0x1000 * (i + 1)).putInt(96 + hourBytes[i] * 4, 0x1000 * (i + 1) + hourBytes[i + 1]);
		return map.array();
	}
}
