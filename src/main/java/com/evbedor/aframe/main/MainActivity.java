/*
 * Lists the saved frames and prepares the shared state the other screens use. onCreate gets the
 * DatabaseManager singleton, hands it the "Aframe" preferences, seeds first-run preferences, units
 * and templates, and stores the manager in AframeApp for other activities to fetch. The frame list
 * is rebuilt from a database cursor on create and on every resume, keeping the scroll position
 * across the rebuild. A list click passes the chosen Frame through ActivitiesBridge to
 * FrameEditActivity. The options menu either adds a frame from a chosen unit template or opens the
 * template screen.
 */
package com.evbedor.aframe.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.evbedor.aframe.AframeApp;
import com.evbedor.aframe.FrameListAdapter;
import com.evbedor.aframe.Template;
import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.edit.FrameEditActivity;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.template.TemplateActivity;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframelite.R;

import java.util.ArrayList;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener{

	/**
	 * Replaced by a new list on each refreshFrameList, and handed to that call's adapter.
	 */
	private ArrayList<Frame> frameList;
	private DatabaseManager dbManager;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_main);

		// Application Preference
		dbManager = DatabaseManager.getInstance(getApplicationContext());
		// appSettings must be set before the manager receives it and before setPreferences reads
		// and writes it.
		appSettings = getSharedPreferences(AppSettings, MODE_PRIVATE);
		dbManager.appSettings = appSettings;
		// Runs on every create, but each of its writes is guarded by a check, so later launches
		// change nothing already present.
		setPreferences();

		// Application and database
		AframeApp aframeApp = (AframeApp) getApplication();
		aframeApp.setDB(dbManager);

		// onResume always follows onCreate, so on first start the list is built twice.
		refreshFrameList();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each refresh installs a new adapter, which would send the list back to the top. The
		// state is saved before the rebuild and applied after it.
		final ListView frameLV = ((ListView) findViewById(R.id.frameListView));
		// Save the ListView state (= includes scroll position) as a Parcelable
		Parcelable state = frameLV.onSaveInstanceState();
		refreshFrameList();
		// Restore previous state (including selected item index and scroll position)
		frameLV.onRestoreInstanceState(state);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void refreshFrameList() {

		dbManager.getAllFrames().close();
		frameList = new ArrayList<Frame>();

		// Each row becomes one Frame built from the cursor's current position, and the cursor is
		// closed once all rows are read.
		Cursor c = dbManager.getAllFrames();

		while (c.moveToNext()) {
			frameList.add(new Frame(c, this));
		}
		c.close();

		// A new adapter on every call, and the click listener is set again each time.
		FrameListAdapter frameAdapter = new FrameListAdapter(dbManager, this, frameList);

		ListView frameLV = ((ListView) findViewById(R.id.frameListView));
		frameLV.setAdapter(frameAdapter);
		frameLV.setOnItemClickListener(this);

	}

	private SharedPreferences appSettings;
	/**
	 * FrameSetting passes the same file name to getSharedPreferences, so both screens read and
	 * write one settings file.
	 */
	private static final String AppSettings = "Aframe";

	private void setPreferences() {

		// When framePrefix is absent, the whole default set below is written, including
		// framePrefix itself, so this block runs once per settings file.
		String framePrefix = appSettings.getString("framePrefix", null);

		// SET UP PREFERENCE
		if (framePrefix == null) {

			// SETUP PREFERENCE
			SharedPreferences.Editor prefEditor = appSettings.edit();

			// Calculation options
			prefEditor.putString("framePrefix", "F");
			prefEditor.putInt("nextFrameNo", 1);
			prefEditor.putInt("sections", 10);

			prefEditor.putString("unitMoment", "kN-m");
			prefEditor.putString("unitDeflection", "m");
			prefEditor.putString("unitLoadDistributed", "kN/m");
			prefEditor.putString("unitA", "m²");
			prefEditor.putString("unitE", "GPa");
			prefEditor.putString("unitI", "m⁴");
			prefEditor.putString("unitLoadMoment", "kN-m");
			// Spelled uinitLoadPoint, the same key FrameSetting.resetDefaults writes.
			prefEditor.putString("uinitLoadPoint", "kN");
			prefEditor.putString("unitReaction", "kN");
			prefEditor.putString("unitShear", "kN");
			prefEditor.putString("unitX", "m");

			// A decimals value is a position in the Decimals spinner list, and 2 is the default
			// for every quantity.
			prefEditor.putInt("decMoment", 2);
			prefEditor.putInt("decDeflection", 2);
			prefEditor.putInt("decLoadDistributed", 2);
			prefEditor.putInt("decA", 2);
			prefEditor.putInt("decE", 2);
			prefEditor.putInt("decI", 2);
			prefEditor.putInt("decLoadMoment", 2);
			prefEditor.putInt("decLoadPoint", 2);
			prefEditor.putInt("decReaction", 2);
			prefEditor.putInt("decShear", 2);
			prefEditor.putInt("decX", 2);

			// Email options
			prefEditor.putString("MailCc", "");
			prefEditor.putString("MailMessage", "Here's the result.");
			prefEditor.putString("MailSUbject", "Beam calculation");
			prefEditor.putString("MailTo", "");

			// Layout option
			prefEditor.putString("LabelNote1", "Note1");
			prefEditor.putString("LabelNote2", "Note2");

			prefEditor.putString("TextNote1", "Detail note1");
			prefEditor.putString("TextNote2", "Detail note2");

			prefEditor.commit();

		}// if

		// Keys are checked one at a time, so a settings file that already has framePrefix still
		// gains missing keys and keeps its existing values. The editor is reused, and each commit
		// writes whatever was put since the last one.
		SharedPreferences.Editor prefEditor = appSettings.edit();

		if (!appSettings.contains("node_increment")) {
			prefEditor.putInt("node_increment", 1);
			prefEditor.commit();
		}

		if (!appSettings.contains("x_increment")) {
			prefEditor.putFloat("x_increment", 1f);
			prefEditor.commit();
		}

		if (!appSettings.contains("y_increment")) {
			prefEditor.putFloat("y_increment", 1f);
			prefEditor.commit();
		}

		if (!appSettings.contains("member_increment")) {
			prefEditor.putInt("member_increment", 1);
			prefEditor.commit();
		}

		if (!appSettings.contains("from_noce_increment")) {
			prefEditor.putInt("from_noce_increment", 1);
			prefEditor.commit();
		}
		if (!appSettings.contains("to_noce_increment")) {
			prefEditor.putInt("to_noce_increment", 1);
			prefEditor.commit();
		}

		// Only the SI group is counted. When it is empty, both SI and US units are added, so the
		// table is seeded once.
		Cursor unitSI = dbManager.getUnitGroup("SI");
		if (unitSI.getCount() <= 0) {

			// Each call gives the group, the unit name, the category, the category's base unit and
			// a factor. In these rows the factor is how many base units one unit equals: for
			// example, 1 in = 1/12 ft ≈ 0.0833.
			dbManager.addNewUnit("SI", "m", "Distance", "m", 1f);
			dbManager.addNewUnit("SI", "mm", "Distance", "m", 0.001f);
			dbManager.addNewUnit("SI", "cm", "Distance", "m", 0.01f);

			dbManager.addNewUnit("US", "ft", "Distance", "ft", 1f);
			dbManager.addNewUnit("US", "in", "Distance", "ft", 0.0833333333f);

			// kg and ton are treated as forces here: 1 kg counts as 0.01 kN and 1 ton as 10 kN.
			dbManager.addNewUnit("SI", "kg", "Force", "kN", 0.01f);
			dbManager.addNewUnit("SI", "ton", "Force", "kN", 10f);
			dbManager.addNewUnit("SI", "N", "Force", "kN", 0.001f);
			dbManager.addNewUnit("SI", "kN", "Force", "kN", 1f);

			dbManager.addNewUnit("US", "lb", "Force", "lb", 1f);
			dbManager.addNewUnit("US", "kip", "Force", "lb", 1000f);

			dbManager.addNewUnit("SI", "kg/m", "Distributed Load", "kN/m", 0.01f);
			dbManager.addNewUnit("SI", "ton/m", "Distributed Load", "kN/m", 10f);
			dbManager.addNewUnit("SI", "kN/m", "Distributed Load", "kN/m", 1f);
			// 1 lb per inch over the 12 inches of a foot gives 12 lb/ft.
			dbManager.addNewUnit("US", "lb/in", "Distributed Load", "lb/ft", 12f);
			dbManager.addNewUnit("US", "lb/ft", "Distributed Load", "lb/ft", 1f);
			dbManager.addNewUnit("US", "kip/ft", "Distributed Load", "lb/ft", 1000f);

			dbManager.addNewUnit("SI", "kg-m", "Moment", "kN-m", 0.01f);
			dbManager.addNewUnit("SI", "ton-m", "Moment", "kN-m", 10f);
			dbManager.addNewUnit("SI", "N-m", "Moment", "kN-m", 0.001f);
			dbManager.addNewUnit("SI", "kN-m", "Moment", "kN-m", 1f);

			dbManager.addNewUnit("US", "lb-in", "Moment", "lb-ft", 0.0833333333f);
			// 1 kip-in = 1000 lb × 1/12 ft ≈ 83.33 lb-ft.
			dbManager.addNewUnit("US", "kip-in", "Moment", "lb-ft", 83.3333333333f);
			dbManager.addNewUnit("US", "lb-ft", "Moment", "lb-ft", 1f);
			dbManager.addNewUnit("US", "kip-ft", "Moment", "lb-ft", 1000f);

			dbManager.addNewUnit("SI", "mm²", "Area", "m²", 0.000001f);
			dbManager.addNewUnit("SI", "cm²", "Area", "m²", 0.0001f);
			dbManager.addNewUnit("SI", "m²", "Area", "m²", 1f);

			// 1 in² = 1/144 ft² ≈ 0.00694 ft².
			dbManager.addNewUnit("US", "in²", "Area", "ft²", 0.00694444444444f);
			dbManager.addNewUnit("US", "ft²", "Area", "ft²", 1f);

			dbManager.addNewUnit("SI", "Pa", "Stress", "kN/m²", 0.001f);
			dbManager.addNewUnit("SI", "kPa", "Stress", "kN/m²", 1f);
			dbManager.addNewUnit("SI", "MPa", "Stress", "kN/m²", 1000f);
			dbManager.addNewUnit("SI", "GPa", "Stress", "kN/m²", 1000000f);
			dbManager.addNewUnit("SI", "kg/cm²", "Stress", "kN/m²", 100f);
			dbManager.addNewUnit("SI", "kg/m²", "Stress", "kN/m²", 0.01f);
			dbManager.addNewUnit("SI", "N/m²", "Stress", "kN/m²", 0.001f);
			dbManager.addNewUnit("SI", "kN/m²", "Stress", "kN/m²", 1f);

			// A square foot holds 144 square inches, so 1 lb/in² = 144 lb/ft², and ksi is 1000
			// times that.
			dbManager.addNewUnit("US", "lb/in²", "Stress", "lb/ft²", 144f);
			dbManager.addNewUnit("US", "lb/ft²", "Stress", "lb/ft²", 1f);
			dbManager.addNewUnit("US", "ksi", "Stress", "lb/ft²", 144000f);
			dbManager.addNewUnit("US", "kip/ft²", "Stress", "lb/ft²", 1000f);
			dbManager.addNewUnit("US", "lb/in²", "Stress", "lb/ft²", 144f);

			// 1 mm⁴ = (10⁻³ m)⁴ = 10⁻¹² m⁴.
			dbManager.addNewUnit("SI", "mm⁴", "Moment of Inertia", "m⁴", 0.000000000001f);
			dbManager.addNewUnit("SI", "cm⁴", "Moment of Inertia", "m⁴", 0.00000001f);
			dbManager.addNewUnit("SI", "m⁴", "Moment of Inertia", "m⁴", 1f);

			// 1 in⁴ = (1/12 ft)⁴ = 1/20736 ≈ 0.0000482 ft⁴.
			dbManager.addNewUnit("US", "in⁴", "Moment of Inertia", "ft⁴", 0.00004822531f);
			dbManager.addNewUnit("US", "ft⁴", "Moment of Inertia", "ft⁴", 1f);

		}// if unitSI.getCount() <= 0

		// Templates are added only when none exist, giving one SI set and one US set.
		ArrayList<Template> temps = dbManager.getTemplates();
		if (temps.size() == 0) {

			Template tempSI = new Template();
			tempSI.tempName = "SI";

			tempSI.tempMoment = "kN-m";
			tempSI.tempI = "cm⁴";
			tempSI.tempDistLoad = "kN/m";
			tempSI.tempForce = "kN";

			tempSI.tempA = "cm²";
			tempSI.tempE = "GPa";
			tempSI.tempX = "m";
			dbManager.addTemplate(tempSI);

			Template tempUS = new Template();
			tempUS.tempName = "US";

			tempUS.tempMoment = "kip-ft";
			tempUS.tempI = "in⁴";
			tempUS.tempDistLoad = "kip/ft";
			tempUS.tempForce = "kip";

			tempUS.tempA = "in²";
			tempUS.tempE = "ksi";
			tempUS.tempX = "ft";
			dbManager.addTemplate(tempUS);
		}// if temps.size() == 0

	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Getting current selected frame
		final Frame curFrame = (Frame) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, FrameEditActivity.class);

		// Set before startActivity so the edit screen finds the frame when it starts; FrameSetting
		// reads it back with ActivitiesBridge.getCurrentFrame.
		ActivitiesBridge.setCurrentFrame(curFrame);
		startActivity(intent);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.menu_add_frame:

			// The default template decides which entry the spinner starts on.
			Template curTemp = dbManager.getDefaultTemplate();

			int n = 0;

			final ArrayList<Template> templates = dbManager.getTemplates();
			ArrayList<String> tempList = new ArrayList<String>();

			for (Template t : templates) {
				// If no template matches the default's tempID, n stays 0 and the first template is
				// preselected.
				if (t.tempID == curTemp.tempID) {
					n = templates.indexOf(t);
				}
				tempList.add(t.tempName);
			}

			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, tempList);

			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			final Spinner spTemplate = new Spinner(this);
			spTemplate.setAdapter(aa);
			spTemplate.setSelection(n);

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Select unit for New Frame");
			alert.setView(spTemplate);

			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The spinner's names were added in the same order as templates, so the
					// selected position indexes the matching Template.
					Template selectedTemp = templates.get(spTemplate.getSelectedItemPosition());
					dbManager.addNewFrame(selectedTemp);
					// Rebuilds the list so the new frame appears at once.
					refreshFrameList();
				}
			});

			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Canceled.
						}
					});

			AlertDialog dDialog = alert.create();
			dDialog.show();

			break;
		case R.id.menu_main_template:

			Intent intent = new Intent(this, TemplateActivity.class);
			startActivity(intent);

			break;

		default:
			// Unhandled items go to the superclass; handled ones break out of the switch and
			// return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	

}
