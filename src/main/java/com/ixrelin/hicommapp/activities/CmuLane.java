/*
 * Edits the settings of one lane at a time, held in the shared static CMUSettings structures: lane
 * type, flow, direction, coupled lane, sensor spacing, free text and a cluster flag. Choosing an
 * entry in the lane-number spinner sets currentLane, and loadLaneSettings copies that lane's
 * stored values into the widgets. Each widget's listener then writes edits back into the arrays at
 * index currentLane. getCurrentSettings rebuilds the lane list and must run after setupSpn has
 * created the adapters. The V3 system type uses its own lane-type codes, the coupled-lane choice
 * and one cluster bit per lane.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.util.CMUSettings;
import com.ixrelin.hicommapp.util.Constants;
import com.ixrelin.hicommapp.util.UnitConnected;

public class CmuLane extends Fragment {

	Button btnUpdateLane;
	private View rootView;
	
	/**
	 * The widgets and adapters are static so that the static getCurrentSettings and
	 * loadLaneSettings can reach them without an instance. They hold the views of the most
	 * recently created instance of this fragment.
	 */
	static Spinner spnLaneNumber;
	static Spinner spnLaneType;
	static Spinner spnLaneFlow;
	static Spinner spnDirection;
	static Spinner spnCoupled;
	/**
	 * Index of the lane shown and edited; every listener writes to the settings arrays at this
	 * index. Being static, it keeps its value when the fragment is created again, and
	 * getCurrentSettings reselects it.
	 */
	static int currentLane = 0;
	static ArrayAdapter<String> coupledLaneAdapter;
	static ArrayAdapter<String> laneNumberAdapter;
	
	static EditText etSpacing;
	static EditText etDetails;
	
	static ToggleButton tglCluster;

	Handler updateProgress = new Handler();

	ProgressDialog progress;
	
	boolean inLoad = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cmu_lane_settings,
				container, false);
		// Inflate the layout for this fragment
		
		spnLaneNumber = (Spinner) rootView.findViewById(R.id.spnLaneNumber);
		spnLaneNumber
		.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// currentLane is set before loading so that the listeners fired by the widget
				// updates in loadLaneSettings write to the newly chosen lane, not the previous
				// one.
				currentLane = position;
				loadLaneSettings(currentLane);
			}

			@Override
			public void onNothingSelected(
					AdapterView<?> parent) {

			}

		});
		// Keeps the soft keyboard hidden when the screen opens, so it does not appear for the text
		// fields until one is touched.
		this.getActivity().getWindow()
		.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		spnCoupled = (Spinner) rootView.findViewById(R.id.spnCoupled);
		spnCoupled
		.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// Position 0 is "Disabled" and is stored as the lane coupled to itself. The list
				// leaves out the current lane, so later positions map past it: with currentLane 2,
				// position 1 gives lane 0, position 2 gives lane 1 and position 3 gives lane 3.
				if(UnitConnected.SystemType == Constants.HITRACCMU_V3){
					if(spnCoupled.getSelectedItemPosition() == 0){
						CMUSettings.cycleSetup.coupledLane[currentLane] = (short) currentLane;
					}
					else if(spnCoupled.getSelectedItemPosition() <= currentLane){
						CMUSettings.cycleSetup.coupledLane[currentLane] = (short) (spnCoupled.getSelectedItemPosition() - 1);
					}
					else{
						CMUSettings.cycleSetup.coupledLane[currentLane] = (short) (spnCoupled.getSelectedItemPosition());
					}	
					Log.d("Debug", String.valueOf(CMUSettings.cycleSetup.coupledLane[currentLane]));
				}
			}

			@Override
			public void onNothingSelected(
					AdapterView<?> parent) {

			}

		});
		
		spnLaneType = (Spinner) rootView.findViewById(R.id.spnLaneType);
		spnLaneType
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if(UnitConnected.SystemType == Constants.HITRACCMU_V3){
							// Position 3 maps to code 7, which loadLaneSettings labels
							// "Pedestrian"; spacing and flow are disabled for that type.
							if(position == 3){
								etSpacing.setEnabled(false);
                                spnLaneFlow.setEnabled(false);
							}
							else{
								etSpacing.setEnabled(true);
                                spnLaneFlow.setEnabled(true);
							}
						}
						if(UnitConnected.SystemType == Constants.HITRACCMU_V3){
							// V3 stores lane-type codes, not positions: 0→0, 1→4, 2→6, 3→7.
							// loadLaneSettings applies the reverse map. Other system types store
							// the spinner position directly.
							switch (spnLaneType.getSelectedItemPosition()) {
							case 0:
								CMUSettings.htRoadConfig[currentLane].laneType = 0;
								break;
							case 1:
								CMUSettings.htRoadConfig[currentLane].laneType = 4;
								break;
							case 2:
								CMUSettings.htRoadConfig[currentLane].laneType = 6;
								break;
							case 3:
								CMUSettings.htRoadConfig[currentLane].laneType = 7;
								break;
							default:
								CMUSettings.htRoadConfig[currentLane].laneType = 0;
								break;
							}
						}
						else{
							CMUSettings.htRoadConfig[currentLane].laneType =  (short) spnLaneType.getSelectedItemPosition();
						}
					}

					@Override
					public void onNothingSelected(
							AdapterView<?> parent) {

					}

				});

		spnLaneFlow = (Spinner) rootView.findViewById(R.id.spnLaneFlow);
		spnLaneFlow
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The flow position is stored as reverseDirection, and loadLaneSettings
						// uses the stored value as a spinner position. The order of laneFlow_array
						// must therefore match the stored codes.
						CMUSettings.htRoadConfig[currentLane].reverseDirection = (short) spnLaneFlow
								.getSelectedItemPosition();
					}

					@Override
					public void onNothingSelected(
							AdapterView<?> parent) {

					}

				});

		spnDirection = (Spinner) rootView.findViewById(R.id.spnDirection);
		spnDirection
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// As with flow, the direction position is the stored laneCode, and it is
						// read back as a position.
						CMUSettings.directionInfo.laneCode[currentLane] = (short) spnDirection
                                .getSelectedItemPosition();

					}

					@Override
					public void onNothingSelected(
							AdapterView<?> parent) {

					}

				});

		etSpacing = (EditText) rootView.findViewById(R.id.etSpacing);
		etSpacing.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				try{
					// Only whole numbers from 50 to 10000 are stored; 10000 fits in a short. An
					// out-of-range value shows an alert and leaves the stored spacing unchanged.
					// Text that does not parse, such as an empty field, throws
					// NumberFormatException. The catch block swallows it, so nothing is stored and
					// no alert is shown.
					if(Integer.parseInt(etSpacing.getText().toString()) >= 50 && (Integer.parseInt(etSpacing.getText().toString()) <= 10000)){
						CMUSettings.hitracConfig.sensorSpacing[currentLane] = (short) Integer.parseInt(etSpacing.getText().toString());
					}
					else{
						alertExit("Invalid Sensor Spacing", "Error", 0);
						etSpacing.requestFocus();
					}
				}
				catch(Exception ex){
					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		etDetails = (EditText) rootView.findViewById(R.id.etDetails);
		etDetails.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				try{
					String tempstr = etDetails.getText().toString();

					// Each of the first eight lanes has its own text field. For a lane index above
					// 7 no case matches, and the text is not stored.
					switch (currentLane) {
					case 0:
						CMUSettings.directionInfo.lane1Text = tempstr;
						break;
					case 1:
						CMUSettings.directionInfo.lane2Text = tempstr;
						break;
					case 2:
						CMUSettings.directionInfo.lane3Text = tempstr;
						break;
					case 3:
						CMUSettings.directionInfo.lane4Text = tempstr;
						break;
					case 4:
						CMUSettings.directionInfo.lane5Text = tempstr;
						break;
					case 5:
						CMUSettings.directionInfo.lane6Text = tempstr;
						break;
					case 6:
						CMUSettings.directionInfo.lane7Text = tempstr;
						break;
					case 7:
						CMUSettings.directionInfo.lane8Text = tempstr;
						break;
					}
				}
				catch(Exception ex){}
			}

			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		tglCluster = (ToggleButton) rootView
				.findViewById(R.id.tglCluster);
		tglCluster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Bits 0 to 3 of dummy hold the cluster flag for lanes 0 to 3, and every lane from
				// 3 upward shares bit 3. The clearing masks keep only the low byte, so any bits
				// above 0xff are also cleared. Other system types than 0x21 show one flag for
				// every lane, so switching it off there clears all four bits.
				if (tglCluster.isChecked()) {
					if (currentLane == 0) {
						CMUSettings.systemSpecifics.dummy |= 0x01;
					} else if (currentLane == 1) {
						CMUSettings.systemSpecifics.dummy |= 0x02;
					} else if (currentLane == 2) {
						CMUSettings.systemSpecifics.dummy |= 0x04;
					} else {
						CMUSettings.systemSpecifics.dummy |= 0x08;
					}
				} else {
					if (UnitConnected.SystemType != Constants.HITRACCMU_V3)
						CMUSettings.systemSpecifics.dummy &= 0xf0;
					if (currentLane == 0) {
						CMUSettings.systemSpecifics.dummy &= 0xfe;
					} else if (currentLane == 1) {
						CMUSettings.systemSpecifics.dummy &= 0xfd;
					} else if (currentLane == 2) {
						CMUSettings.systemSpecifics.dummy &= 0xfb;
					} else {
						CMUSettings.systemSpecifics.dummy &= 0xf7;
					}
				}

			}
		});
	
		// setupSpn must come first: it creates laneNumberAdapter and coupledLaneAdapter, which
		// getCurrentSettings and loadLaneSettings clear and fill.
		setupSpn();

		getCurrentSettings();

		return rootView;
	}
	
	/**
	 * Attaches an adapter to each spinner. The lane-type list depends on the system type, so its
	 * positions must match the mapping in the lane-type listener. The lane-number and coupled
	 * adapters start empty and are filled by getCurrentSettings and loadLaneSettings.
	 */
	private void setupSpn() {
		
		if(UnitConnected.SystemType == Constants.HITRACCMU_V3){
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(getActivity(),
							R.array.laneType_array_cmuv3,
							android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnLaneType.setAdapter(adapter);
		}
		else{
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(getActivity(),
							R.array.laneType_array,
							android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnLaneType.setAdapter(adapter);
		}
		
		ArrayAdapter<CharSequence> directionAdapter = ArrayAdapter
				.createFromResource(getActivity(),
						R.array.direction_array,
						android.R.layout.simple_spinner_item);
		directionAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnDirection.setAdapter(directionAdapter);

		ArrayAdapter<CharSequence> flowAdapter = ArrayAdapter
				.createFromResource(getActivity(),
						R.array.laneFlow_array,
						android.R.layout.simple_spinner_item);
		flowAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnLaneFlow.setAdapter(flowAdapter);
		
		coupledLaneAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item);
		coupledLaneAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnCoupled.setAdapter(coupledLaneAdapter);
		
		laneNumberAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item);
		laneNumberAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnLaneNumber.setAdapter(laneNumberAdapter);
		
	}

	/**
	 * Fills the lane-number list with the labels 1 to genRedimInfo.lanes; for example, 3 lanes
	 * give "1", "2", "3". It then reselects currentLane and loads that lane's values into the
	 * widgets.
	 */
	public static void getCurrentSettings() {

		Log.d("Debug", "Lane settings");
		laneNumberAdapter.clear();
		for(int i =0; i < CMUSettings.genRedimInfo.lanes;i++){
			laneNumberAdapter.add(Integer.toString(i + 1));
		}
		laneNumberAdapter.notifyDataSetChanged();
		spnLaneNumber.setSelection(currentLane);
		loadLaneSettings(currentLane);
		
		

	}
	
	/**
	 * Called with currentLane by both callers. That matters because the widget updates here fire
	 * the listeners, which write the shown values back at index currentLane.
	 */
	private static void loadLaneSettings(int laneNumber){
		String tempstr = null;
		coupledLaneAdapter.clear();
		coupledLaneAdapter.add("Disabled");
		// Builds the coupled list: "Disabled", then every lane except this one, each labelled with
		// its number and type name. With 3 lanes and laneNumber 1 the list is "Disabled", "Lane 1
		// - …", "Lane 3 - …", matching the position mapping in the coupled listener.
		for(int i =0; i < CMUSettings.genRedimInfo.lanes;i++){
			if(i != laneNumber){
				tempstr = "Lane "+ Integer.toString(i + 1) + " - ";
				switch (CMUSettings.htRoadConfig[i].laneType) {
				case 0:
					tempstr += "Disabled";
					break;
				case 4:
					tempstr += "Dedicated Cycleway";
					break;
				case 6:
					tempstr += "Mixed Traffic";
					break;
				case 7:
					tempstr += "Pedestrian";
					break;
				default:
					tempstr += "Disabled";
					break;
				}
				coupledLaneAdapter.add(tempstr);
			}
		}
		coupledLaneAdapter.notifyDataSetChanged();

		
		etSpacing
				.setText(Integer.toString(CMUSettings.hitracConfig.sensorSpacing[laneNumber]));
		spnDirection.setSelection(CMUSettings.directionInfo.laneCode[laneNumber]);
		
		spnLaneFlow
				.setSelection(CMUSettings.htRoadConfig[laneNumber].reverseDirection);
		
		if(UnitConnected.SystemType == Constants.HITRACCMU_V3){
			// Reads the same per-lane bit that the cluster toggle's click handler sets or clears
			// for this lane.
			if(currentLane == 0){
				if((CMUSettings.systemSpecifics.dummy & 0x01) == 0x01){
					tglCluster.setChecked(true);
				}
				else{
					tglCluster.setChecked(false);
				}
			}
			else if(currentLane == 1){
				if((CMUSettings.systemSpecifics.dummy & 0x02) == 0x02){
					tglCluster.setChecked(true);
				}
				else{
					tglCluster.setChecked(false);
				}
			}
			else if(currentLane == 2){
				if((CMUSettings.systemSpecifics.dummy & 0x04) == 0x04){
					tglCluster.setChecked(true);
				}
				else{
					tglCluster.setChecked(false);
				}
			}
			else{
				if((CMUSettings.systemSpecifics.dummy & 0x08) == 0x08){
					tglCluster.setChecked(true);
				}
				else{
					tglCluster.setChecked(false);
				}
			}
			
			
			
			// Reverse of the V3 lane-type mapping; any code other than 0, 4, 6 or 7 is shown as
			// position 0.
			switch (CMUSettings.htRoadConfig[laneNumber].laneType) {
			case 0:
				spnLaneType.setSelection(0);
				break;
			case 4:
				spnLaneType.setSelection(1);
				break;
			case 6:
				spnLaneType.setSelection(2);
				break;
			case 7:
				spnLaneType.setSelection(3);
				break;
			default:
				spnLaneType.setSelection(0);
				break;
			}
			
			// Inverse of the coupled listener's mapping. A lane coupled to itself shows
			// "Disabled". A lower lane index moves up one place for the leading "Disabled" entry.
			// A higher index keeps its value, because the skipped current lane and "Disabled"
			// cancel out. For laneNumber 2, lane 0 gives position 1 and lane 3 gives position 3.
			if(CMUSettings.cycleSetup.coupledLane[laneNumber] == laneNumber){
				spnCoupled.setSelection(0);
			}
			else if(CMUSettings.cycleSetup.coupledLane[laneNumber] < laneNumber){
				spnCoupled.setSelection(CMUSettings.cycleSetup.coupledLane[laneNumber] + 1);
			}
			else{
				spnCoupled.setSelection(CMUSettings.cycleSetup.coupledLane[laneNumber]);
			}
			

			// Matches the listener's rule: code 7 disables spacing and flow, and any other code
			// enables them.
			if(CMUSettings.htRoadConfig[laneNumber].laneType == 7){
				etSpacing.setEnabled(false);
                spnLaneFlow.setEnabled(false);
			}
			else{
				etSpacing.setEnabled(true);
                spnLaneFlow.setEnabled(true);
			}
		}
		else{
			
			// Outside V3 a single flag covers all lanes; the toggle is on when dummy holds any
			// positive value.
			if(CMUSettings.systemSpecifics.dummy > 0){
				tglCluster.setChecked(true);
			}
			else{
				tglCluster.setChecked(false);
			}
			// Outside V3 the stored lane type is used directly as the spinner position.
			spnLaneType.setSelection(CMUSettings.htRoadConfig[laneNumber].laneType);
			etSpacing.setEnabled(true);
	        spnLaneFlow.setEnabled(true);
		}
		
		
		// The text is trimmed before display. Setting it fires the etDetails watcher, which stores
		// the trimmed text back for currentLane.
		switch (laneNumber) {
		case 0:
			tempstr = CMUSettings.directionInfo.lane1Text.trim();
			break;
		case 1:
			tempstr = CMUSettings.directionInfo.lane2Text.trim();
			break;
		case 2:
			tempstr = CMUSettings.directionInfo.lane3Text.trim();
			break;
		case 3:
			tempstr = CMUSettings.directionInfo.lane4Text.trim();
			break;
		case 4:
			tempstr = CMUSettings.directionInfo.lane5Text.trim();
			break;
		case 5:
			tempstr = CMUSettings.directionInfo.lane6Text.trim();
			break;
		case 6:
			tempstr = CMUSettings.directionInfo.lane7Text.trim();
			break;
		case 7:
			tempstr = CMUSettings.directionInfo.lane8Text.trim();
			break;
		}
		etDetails.setText(tempstr);
	}
	
	
	
	
	/**
	 * Claims the action_settings item without doing anything else; other items go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a dialog with a single OK button. If exit is 1, pressing OK also finishes the hosting
	 * activity. The spacing check passes 0, so there the dialog is only dismissed.
	 */
	private void alertExit(String text, String title, final int exit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int id) {
						dialog.dismiss();
						if (exit == 1) {
							getActivity().finish();
						}
					}
				});
		builder.setMessage(text).setTitle(title);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Inflates the same layout as CmuLane but sets no listeners and loads no settings.
	 */
	public static class PlaceholderFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_cmu_lane_settings, container, false);
			return rootView;
		}
	}
}
