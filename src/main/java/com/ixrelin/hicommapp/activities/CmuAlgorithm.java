package com.ixrelin.hicommapp.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.util.CMUSettings;

/**
 * Algorithm settings tab for a CMU unit: the site type and the two straddle windows of
 * CMUSettings.systemSpecifics, which CmuSettingsActivity writes with block 0xD7. The cluster bits
 * in dummy belong to the Lanes tab.
 */
public class CmuAlgorithm extends Fragment {

	/**
	 * Each instance keeps its own root view, while the edit fields are shared statics.
	 */
	View rootView;
	/**
	 * Static fields let the static getCurrentSettings reach the views of the most recently created
	 * instance; it needs onCreateView to have run first.
	 */
	static EditText etSiteType;
	static EditText etGoodStraddleWindow;
	static EditText etStraddleWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_cmu_algorithm, container, false);

		// Text that does not parse is ignored, so the last valid number stays stored.
		etSiteType = (EditText) rootView.findViewById(R.id.etSiteType);
		etSiteType.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Short.parseShort takes only -32768 to 32767, so "40000", "" or "-" each
					// leave the old value in place.
					CMUSettings.systemSpecifics.siteType = Short.parseShort(etSiteType.getText().toString());
				}
				catch(Exception e) {
				}
			}
		});

		etGoodStraddleWindow = (EditText) rootView.findViewById(R.id.etGoodStraddleWindow);
		etGoodStraddleWindow.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					CMUSettings.systemSpecifics.goodStraddleWindow = Short.parseShort(etGoodStraddleWindow.getText().toString());
				}
				catch(Exception e) {
				}
			}
		});

		etStraddleWindow = (EditText) rootView.findViewById(R.id.etStraddleWindow);
		etStraddleWindow.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					CMUSettings.systemSpecifics.straddleWindow = Short.parseShort(etStraddleWindow.getText().toString());
				}
				catch(Exception e) {
				}
			}
		});

		//Keep the soft keyboard hidden when the view is shown
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The setText calls here fire the watchers, which parse the same text back. The stored
		// values come out unchanged because Short.toString and Short.parseShort round-trip.
		getCurrentSettings();
		return rootView;
	}

	//Update UI with current settings for this category
	public static void getCurrentSettings() {

		// Before onCreateView has assigned these fields, they are null and this throws
		// NullPointerException.
		etSiteType.setText(Short.toString(CMUSettings.systemSpecifics.siteType));
		etGoodStraddleWindow.setText(Short.toString(CMUSettings.systemSpecifics.goodStraddleWindow));
		etStraddleWindow.setText(Short.toString(CMUSettings.systemSpecifics.straddleWindow));
	}
}
