/*
 * Covers the start screen: its version label, the HiComm folders it makes under public Downloads,
 * the screens its buttons open, and both answers to the register dialog. Registering with a code
 * goes through two dialogs and ends in id.txt. Registering without a code opens
 * UserRegistrationActivity, which shows the device id. Buttons are pressed on the latest dialog
 * Robolectric recorded, and the main looper is idled after each press so posted work runs before
 * the next step.
 */
package com.ixrelin.hicommapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelin.hicommapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * HiComm folder under public Downloads, where the Firmware and Logs folders and id.txt are
	 * checked.
	 */
	private final File hicomm = new File(
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "HiComm");

	@Test
	public void startsShowingItsVersionMakingItsFoldersAndOpeningItsScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("Version: 1.0", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());
		// The folders already exist right after setup, before any button is pressed.
		assertTrue(new File(hicomm, "Firmware").isDirectory());
		assertTrue(new File(hicomm, "Logs").isDirectory());

		main.findViewById(R.id.btnIP).performClick();
		assertEquals(IPConnectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btnFirmware).performClick();
		assertEquals(ConvertActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btnSavedLogs).performClick();
		assertEquals(SavedLogsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerStoresTheCodeEnteredInIdTxt() throws Exception {
		// External storage is set to mounted before setup, the state in which the screen is
		// expected to save id.txt.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		main.findViewById(R.id.btnRegister).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming opens a second dialog with an edit field. Idling lets that dialog appear
		// before it is fetched as the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		// The code field is the first child of this dialog's custom view.
		AlertDialog codeDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) ((ViewGroup) codeDialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("ab12cd34ef");
		codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The code is saved in upper case with nothing added: ab12cd34ef becomes AB12CD34EF.
		assertEquals("AB12CD34EF", new String(Files.readAllBytes(new File(hicomm, "id.txt").toPath())));
	}

	@Test
	public void registerWithoutACodeShowsTheDeviceIdForSupport() {
		// ANDROID_ID is set before setup, so the registration screen has a known id to show.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c01ab");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		main.findViewById(R.id.btnRegister).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining starts UserRegistrationActivity, which is built here from the intent
		// MainActivity started.
		shadowOf(Looper.getMainLooper()).idle();
		UserRegistrationActivity registration = Robolectric.buildActivity(UserRegistrationActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		// The id ends the text in upper case: 9f3c01ab is shown as 9F3C01AB.
		assertTrue(((TextView) registration.findViewById(R.id.tvRegistration)).getText().toString().endsWith("9F3C01AB"));
	}
}
