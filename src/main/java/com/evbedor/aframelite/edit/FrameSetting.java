/*
 * Edits, in place, the frame that ActivitiesBridge holds as current. onCreate fills a list with
 * two separated groups of rows, keeps a snapshot of the frame, and wires the Ok and Cancel
 * buttons. onItemClick maps the tapped row position to a text or unit dialog and to the frame
 * fields its Ok writes; each such Ok saves the frame at once. The screen's Ok button then
 * recomputes all eleven unit factors and saves units, decimals and loads on a background thread.
 * It also copies the units and decimals into shared preferences and closes the screen.
 */
package com.evbedor.aframelite.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.evbedor.aframelite.AframeApp;
import com.evbedor.aframelite.FrameSettingAdapter;
import com.evbedor.aframelite.Load;
import com.evbedor.aframelite.R;
import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.util.ActivitiesBridge;
import com.evbedor.aframelite.util.FrameFunction;

import java.lang.reflect.Field;

/**
 * Screen for editing the current frame's properties and its display units and decimal places. Each
 * row opens a dialog whose Ok saves the frame's name, description and sections at once; the Cancel
 * button gives the frame back its values from before, in memory and as stored.
 */
public class FrameSetting extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Taken from the application object in onCreate and shared by both button handlers and every
	 * row dialog.
	 */
	private DatabaseManager dbManager;
	private FrameSettingAdapter settingAdapter;
	/**
	 * The same object the rest of the app holds, so every assignment here is seen outside this
	 * screen even before it is saved.
	 */
	private Frame curFrame;

	/**
	 * Snapshot taken when the screen opens; only the Cancel handler reads it.
	 */
	private Frame oldFrame;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame_setting);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dbManager = ((AframeApp) getApplication()).getDB();

		curFrame = ActivitiesBridge.getCurrentFrame();

		settingAdapter = new FrameSettingAdapter(this, curFrame);

		// The clone has to be made here, before any row dialog can change curFrame, so Cancel
		// restores the values the frame had on entry.
		oldFrame = curFrame.getClone();

		// Adapter positions follow the order of these calls, and onItemClick depends on it: rows 1
		// to 3 are text rows, row 5 is the second separator, and rows 6 to 16 are unit rows.
		settingAdapter.addSeperaterItem("Frame Properties");
		for (String strTitle : getResources().getStringArray(
				R.array.frame_setting_titles)) {
			settingAdapter.addItem(strTitle);
		}

		settingAdapter.addSeperaterItem("Units & Precisions");
		for (String unitTitle : getResources().getStringArray(
				R.array.unit_setting_titles)) {
			settingAdapter.addItem(unitTitle);
		}

		ListView lstSetting = (ListView) findViewById(R.id.lstSetting);
		lstSetting.setAdapter(settingAdapter);
		lstSetting.setOnItemClickListener(this);

		Button btnOk = (Button) findViewById(R.id.btnFrameSettingOK);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final ProgressDialog dialog = ProgressDialog.show(
						FrameSetting.this, "Beam Setting",
						"Saving. Please wait...", true);

				Runnable runnable = new Runnable() {

					@Override
					public void run() {

						// Units and decimals are saved first, and then the factors are rebuilt
						// from the chosen unit strings. kX has to be set before the load loop
						// below runs.
						dbManager.updateUnits_Decimals(curFrame);
						
						FrameFunction ff = new FrameFunction(dbManager);
						
						curFrame.kA = ff.getK(curFrame.unitA);
						curFrame.kDeflection = ff.getK(curFrame.unitDeflection);
						curFrame.kE = ff.getK(curFrame.unitE);
						curFrame.kI = ff.getK(curFrame.unitI);
						curFrame.kLoadDistributed = ff.getK(curFrame.unitLoadDistributed);
						curFrame.kLoadMoment = ff.getK(curFrame.unitLoadMoment);
						curFrame.kLoadPoint = ff.getK(curFrame.unitLoadPoint);
						curFrame.kMoment = ff.getK(curFrame.unitMoment);
						curFrame.kReaction = ff.getK(curFrame.unitReaction);
						curFrame.kShear = ff.getK(curFrame.unitShear);
						curFrame.kX = ff.getK(curFrame.unitX);
						// Load offsets are stored multiplied by kX, so they are saved again under
						// the new factor.
						for (Load load : curFrame.loads) {
							dbManager.updateLoad(load);
						}
						
						// Runs on the worker thread, before the screen closes, and writes the
						// units and decimals just saved.
						resetDefaults();

						dialog.dismiss();
						finish();
					}
				};

				// The database writes run off the UI thread while the indeterminate progress
				// dialog is shown.
				new Thread(runnable).start();

			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnFrameSettingCancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// curFrame is shared with the editor, so oldFrame's values are put back on it.
				for (Field field : Frame.class.getFields()) {
					try {
						field.set(curFrame, field.get(oldFrame));
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				// Saving after the copy overwrites whatever the row dialogs have already stored.
				dbManager.updateFrame(curFrame);
				finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.frame_setting, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position,
			long id) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The unit layout is inflated for every row, so spUnit and spDecimal are never null in the
		// Ok handler, even for text rows.
		View layout = inflater.inflate(R.layout.unit_setting, null);

		final EditText textEdit = new EditText(this);
		final Spinner spUnit = (Spinner) layout.findViewById(R.id.spinnerUnit);
		final Spinner spDecimal = (Spinner) layout
				.findViewById(R.id.spinnerDecimal);

		String txt = (String) parent.getAdapter().getItem(position);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		// Positions 6 to 16 are the eleven unit rows. Each one gets a unit spinner and a decimal
		// spinner instead of a text box.
		if (position >= 6 && position <= 16) {

			// For unit setting
			alert.setTitle("Unit: " + txt);
			alert.setView(layout);

			String[] units = null;
			String curUnit = null;
			// This starting value is always replaced, because each case from 6 to 16 assigns
			// curDec.
			int curDec = 2;

			switch (position) {
			case 6:
				// Rows 6 and 7 share the UnitX list, rows 8, 9 and 11 share UnitForce, and rows 10
				// and 13 share UnitMoment, so sibling quantities offer the same choices.
				units = getResources().getStringArray(R.array.UnitX);
				curUnit = curFrame.unitX;
				curDec = curFrame.decX;
				break;
			case 7:
				units = getResources().getStringArray(R.array.UnitX);
				curUnit = curFrame.unitDeflection;
				curDec = curFrame.decDeflection;
				break;
			case 8:
				units = getResources().getStringArray(R.array.UnitForce);
				curUnit = curFrame.unitReaction;
				curDec = curFrame.decReaction;
				break;
			case 9:
				units = getResources().getStringArray(R.array.UnitForce);
				curUnit = curFrame.unitShear;
				curDec = curFrame.decShear;
				break;
			case 10:
				units = getResources().getStringArray(R.array.UnitMoment);
				curUnit = curFrame.unitMoment;
				curDec = curFrame.decMoment;
				break;
			case 11:
				units = getResources().getStringArray(R.array.UnitForce);
				curUnit = curFrame.unitLoadPoint;
				curDec = curFrame.decLoadPoint;
				break;
			case 12:
				units = getResources().getStringArray(R.array.UnitLoadDistributed);
				curUnit = curFrame.unitLoadDistributed;
				curDec = curFrame.decLoadDistributed;
				break;
			case 13:
				units = getResources().getStringArray(R.array.UnitMoment);
				curUnit = curFrame.unitLoadMoment;
				curDec = curFrame.decLoadMoment;
				break;
			case 14:
				units = getResources().getStringArray(R.array.UnitA);
				curUnit = curFrame.unitA;
				curDec = curFrame.decA;
				break;
			case 15:
				units = getResources().getStringArray(R.array.UnitStress);
				curUnit = curFrame.unitE;
				curDec = curFrame.decE;
				break;
			case 16:
				units = getResources().getStringArray(R.array.UnitI);
				curUnit = curFrame.unitI;
				curDec = curFrame.decI;
				break;
			}

			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					R.layout.spinner_item, units);
			spUnit.setAdapter(aa);

			// Selects the entry whose text equals the frame's current unit. If no entry matches,
			// the spinner keeps its default selection.
			for (int i = 0; i < units.length; i++) {
				if (units[i].equals(curUnit)) {
					spUnit.setSelection(i);
					break;
				}
			}

			String[] decimals = getResources().getStringArray(R.array.Decimals);

			ArrayAdapter<String> aaD = new ArrayAdapter<String>(this,
					R.layout.spinner_item, decimals);
			spDecimal.setAdapter(aaD);

			// The stored decimal value is used directly as a spinner index. Ok stores the selected
			// index back, so a frame with decX 3 opens on the fourth Decimals entry.
			spDecimal.setSelection(curDec);

		} else {
			alert.setTitle("Enter " + txt);
			alert.setView(textEdit);
		}

		switch (position) {
		case 1:
			// The hint shows the current value but the box starts empty, so Ok stores whatever is
			// typed.
			textEdit.setHint(curFrame.frameName);
			textEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			break;
		case 2:
			textEdit.setHint(curFrame.frameDescription);
			textEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			break;
		case 3:
			textEdit.setHint(String.valueOf(curFrame.sections));
			textEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			break;
		// Row 4 and the "Units & Precisions" separator (row 5) return before any button is
		// attached, so tapping them shows no dialog.
		case 4:
		case 5:
			return;
		}

		// Declared as final, position lets this listener write the field that matches the tapped
		// row.
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				FrameFunction ff = new FrameFunction(dbManager);
				// All three inputs are read for every row, but only the case for the tapped
				// position uses them.
				String text = textEdit.getText().toString();
				String unit = (String) spUnit.getSelectedItem();
				int dec = spDecimal.getSelectedItemPosition();

				switch (position) {
				case 1:
					curFrame.frameName = text;
					break;
				case 2:
					curFrame.frameDescription = text;
					break;
				case 3:
					try {
						// For example, "12" sets sections to 12. "abc" or an empty box throws, and
						// the frame keeps its old count.
						curFrame.sections = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						// Keep the current number of sections on invalid input
					}
					break;
				case 5:
					curFrame.unitX = unit;
					curFrame.decX = dec;
					// The factor is recomputed together with the unit, so the name and the factor
					// stored for a quantity stay consistent.
					curFrame.kX = ff.getK(unit);
					break;
				case 6:
					curFrame.unitX = unit;
					curFrame.decX = dec;
					curFrame.kX = ff.getK(unit);
					break;
				case 7:
					curFrame.unitDeflection = unit;
					curFrame.decDeflection = dec;
					curFrame.kDeflection = ff.getK(unit);
					break;
				case 8:
					curFrame.unitReaction = unit;
					curFrame.decReaction = dec;
					curFrame.kReaction = ff.getK(unit);
					break;
				case 9:
					curFrame.unitShear = unit;
					curFrame.decShear = dec;
					curFrame.kShear = ff.getK(unit);
					break;
				case 10:
					curFrame.unitMoment = unit;
					curFrame.decMoment = dec;
					curFrame.kMoment = ff.getK(unit);
					break;
				case 11:
					curFrame.unitLoadPoint = unit;
					curFrame.decLoadPoint = dec;
					curFrame.kLoadPoint = ff.getK(unit);
					break;
				case 12:
					curFrame.unitLoadDistributed = unit;
					curFrame.decLoadDistributed = dec;
					curFrame.kLoadDistributed = ff.getK(unit);
					break;
				case 13:
					curFrame.unitLoadMoment = unit;
					curFrame.decLoadMoment = dec;
					curFrame.kLoadMoment = ff.getK(unit);
					break;
				case 14:
					curFrame.unitA = unit;
					curFrame.decA = dec;
					curFrame.kA = ff.getK(unit);
					break;
				case 15:
					curFrame.unitE = unit;
					curFrame.decE = dec;
					curFrame.kE = ff.getK(unit);
					break;
				case 16:
					curFrame.unitI = unit;
					curFrame.decI = dec;
					curFrame.kI = ff.getK(unit);
					break;
				}

				// Each dialog's Ok saves the whole frame at once, not just the field that changed.
				dbManager.updateFrame(curFrame);

				dialog.dismiss();

				ListView lv = (ListView) findViewById(R.id.lstSetting);
				// Rebuilds the visible rows from the adapter, which was given curFrame, so they
				// show the edited values.
				lv.invalidateViews();
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		final AlertDialog dialog = alert.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// SHOW_IMPLICIT asks for the keyboard for the text box once the dialog is visible.
				imm.showSoftInput(textEdit, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		dialog.show();

	}

	/**
	 * Stores each of the eleven unit strings and decimal counts in the private "AframeLite"
	 * preferences, keyed as listed below. commit writes synchronously, which is acceptable here
	 * because the caller is already on the worker thread.
	 */
	private void resetDefaults() {

		SharedPreferences appSettings = getSharedPreferences("AframeLite", MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = appSettings.edit();

		prefEditor.putString("unitA", curFrame.unitA);
		prefEditor.putString("unitDeflection", curFrame.unitDeflection);
		prefEditor.putString("unitE", curFrame.unitE);
		prefEditor.putString("unitI", curFrame.unitI);
		prefEditor.putString("unitLoadDistributed", curFrame.unitLoadDistributed);
		prefEditor.putString("unitLoadMoment", curFrame.unitLoadMoment);
		prefEditor.putString("uinitLoadPoint", curFrame.unitLoadPoint);
		prefEditor.putString("unitMoment", curFrame.unitMoment);
		prefEditor.putString("unitReaction", curFrame.unitReaction);
		prefEditor.putString("unitShear", curFrame.unitShear);
		prefEditor.putString("unitX", curFrame.unitX);

		prefEditor.putInt("decA", curFrame.decA);
		prefEditor.putInt("decDeflection", curFrame.decDeflection);
		prefEditor.putInt("decE", curFrame.decE);
		prefEditor.putInt("decI", curFrame.decI);
		prefEditor.putInt("decLoadDistributed", curFrame.decLoadDistributed);
		prefEditor.putInt("decLoadMoment", curFrame.decLoadMoment);
		prefEditor.putInt("decLoadPoint", curFrame.decLoadPoint);
		prefEditor.putInt("decMoment", curFrame.decMoment);
		prefEditor.putInt("decReaction", curFrame.decReaction);
		prefEditor.putInt("decShear", curFrame.decShear);
		prefEditor.putInt("decX", curFrame.decX);

		prefEditor.commit();
	}

}
