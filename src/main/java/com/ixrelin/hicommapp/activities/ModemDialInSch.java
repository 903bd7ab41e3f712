/*
 * Shows a dial-in schedule as 24 hour checkboxes and seven day checkboxes and keeps them in step
 * with the shared ModemSettings.lpModemOptions arrays DInHrSchedule and DInDaySchedule.
 * onCreateView inflates the layout and gives every box a click listener that writes 1 or 0 into
 * its array slot. It then calls getCurrentSettings, which ticks the boxes from the stored arrays
 * and enables or disables all boxes and both select-all buttons according to checkEnabled. The
 * widgets are held in static fields, so the static refresh methods work only after onCreateView
 * has assigned them.
 */
package com.ixrelin.hicommapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.ixrelin.hicommapp.R;
import com.ixrelin.hicommapp.types.typeLPModemOptions;
import com.ixrelin.hicommapp.util.MacConnected;
import com.ixrelin.hicommapp.util.ModemSettings;

import java.util.Arrays;

public class ModemDialInSch extends Fragment {

	/**
	 * Root of the inflated layout; every findViewById below searches this view, so all widgets
	 * come from this fragment's own layout.
	 */
	View rootView;
	
	/**
	 * Static so the static getCurrentSettings, enableCb and disableCb can reach them without an
	 * instance; they hold the buttons from the view most recently inflated by onCreateView and are
	 * null until it first runs.
	 */
	static Button btnAllDays, btnAllHours;

	ProgressDialog progress;
	Handler updateProgress = new Handler();
	
	// types
	typeLPModemOptions lpModemOptions = new typeLPModemOptions();
		
	/**
	 * One box per schedule slot: the a-suffixed hour boxes map to DInHrSchedule indices 0 to 11 in
	 * the order cb12a, cb1a … cb11a, the p-suffixed ones to 12 to 23, and cbMon … cbSun to
	 * DInDaySchedule 0 to 6. They are static for the same reason as the buttons.
	 */
	static CheckBox cb12a, cb1a, cb2a, cb3a, cb4a, cb5a, cb6a, cb7a, cb8a, cb9a, cb10a, cb11a, cb12p, cb1p, cb2p, cb3p, cb4p, cb5p, cb6p, cb7p, cb8p, cb9p,
	cb10p, cb11p, cbMon, cbTues, cbWed, cbThurs, cbFri, cbSat, cbSun;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself; passing true would attach it twice.
		rootView = inflater.inflate(R.layout.fragment_dial_in_sch, container, false);
		
