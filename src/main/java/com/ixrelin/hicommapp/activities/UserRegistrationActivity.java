package com.ixrelin.hicommapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.util.RegisteredMacs;

/**
 * Shows what support needs to issue a registration code: the device id that RegisteredMacs hashes
 * for id.txt, and the support contact. The code itself is entered through Register on the main
 * screen.
 */
public class UserRegistrationActivity extends Activity {

	TextView tvRegistration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user_registration);
		setTitle("Registration");

		// RegisteredMacs gets this context before getDeviceId is called below.
		RegisteredMacs.setContext(this);

		tvRegistration = (TextView) findViewById(R.id.tvRegistration);
		// The device id is placed on its own line at the end so it can be read out or copied.
		tvRegistration.setText("To obtain a registration code, contact Example Support\n+00 (0)1632 960000\n"
				+ "and give this device ID:\n\n" + RegisteredMacs.getDeviceId());
	}
}
