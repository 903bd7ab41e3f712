package com.ixrelin.hicommapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixrelin.hicommapp.R;

import java.io.File;

/**
 * Lists the log files that LogActivity saves in Downloads/HiComm/Logs; choosing one offers to
 * email it the way LogActivity does.
 */
public class SavedLogsActivity extends Activity {

	/**
	 * These paths are resolved when the activity object is created, before onCreate runs.
	 */
	File downdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	File logDir = new File(new File(downdir, "HiComm"), "Logs"); //folder LogActivity saves to
	ListView savedLogs; //ListView of saved log files
	private ArrayAdapter<String> adapter; //adapter to fill list with log file names

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This reuses the firmware layout only for its listView.
		setContentView(R.layout.fragment_firmware);
		setTitle("Select log to email");

		savedLogs = (ListView)findViewById(R.id.listView);
		savedLogs.setBackgroundColor(Color.LTGRAY);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		savedLogs.setAdapter(adapter);

		savedLogs.setOnItemClickListener(new AdapterView.OnItemClickListener() { //ask user to email the selected file
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				offerEmail((String)parent.getItemAtPosition(position));
			}
		});

		// listFiles returns null when the folder is missing, which counts as no files.
		File[] logFiles = logDir.listFiles();
		if (logFiles != null) {
			for (int i = 0; i < logFiles.length; i++) {
				// Subfolders are skipped. The list keeps whatever order listFiles returns, which
				// File does not define.
				if (logFiles[i].isFile()) {
					adapter.add(logFiles[i].getName());
				}
			}
		}
		adapter.notifyDataSetChanged();

		// With no files the dialog is the only content, and OK closes the activity.
		if (adapter.getCount() == 0) { //no log files, user notification and exit
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					SavedLogsActivity.this.finish();
				}
			});
			builder.setMessage("No log files found").setTitle("Logs");
			builder.create().show();
		}
	}

	private void offerEmail(final String fileName) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// The path is rebuilt from the chosen name inside logDir.
					emailFile(new File(logDir, fileName));
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Email " + fileName + "?").setPositiveButton("Email", dialogClickListener)
			.setNegativeButton("Cancel", dialogClickListener).show();
	}

	/**
	 * Sends the file through a share chooser, as LogActivity.emailFile does.
	 */
	void emailFile(File logFile) {
		// If the chooser cannot be started, the failure is swallowed and nothing is shown.
		try
		{
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			Uri uri = Uri.fromFile(logFile);

			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(emailIntent, "Sending email..."));
		}
		catch (Throwable t) {return;}
	}
}
