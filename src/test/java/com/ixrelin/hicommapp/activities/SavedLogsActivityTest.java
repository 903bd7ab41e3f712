/*
 * Drives the saved-logs flow end to end under Robolectric. Two empty log files are placed in
 * Downloads/HiComm/Logs, and the main screen's button starts SavedLogsActivity from the intent it
 * fired. Picking a file and confirming its dialog must then start an ACTION_SEND that carries that
 * file.
 */
package com.ixrelin.hicommapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.ixrelin.hicommapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SavedLogsActivityTest {

	@Test
	public void listsTheSavedLogsAndEmailsTheChosenOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		File logs = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "HiComm"), "Logs");
		// createNewFile makes no parent folders, so the Logs folder must already exist once
		// MainActivity is set up.
		new File(logs, "1234_log_220324_070000.xls").createNewFile();
		new File(logs, "1234_log_220324_080000.xls").createNewFile();

		main.findViewById(R.id.btnSavedLogs).performClick();
		SavedLogsActivity saved = Robolectric.buildActivity(SavedLogsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) saved.findViewById(R.id.listView);
		// The test does not assume a list order: both entries are read and sorted before they are
		// compared.
		String[] names = {(String) list.getItemAtPosition(0), (String) list.getItemAtPosition(1)};
		Arrays.sort(names);
		assertEquals(Arrays.asList("1234_log_220324_070000.xls", "1234_log_220324_080000.xls"), Arrays.asList(names));
		shadowOf(list).performItemClick(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Email " + list.getItemAtPosition(1) + "?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The work of the confirm click is queued on the main looper, so the looper is run before
		// the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();

		// The send intent arrives wrapped in the EXTRA_INTENT of the intent that was started, the
		// way a chooser carries it.
		Intent email = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Uri.fromFile(new File(logs, (String) list.getItemAtPosition(1))), email.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