		btnAllDays = (Button) rootView.findViewById(R.id.btnAllDays);
		btnAllDays.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setChecked does not call a checkbox's OnClickListener, so selectAllDays sets
				// DInDaySchedule itself.
				selectAllDays(true);
			}
		});
		
		btnAllHours = (Button) rootView.findViewById(R.id.btnAllHours);
		btnAllHours.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As with the days, selectAllHours sets DInHrSchedule itself.
				selectAllHours(true);
			}
		});
		
		// Each hour box follows this pattern: its listener writes 1 if the box is now checked and
		// 0 if not into its own DInHrSchedule slot, so a tap is stored at once in the shared
		// options.
		cb12a = (CheckBox) rootView.findViewById(R.id.cb12a);
		cb12a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// OnClickListener runs after the CheckBox has flipped its state, so isChecked is
				// the new value: tapping an unchecked cb12a stores 1 at index 0.
				if(cb12a.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[0] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[0] = 0;
				}
			}
		});

		cb1a = (CheckBox) rootView.findViewById(R.id.cb1a);
		cb1a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb1a.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[1] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[1] = 0;
				}
			}
		});

		cb2a = (CheckBox) rootView.findViewById(R.id.cb2a);
		cb2a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb2a.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[2] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[2] = 0;
				}
			}
		});

		cb3a = (CheckBox) rootView.findViewById(R.id.cb3a);
		cb3a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb3a.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[3] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[3] = 0;
				}
			}
		});

		cb4a = (CheckBox) rootView.findViewById(R.id.cb4a);
		cb4a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb4a.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[4] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[4] = 0;
				}
			}
		});

		cb5a = (CheckBox) rootView.findViewById(R.id.cb5a);
		cb5a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb5a.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[5] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[5] = 0;
				}
			}
		});

		cb6a = (CheckBox) rootView.findViewById(R.id.cb6a);
		cb6a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb6a.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[6] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[6] = 0;
				}
			}
		});

		cb7a = (CheckBox) rootView.findViewById(R.id.cb7a);
		cb7a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb7a.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[7] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[7] = 0;
				}
			}
		});

		cb8a = (CheckBox) rootView.findViewById(R.id.cb8a);
		cb8a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb8a.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[8] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[8] = 0;
				}
			}
		});

		cb9a = (CheckBox) rootView.findViewById(R.id.cb9a);
		cb9a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb9a.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[9] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[9] = 0;
				}
			}
		});

		cb10a = (CheckBox) rootView.findViewById(R.id.cb10a);
		cb10a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb10a.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[10] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[10] = 0;
				}
			}
		});

		cb11a = (CheckBox) rootView.findViewById(R.id.cb11a);
		cb11a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb11a.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[11] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[11] = 0;
				}
			}
		});

		// cb12p starts the second half of the hour array at index 12, directly after cb11a at 11.
		cb12p = (CheckBox) rootView.findViewById(R.id.cb12p);
		cb12p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb12p.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[12] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[12] = 0;
				}
			}
		});

		// cb1p writes index 13, its position after the twelve a-suffixed boxes (12 + 1); each
		// later p-suffixed box adds one more.
		cb1p = (CheckBox) rootView.findViewById(R.id.cb1p);
		cb1p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb1p.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[13] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[13] = 0;
				}
			}
		});

		cb2p = (CheckBox) rootView.findViewById(R.id.cb2p);
		cb2p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb2p.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[14] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[14] = 0;
				}
			}
		});

		cb3p = (CheckBox) rootView.findViewById(R.id.cb3p);
		cb3p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb3p.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[15] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[15] = 0;
				}
			}
		});

		cb4p = (CheckBox) rootView.findViewById(R.id.cb4p);
		cb4p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb4p.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[16] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[16] = 0;
				}
			}
		});

		cb5p = (CheckBox) rootView.findViewById(R.id.cb5p);
		cb5p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb5p.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[17] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[17] = 0;
				}
			}
		});

		cb6p = (CheckBox) rootView.findViewById(R.id.cb6p);
		cb6p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb6p.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[18] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[18] = 0;
				}
			}
		});

		cb7p = (CheckBox) rootView.findViewById(R.id.cb7p);
		cb7p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb7p.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[19] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[19] = 0;
				}
			}
		});

		cb8p = (CheckBox) rootView.findViewById(R.id.cb8p);
		cb8p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb8p.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[20] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[20] = 0;
				}
			}
		});

		cb9p = (CheckBox) rootView.findViewById(R.id.cb9p);
		cb9p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb9p.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[21] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[21] = 0;
				}
			}
		});

		cb10p = (CheckBox) rootView.findViewById(R.id.cb10p);
		cb10p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb10p.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[22] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[22] = 0;
				}
			}
		});
		
		// cb11p takes the last hour slot, 23, so DInHrSchedule must hold at least 24 entries or
		// this write throws ArrayIndexOutOfBoundsException.
		cb11p = (CheckBox) rootView.findViewById(R.id.cb11p);
		cb11p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cb11p.isChecked()){

					ModemSettings.lpModemOptions.DInHrSchedule[23] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInHrSchedule[23] = 0;
				}
			}
		});

		// Day boxes use the same pattern on DInDaySchedule, starting with the box found by
		// R.id.cbMonday at index 0.
		cbMon = (CheckBox) rootView.findViewById(R.id.cbMonday);
		cbMon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cbMon.isChecked()){

					ModemSettings.lpModemOptions.DInDaySchedule[0] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInDaySchedule[0] = 0;
				}
			}
		});

		cbTues = (CheckBox) rootView.findViewById(R.id.cbTuesday);
		cbTues.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cbTues.isChecked()){

					ModemSettings.lpModemOptions.DInDaySchedule[1] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInDaySchedule[1] = 0;
				}
			}
		});

		cbWed = (CheckBox) rootView.findViewById(R.id.cbWednesday);
		cbWed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cbWed.isChecked()){

					ModemSettings.lpModemOptions.DInDaySchedule[2] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInDaySchedule[2] = 0;
				}
			}
		});


		cbThurs = (CheckBox) rootView.findViewById(R.id.cbThursday);
		cbThurs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cbThurs.isChecked()){

					ModemSettings.lpModemOptions.DInDaySchedule[3] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInDaySchedule[3] = 0;
				}
			}
		});
		
		cbFri = (CheckBox) rootView.findViewById(R.id.cbFriday);
		cbFri.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cbFri.isChecked()){

					ModemSettings.lpModemOptions.DInDaySchedule[4] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInDaySchedule[4] = 0;
				}
			}
		});

		cbSat = (CheckBox) rootView.findViewById(R.id.cbSaturday);
		cbSat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cbSat.isChecked()){

					ModemSettings.lpModemOptions.DInDaySchedule[5] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInDaySchedule[5] = 0;
				}
			}
		});

		// The box found by R.id.cbSunday writes the last day slot, 6, so DInDaySchedule needs at
		// least seven entries.
		cbSun = (CheckBox) rootView.findViewById(R.id.cbSunday);
		cbSun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(cbSun.isChecked()){

					ModemSettings.lpModemOptions.DInDaySchedule[6] = 1;
				}
				else{

					ModemSettings.lpModemOptions.DInDaySchedule[6] = 0;
				}
			}
		});

		// Keeps the soft keyboard hidden whenever this window gets focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Must come after every findViewById above, because getCurrentSettings dereferences all
		// the static widget fields and would throw NullPointerException on a first run if any were
		// still null.
		getCurrentSettings();
		
		return rootView;
	}

	/**
	 * Refreshes the boxes from the stored schedule and then sets their enabled state. Being public
	 * and static, it can be called without a reference to this fragment, but only once
	 * onCreateView has assigned the widgets.
	 */
	public static void getCurrentSettings() {

		// Ticking and enabling are independent: setChecked works on disabled boxes too, so stored
		// schedule entries still show when editing is locked.
		updateCb();

		//Enable checkboxes based on GPRS settings.
		if(checkEnabled())	{

			enableCb();
		}
		else{

			disableCb();	
		}
	}

	/**
	 * Decides from usage and isGPRSIntSchedule whether the schedule may be edited. Trace: usage 1
	 * with isGPRSIntSchedule 0 or 1 gives true; usage 1 with 2 gives true only while
	 * MacConnected.hasExtendedConfig is set; usage 1 with 3 gives false; usage 2 or 5 gives true
	 * whatever the other field holds; usage 4 or any unlisted value gives false.
	 */
	private static boolean checkEnabled() {

		// Starts true so that cases which break without touching it, usage 2 and 5 and the first
		// usage 1 branch, leave editing enabled.
		boolean isEnabled = true;

		switch(ModemSettings.lpModemOptions.usage) { 
		case 1:
			if(ModemSettings.lpModemOptions.isGPRSIntSchedule == 0 || ModemSettings.lpModemOptions.isGPRSIntSchedule == 1){

				// enabled
			}
			else if(ModemSettings.lpModemOptions.isGPRSIntSchedule == 2){
				// The static MacConnected.hasExtendedConfig flag is read at refresh time, so a
				// later change to it takes effect only on the next getCurrentSettings call.
				if(!MacConnected.hasExtendedConfig){
					isEnabled = false;
				}
			}
			else{
				isEnabled = false;
			}
			break;
		case 4:
			isEnabled = false;
			break;
		case 2:
		case 5:
			break;
		// Any usage value not listed, including 0 and 3, locks the schedule.
		default:
			isEnabled = false;
		}

		return isEnabled;
	}

	/**
	 * Ticks each box whose stored entry is nonzero. The & 0xFF mask reads each entry as unsigned,
	 * so any nonzero value counts: a stored -128 masks to 128 and ticks the box, and only 0 leaves
	 * it alone. It only ever calls setChecked(true), so a box whose entry is 0 keeps the state the
	 * freshly inflated layout gave it. setChecked fires no OnClickListener, so this never writes
	 * back into the arrays.
	 */
	private static void updateCb() {

		//update check boxes
		if((ModemSettings.lpModemOptions.DInHrSchedule[0]&0xFF) > 0){

			cb12a.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[1]&0xFF) > 0){

			cb1a.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[2]&0xFF) > 0){

			cb2a.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[3]&0xFF) > 0){

			cb3a.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[4]&0xFF) > 0){

			cb4a.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[5]&0xFF) > 0){

			cb5a.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[6]&0xFF) > 0){

			cb6a.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[7]&0xFF) > 0){

			cb7a.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[8]&0xFF) > 0){

			cb8a.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[9]&0xFF) > 0){

			cb9a.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[10]&0xFF) > 0){

			cb10a.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[11]&0xFF) > 0){

			cb11a.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[12]&0xFF) > 0){

			cb12p.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[13]&0xFF) > 0){

			cb1p.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[14]&0xFF) > 0){

			cb2p.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[15]&0xFF) > 0){

			cb3p.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[16]&0xFF) > 0){

			cb4p.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[17]&0xFF) > 0){

			cb5p.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[18]&0xFF) > 0){

			cb6p.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[19]&0xFF) > 0){

			cb7p.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[20]&0xFF) > 0){

			cb8p.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[21]&0xFF) > 0){

			cb9p.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[22]&0xFF) > 0){

			cb10p.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInHrSchedule[23]&0xFF) > 0){

			cb11p.setChecked(true);
		}

		// The same test for the seven day entries: index 0 ticks cbMon, and so on up to index 6,
		// which ticks cbSun.
		if((ModemSettings.lpModemOptions.DInDaySchedule[0]&0xFF) > 0){

			cbMon.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInDaySchedule[1]&0xFF) > 0){

			cbTues.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInDaySchedule[2]&0xFF) > 0){

			cbWed.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInDaySchedule[3]&0xFF) > 0){

			cbThurs.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInDaySchedule[4]&0xFF) > 0){

			cbFri.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInDaySchedule[5]&0xFF) > 0){

			cbSat.setChecked(true);
		}
		if((ModemSettings.lpModemOptions.DInDaySchedule[6]&0xFF) > 0){

			cbSun.setChecked(true);
		}	
	}

	/**
	 * Sets all seven day boxes to the given state. Its only caller passes true.
	 */
	private void selectAllDays(boolean isSelected){

		cbMon.setChecked(isSelected);
		cbTues.setChecked(isSelected);
		cbWed.setChecked(isSelected);
		cbThurs.setChecked(isSelected);
		cbFri.setChecked(isSelected);
		cbSat.setChecked(isSelected);
		cbSun.setChecked(isSelected);
		// Writes the array directly because the setChecked calls above fire no click listener.
		// With true, every DInDaySchedule entry becomes 1; Arrays.fill covers the whole array,
		// including any entries past index 6.
		Arrays.fill(ModemSettings.lpModemOptions.DInDaySchedule, (byte) (isSelected ? 1 : 0));
	}

	/**
	 * Sets all 24 hour boxes to the given state. Its only caller passes true.
	 */
	private void selectAllHours(boolean isSelected){

		cb12a.setChecked(isSelected);
		cb1a.setChecked(isSelected);
		cb2a.setChecked(isSelected);
		cb3a.setChecked(isSelected);
		cb4a.setChecked(isSelected);
		cb5a.setChecked(isSelected);
		cb6a.setChecked(isSelected);
		cb7a.setChecked(isSelected);
		cb8a.setChecked(isSelected);
		cb9a.setChecked(isSelected);
		cb10a.setChecked(isSelected);
		cb11a.setChecked(isSelected);
		cb12p.setChecked(isSelected);
		cb1p.setChecked(isSelected);
		cb2p.setChecked(isSelected);
		cb3p.setChecked(isSelected);
		cb4p.setChecked(isSelected);
		cb5p.setChecked(isSelected);
		cb6p.setChecked(isSelected);
		cb7p.setChecked(isSelected);
		cb8p.setChecked(isSelected);
		cb9p.setChecked(isSelected);
		cb10p.setChecked(isSelected);
		cb11p.setChecked(isSelected);
		// The same applies to hours: after the 24 boxes are ticked, every DInHrSchedule entry,
		// however many there are, becomes 1.
		Arrays.fill(ModemSettings.lpModemOptions.DInHrSchedule, (byte) (isSelected ? 1 : 0));
	}

	/**
	 * Unlocks all 31 boxes and both select-all buttons. Disabled views ignore taps, so this is
	 * what lets the listeners set in onCreateView run.
	 */
	private static void enableCb() {

		cb12a.setEnabled(true);
		cb1a.setEnabled(true);
		cb2a.setEnabled(true);
		cb3a.setEnabled(true);
		cb4a.setEnabled(true);
		cb5a.setEnabled(true);
		cb6a.setEnabled(true);
		cb7a.setEnabled(true);
		cb8a.setEnabled(true);
		cb9a.setEnabled(true);
		cb10a.setEnabled(true);
		cb11a.setEnabled(true);
		cb12p.setEnabled(true);
		cb1p.setEnabled(true);
		cb2p.setEnabled(true);
		cb3p.setEnabled(true);
		cb4p.setEnabled(true);
		cb5p.setEnabled(true);
		cb6p.setEnabled(true);
		cb7p.setEnabled(true);
		cb8p.setEnabled(true);
		cb9p.setEnabled(true);
		cb10p.setEnabled(true);
		cb11p.setEnabled(true);

		cbMon.setEnabled(true);
		cbTues.setEnabled(true);
		cbWed.setEnabled(true);
		cbThurs.setEnabled(true);
		cbFri.setEnabled(true);
		cbSat.setEnabled(true);
		cbSun.setEnabled(true);

		btnAllHours.setEnabled(true);
		btnAllDays.setEnabled(true);
	}

	/**
	 * Mirror of enableCb. Disabling leaves the ticked state and the stored arrays as they are; it
	 * only blocks user edits, including the select-all buttons that would otherwise overwrite
	 * every entry.
	 */
	private static void disableCb() {

		cb12a.setEnabled(false);
		cb1a.setEnabled(false);
		cb2a.setEnabled(false);
		cb3a.setEnabled(false);
		cb4a.setEnabled(false);
		cb5a.setEnabled(false);
		cb6a.setEnabled(false);
		cb7a.setEnabled(false);
		cb8a.setEnabled(false);
		cb9a.setEnabled(false);
		cb10a.setEnabled(false);
		cb11a.setEnabled(false);
		cb12p.setEnabled(false);
		cb1p.setEnabled(false);
		cb2p.setEnabled(false);
		cb3p.setEnabled(false);
		cb4p.setEnabled(false);
		cb5p.setEnabled(false);
		cb6p.setEnabled(false);
		cb7p.setEnabled(false);
		cb8p.setEnabled(false);
		cb9p.setEnabled(false);
		cb10p.setEnabled(false);
		cb11p.setEnabled(false);

		cbMon.setEnabled(false);
		cbTues.setEnabled(false);
		cbWed.setEnabled(false);
		cbThurs.setEnabled(false);
		cbFri.setEnabled(false);
		cbSat.setEnabled(false);
		cbSun.setEnabled(false);

		btnAllHours.setEnabled(false);
		btnAllDays.setEnabled(false);
	}

	/**
	 * Shows a one-button dialog with the given title and message. When exit is 1, pressing OK also
	 * finishes the host activity; any other value just closes the dialog.
	 */
	private void alertExit(String message, String title, final int exit){ // 1 - exit activity

		AlertDialog.Builder builder;
		final AlertDialog alertDialog;
		// getActivity() is null while the fragment is detached, so call this only while it is
		// attached to its activity; the OK handler calls getActivity() again later, under the same
		// condition.
		builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

				if(exit == 1){ // 1: finish activity

					getActivity().finish();
				}
			}
		});

		builder.setMessage(message).setTitle(title);
		alertDialog = builder.create();
		alertDialog.show();	
	}
}
