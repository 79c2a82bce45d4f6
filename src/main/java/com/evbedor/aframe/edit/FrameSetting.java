/*
 * Shows the settings list for the frame held in ActivitiesBridge and edits that frame in place
 * through dialogs. onCreate fills a FrameSettingAdapter with two separator rows and the titles
 * from two string arrays, then keeps a clone of the frame as it was on entry. Each list click
 * opens an AlertDialog whose OK writes text or spinner values onto the shared curFrame and
 * refreshes the list. The screen's OK button saves the frame and copies its units and decimals
 * into the "Aframe" preferences, while Cancel copies the clone's public fields back so the shared
 * frame loses the dialog edits.
 */
package com.evbedor.aframe.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

import com.evbedor.aframe.AframeApp;
import com.evbedor.aframe.FrameSettingAdapter;
import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframelite.R;

import java.lang.reflect.Field;

/**
 * Settings screen for one frame. Dialog edits go straight onto the current frame, and only the OK
 * button writes them to the database; Cancel gives the frame back its values from before.
 */
public class FrameSetting extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Holds the separator and title rows in the order onCreate adds them, and onItemClick depends
	 * on that order for its position numbers.
	 */
	private FrameSettingAdapter settingAdapter;
	/**
	 * Taken from AframeApp, where MainActivity stores its DatabaseManager at start-up.
	 */
	private DatabaseManager dbManager;

	/**
	 * The same object other screens reach through ActivitiesBridge, so dialog edits are visible
	 * there before anything is saved.
	 */
	private Frame curFrame;
	/**
	 * Snapshot taken once in onCreate before any dialog edit; only the Cancel button reads it.
	 */
	private Frame oldFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_frame_setting);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Database
		AframeApp aframeApp = (AframeApp) getApplication();
		dbManager = aframeApp.getDB();

		// Must already be set when this activity starts; MainActivity sets it on a list click. If
		// it were null, the adapter and getClone below would fail.
		curFrame = ActivitiesBridge.getCurrentFrame();

		settingAdapter = new FrameSettingAdapter(this, curFrame);
		// Taken once, so accepting several dialog edits in a row still leaves Cancel restoring the
		// state on entry.
		oldFrame = curFrame.getClone();
		// onItemClick's position numbers assume frame_setting_titles has four entries and
		// unit_setting_titles eleven. That gives separator 0, titles 1 to 4, separator 5 and unit
		// rows 6 to 16.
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
			public void onClick(View v) {
				// Nothing reaches the database before this point; every dialog edit lives only on
				// curFrame in memory.
				curFrame.saveAll(dbManager);
				Frame.saveFrame(dbManager, curFrame);
				// The saved units and decimals become the defaults of new frames.
				resetDefaults();
				finish();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnFrameSettingCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes without writing to the database. Changes accepted in dialogs are undone
				// on curFrame, which the editor shares, by putting back oldFrame's values.
				for (Field field : Frame.class.getFields()) {
					try {
						// If one field cannot be set, the failure is printed and the loop goes on
						// with the rest.
						field.set(curFrame, field.get(oldFrame));
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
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
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Copied into a final local so the anonymous OK listener can read it.
		final int curPosition = position;

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated on every click, but only the unit branch attaches it to the dialog.
		View layout = inflater.inflate(R.layout.unit_setting, null);

		// Built for every row; the show listener below asks for the keyboard on it even when the
		// unit layout is shown instead.
		final EditText textEdit = new EditText(this);
		final Spinner spUnit = (Spinner) layout.findViewById(R.id.spinnerUnit);
		final Spinner spDecimal = (Spinner) layout
				.findViewById(R.id.spinnerDecimal);

		// The clicked row's text, used only in the dialog title.
		final String txt = (String) parent.getAdapter().getItem(position);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		// Each unit row maps to one unit field and one decimals field of the frame.
		if (position >= 6 && position <= 16) {

			alert.setTitle("Unit: " + txt);
			alert.setView(layout);

			String[] units = null;
			String curUnit = null;
			// Every case below replaces this 2.
			int curDec = 2;
			switch (position) {
			case 6:
				units = getResources().getStringArray(R.array.UnitX);
				curUnit = curFrame.unitX;
				curDec = curFrame.decX;
				break;

			case 7:
				// Deflection offers the same unit list as X.
				units = getResources().getStringArray(R.array.UnitX);
				curUnit = curFrame.unitDeflection;
				curDec = curFrame.decDeflection;
				break;
			case 8:
				// Reactions, shear (9) and point loads (11) all choose from UnitForce.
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
				// Moment (10) and load moment (13) both use UnitMoment.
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
				units = getResources().getStringArray(
						R.array.UnitLoadDistributed);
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

			// Selects the stored unit by exact string match; if it is not in the list, the spinner
			// stays on its first entry.
			for (int i = 0; i < units.length; i++) {
				if (units[i].equals(curUnit)) {
					spUnit.setSelection(i);
					break;
				}
			}// end of for

			String[] decimals = getResources().getStringArray(R.array.Decimals);
			ArrayAdapter<String> aaD = new ArrayAdapter<String>(this,
					R.layout.spinner_item, decimals);
			spDecimal.setAdapter(aaD);
			// The decimals value is a spinner index, not a parsed number. For example, decX = 3
			// selects the fourth entry of Decimals, and OK stores getSelectedItemPosition back the
			// same way.
			spDecimal.setSelection(curDec);
		}// if controls

		// Setup appropriate controls for different options
		else {
			// Every position outside 6 to 16 asks for free text.
			alert.setTitle("Enter " + txt);
			alert.setView(textEdit);
		}

		switch (position) {
		case 1:
			// The current value appears only as a hint and the field starts empty, so OK without
			// typing stores an empty name.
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
		// Row 4 gets no dialog: the method returns before the dialog is built.
		case 4:
			return;
		}// end of switch

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Runs only when OK is pressed, reading the controls built above through the final
				// locals.
				switch (curPosition) {
				case 1:
					curFrame.frameName = textEdit.getText().toString();
					break;

				case 2:
					curFrame.frameDescription = textEdit.getText().toString();
					break;

				case 3:
					// "12" gives 12 sections. "0" fails the float check and returns, which also
					// skips the list refresh. "2.5" passes the float check, but Integer.valueOf
					// throws, so the catch keeps the old count. "abc" throws at Float.valueOf.
					String strSec = textEdit.getText().toString();

					try {
						float fSec = Float.valueOf(strSec);
						if (fSec < 1)
							return;
						else {
							curFrame.sections = Integer.valueOf(strSec);
						}
					} catch (NumberFormatException e) {
						// Keep the current number of sections on invalid input
					}
					break;

				case 6:
					// Stores the unit text itself, and stores the decimals as a spinner position.
					curFrame.unitX = spUnit.getSelectedItem().toString();
					curFrame.decX = spDecimal.getSelectedItemPosition();
					break;
				case 7:
					curFrame.unitDeflection = spUnit.getSelectedItem()
							.toString();
					curFrame.decDeflection = spDecimal.getSelectedItemPosition();
					break;

				case 8:
					curFrame.unitReaction = spUnit.getSelectedItem().toString();
					curFrame.decReaction = spDecimal.getSelectedItemPosition();
					break;

				case 9:
					curFrame.unitShear = spUnit.getSelectedItem().toString();
					curFrame.decShear = spDecimal.getSelectedItemPosition();
					break;
				case 10:
					curFrame.unitMoment = spUnit.getSelectedItem().toString();
					curFrame.decMoment = spDecimal.getSelectedItemPosition();
					break;

				case 11:
					curFrame.unitLoadPoint = spUnit.getSelectedItem()
							.toString();
					curFrame.decLoadPoint = spDecimal.getSelectedItemPosition();
					break;
				case 12:
					curFrame.unitLoadDistributed = spUnit.getSelectedItem()
							.toString();
					curFrame.decLoadDistributed = spDecimal
							.getSelectedItemPosition();
					break;
				case 13:
					curFrame.unitLoadMoment = spUnit.getSelectedItem()
							.toString();
					curFrame.decLoadMoment = spDecimal.getSelectedItemPosition();
					break;
				case 14:
					curFrame.unitA = spUnit.getSelectedItem().toString();
					curFrame.decA = spDecimal.getSelectedItemPosition();
					break;

				case 15:
					curFrame.unitE = spUnit.getSelectedItem().toString();
					curFrame.decE = spDecimal.getSelectedItemPosition();
					break;

				case 16:
					curFrame.unitI = spUnit.getSelectedItem().toString();
					curFrame.decI = spDecimal.getSelectedItemPosition();
					break;

				}// end of switch
				// The rows show the values just set on curFrame.
				settingAdapter.notifyDataSetChanged();
			}// end of onclick
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		AlertDialog dialog = alert.create();
		// Waits until the dialog is on screen before asking for the soft keyboard on textEdit.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) textEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(textEdit, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		dialog.show();
	}// end of onItemClick

	/**
	 * Copies the frame's eleven unit strings and eleven decimal counts into "Aframe", the same
	 * file and keys MainActivity seeds on first run. The load-point unit key is spelled
	 * uinitLoadPoint in both places, and the two spellings must stay equal.
	 */
	private void resetDefaults() {
		SharedPreferences appSettings = getSharedPreferences("Aframe", MODE_PRIVATE);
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

		// commit writes synchronously, so the values are stored before the OK handler calls
		// finish.
		prefEditor.commit();
	}

}
