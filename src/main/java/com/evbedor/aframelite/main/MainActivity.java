/*
 * Shows the user's frames in a list and opens the tapped one in FrameEditActivity. The first
 * launch also fills in default preferences, unit conversion rows and two unit templates. onCreate
 * connects the shared DatabaseManager to the "AframeLite" preference store, seeds the defaults,
 * then builds the list. onResume rebuilds the list while keeping the scroll position. The options
 * menu either adds a frame from a chosen template or opens TemplateActivity. Adding a frame is
 * offered only while the database holds no frames at all.
 */
package com.evbedor.aframelite.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.Toast;

import com.evbedor.aframelite.AframeApp;
import com.evbedor.aframelite.FrameListAdapter;
import com.evbedor.aframelite.R;
import com.evbedor.aframelite.Template;
import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.edit.FrameEditActivity;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.template.TemplateActivity;
import com.evbedor.aframelite.util.ActivitiesBridge;

import java.util.ArrayList;

/**
 * Acts as its own list click listener, so refreshFrameList can re-attach this on each new adapter.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener{
	/**
	 * One shared DatabaseManager from getInstance; it is also handed to the application object in
	 * onCreate.
	 */
	private DatabaseManager dbManager;
	private SharedPreferences appSettings;
	/**
	 * Rebuilt from the database on every refresh; onItemClick reads frames from the adapter, and
	 * the new-frame dialog reads frames from this list.
	 */
	private ArrayList<Frame> frameList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The full-screen flag is set before setContentView, so the first layout is drawn without
		// the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.activity_main);				
		dbManager = DatabaseManager.getInstance(getApplicationContext());
		
		//set up default preferences
		appSettings = getSharedPreferences("AframeLite", Context.MODE_PRIVATE);
		// The store is given to the database manager before setPreferences runs, so the manager
		// holds the same preferences the defaults are written into.
		dbManager.appSettings = appSettings;
		setPreferences();
		((AframeApp)getApplication()).setDB(dbManager);
		// The list is built only after seeding, so it reads a database that already has its
		// default units and templates.
		refreshFrameList();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		ListView frameLV = (ListView) findViewById(R.id.frameListView);
		// The list's scroll state is saved before the adapter is replaced and restored afterwards,
		// so returning from another screen keeps the user's place.
		Parcelable state = frameLV.onSaveInstanceState();
		refreshFrameList();
		frameLV.onRestoreInstanceState(state);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Refresh the list of all frames from database into listview.
	 */
	public void refreshFrameList(){
		dbManager.getAllFrames().close();
		// A fresh list is built each time, so frames deleted elsewhere do not linger from the last
		// refresh.
		frameList = new ArrayList<Frame>();
		Cursor c = dbManager.getAllFrames();
		//list out all frames
		while(c.moveToNext()){
			// Each cursor row becomes one Frame, in the order the query returns them; the cursor
			// is closed once every row is read.
			frameList.add(new Frame(c,this));
		}
		c.close();
		// A new adapter is built over the new list and set on the ListView, replacing the previous
		// one.
		FrameListAdapter frameAdapter = new FrameListAdapter(dbManager,this, frameList);
		ListView frameLV = (ListView) findViewById(R.id.frameListView);
		frameLV.setAdapter(frameAdapter);
		frameLV.setOnItemClickListener(this);			
	}
	
	/**
	 * Set up default preferences values.
	 */
	private void setPreferences(){
		// The missing "framePrefix" key marks a store that was never initialised; the whole block
		// of display defaults is then written and committed once.
		if(appSettings.getString("framePrefix", null)==null){
			//the settings has not been set yet
			SharedPreferences.Editor prefEditor = appSettings.edit();
			// With prefix "F", new frames are named "F" plus a number, for example "F1".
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
			prefEditor.putString("uinitLoadPoint", "kN");
			prefEditor.putString("unitReaction", "kN");
			prefEditor.putString("unitShear", "kN");
			prefEditor.putString("unitX", "m");
			// Each dec value of 2 is paired with the unit key of the same suffix.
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
			prefEditor.putString("MailCc", "");
			prefEditor.putString("MailMessage", "Here's the result.");
			prefEditor.putString("MailSUbject", "Beam calculation");
			prefEditor.putString("MailTo", "");
			prefEditor.putString("LabelNote1", "Note1");
			prefEditor.putString("LabelNote2", "Note2");
			prefEditor.putString("TextNote1", "Detail note1");
			prefEditor.putString("TextNote2", "Detail note2");
			prefEditor.commit();
		}
		//set up default increment values
		SharedPreferences.Editor prefEditor = appSettings.edit();
		if(!appSettings.contains("node_increment")){
			prefEditor.putInt("node_increment", 1);
			prefEditor.commit();
		}
		if(!appSettings.contains("x_increment")){
			prefEditor.putFloat("x_increment", 1f);
			prefEditor.commit();
		}
		if(!appSettings.contains("y_increment")){
			prefEditor.putFloat("y_increment", 1f);
			prefEditor.commit();
		}
		if(!appSettings.contains("member_increment")){
			prefEditor.putInt("member_increment", 1);
			prefEditor.commit();
		}
		if(!appSettings.contains("from_noce_increment")){
			prefEditor.putInt("from_noce_increment", 1);
			prefEditor.commit();
		}
		if(!appSettings.contains("to_noce_increment")){
			prefEditor.putInt("to_noce_increment", 1);
			prefEditor.commit();
		}
		
		//////////////////////////////////////////////////////
		//	add default Unit Group and Unit to Database. 
		//////////////////////////////////////////////////////		
		Cursor unitSI = dbManager.getUnitGroup("SI");
		// Units are seeded only when the "SI" group query returns no rows, so later launches add
		// nothing.
		if(unitSI.getCount()<=0){
			String basic = "m";
			//SI Units
			dbManager.addNewUnit("SI", "m","Distance" ,basic ,1);
			dbManager.addNewUnit("SI", "mm", "Distance",basic,0.001f);
			dbManager.addNewUnit("SI", "cm", "Distance",basic,0.01f);
			//US Units
			basic = "ft";
			dbManager.addNewUnit("US", "ft", "Distance",basic,1);
			// One inch is a twelfth of a foot, so its factor is 1/12 ≈ 0.0833 ft.
			dbManager.addNewUnit("US", "in", "Distance",basic,1/12f);
			
			///////////////////////////////////////////
			//Units of Force
			basic = "kN";
			dbManager.addNewUnit("SI", "kg", "Force", basic, 0.01f);
			dbManager.addNewUnit("SI", "ton", "Force", basic, 10.0f);
			dbManager.addNewUnit("SI", "N", "Force", basic, 0.001f);
			dbManager.addNewUnit("SI", "kN", "Force", basic, 1.0f);
			
			basic = "lb";
			dbManager.addNewUnit("US", "lb", "Force", basic, 1);
			// US force is based on lb, so kip carries 1000 while lb itself carries 1.
			dbManager.addNewUnit("US", "kip", "Force", basic, 1000f);
			///////////////////////////////////////////
			//Units of Distributed Load
			basic = "kN/m";
			dbManager.addNewUnit("SI", "kg/m", "Distributed Load", basic, 0.01f);
			dbManager.addNewUnit("SI", "ton/m", "Distributed Load", basic, 10.0f);
			dbManager.addNewUnit("SI", "kN/m", "Distributed Load", basic, 1.0f);
			
			basic = "lb/ft";
			dbManager.addNewUnit("US", "lb/in", "Distributed Load", basic, 12f);
			dbManager.addNewUnit("US", "lb/ft", "Distributed Load", basic, 1f);
			dbManager.addNewUnit("US", "kip/ft", "Distributed Load", basic, 1000f);
			
			///////////////////////////////////////////
			//Units of Moment
			basic = "kN-m";
			dbManager.addNewUnit("SI", "kg-m", "Moment", basic, 0.01f);
			dbManager.addNewUnit("SI", "ton-m", "Moment", basic, 10.0f);
			dbManager.addNewUnit("SI", "N-m", "Moment", basic, 0.001f);
			dbManager.addNewUnit("SI", "kN-m", "Moment", basic, 1.0f);
			
			basic = "lb-ft";
			dbManager.addNewUnit("US", "lb-in", "Moment", basic, 1/12f);
			// kip-in is 1000 lb times a twelfth of a foot, giving 1000/12 ≈ 83.33 lb-ft.
			dbManager.addNewUnit("US", "kip-in", "Moment", basic, 1000/12f);
			dbManager.addNewUnit("US", "lb-ft", "Moment", basic, 1f);
			dbManager.addNewUnit("US", "kip-ft", "Moment", basic, 1000f);
			
			///////////////////////////////////////////
			//Units for Area
			basic = "m²";
			dbManager.addNewUnit("SI", "mm²", "Area", basic, 0.000001f);
			dbManager.addNewUnit("SI", "cm²", "Area", basic, 0.0001f);
			dbManager.addNewUnit("SI", "m²", "Area", basic, 1.0f);
			
			basic = "ft²";
			// A square inch is (1/12)² of a square foot, so its factor is 1/144.
			dbManager.addNewUnit("US", "in²", "Area", basic, 1f/144);
			dbManager.addNewUnit("US", "ft²", "Area", basic, 1f);
			
			///////////////////////////////////////////
			//Units for Stress
			basic = "kN/m²";
			dbManager.addNewUnit("SI", "Pa", "Stress", basic, 0.001f);
			dbManager.addNewUnit("SI", "kPa", "Stress", basic, 1.0f);
			dbManager.addNewUnit("SI", "MPa", "Stress", basic, 1000.0f);
			// Stress is based on kN/m², which is the same size as kPa. That makes MPa 1000 and GPa
			// 1,000,000.
			dbManager.addNewUnit("SI", "GPa", "Stress", basic, 1000000f);
			dbManager.addNewUnit("SI", "kg/cm²", "Stress", basic, 100.0f);			
			dbManager.addNewUnit("SI", "kg/m²", "Stress", basic, 0.01f);
			dbManager.addNewUnit("SI", "N/m²", "Stress", basic, 0.001f);
			dbManager.addNewUnit("SI", "kN/m²", "Stress", basic, 1.0f);
			
			basic = "lb/ft²";
			dbManager.addNewUnit("US", "lb/in²", "Stress", basic, 144f);
			dbManager.addNewUnit("US", "lb/ft²", "Stress", basic, 1f);
			dbManager.addNewUnit("US", "ksi", "Stress", basic, 144000f);
			dbManager.addNewUnit("US", "kip/ft²", "Stress", basic, 1000f);
			dbManager.addNewUnit("US", "lb/in²", "Stress", basic, 144f);
			
			///////////////////////////////////////////
			
			//Units for Moment of Inertia
			basic = "m⁴";
			dbManager.addNewUnit("SI", "mm⁴", "Moment of Inertia", basic, 0.000000000001f);
			dbManager.addNewUnit("SI", "cm⁴", "Moment of Inertia", basic, 0.00000001f);
			dbManager.addNewUnit("SI", "m⁴", "Moment of Inertia", basic, 1.0f);
			
			basic = "ft⁴";
			// One in⁴ is (1/12)⁴ = 1/20736 ≈ 4.8225e-05 ft⁴.
			dbManager.addNewUnit("US", "in⁴", "Moment of Inertia", basic, 4.822531e-05f);
			dbManager.addNewUnit("US", "ft⁴", "Moment of Inertia", basic, 1f);
			
		}
		
		//////////////////////////////////////////////////////
		//	END add default Unit Group and Unit to Database.  
		//////////////////////////////////////////////////////
		
		//////////////////////////////////////////////////////
		// add default template
		//////////////////////////////////////////////////////
		ArrayList<Template> temps = dbManager.getTemplates();
		// Both templates are added only when no template exists, so a user who keeps any template
		// of their own never gets these back.
		if(temps.size()==0){
			// Each template pairs one unit name per quantity, and every name matches a unit seeded
			// above.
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
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The frame is taken from the adapter at the tapped position, which matches frameList
		// order.
		Frame curFrame = (Frame)parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, FrameEditActivity.class);
		// The chosen frame is handed over through ActivitiesBridge rather than the intent, and it
		// must be set before the edit screen starts.
		ActivitiesBridge.setCurrentFrame(curFrame);	
		startActivity(intent);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case R.id.menu_add_frame:
				//check for number of frames
				Cursor frames = dbManager.getAllFrames();
				// A frame can be added only when the database currently holds none; otherwise a
				// toast is shown instead.
				if(frames.getCount()<1){
					//add new frame
					final Template curTemp = dbManager.getDefaultTemplate();
					ArrayList<Template> templates = dbManager.getTemplates();
					// n ends as the index of the default template, so the spinner opens on it. For
					// example, with templates [SI, US] and US as default, n is 1. If no ID
					// matches, n stays 0.
					int n = 0;
					final ArrayList<String> tempList = new ArrayList<>();
					for(Template t: templates){
						if(t.tempID == curTemp.tempID){
							n = templates.indexOf(t);
						}
						// Names are added in the same order as templates, so a spinner position
						// indexes straight into templates1.
						tempList.add(t.tempName);
					}
					ArrayAdapter<String> aa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,
							tempList);
					aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					
					final Spinner spTemplate = new Spinner(this);
					spTemplate.setAdapter(aa);			
					spTemplate.setSelection(n);
					final ArrayList<Template> templates1 = templates;
					final DialogInterface.OnClickListener dListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// The template under the spinner's current selection is used, not
							// necessarily the default one.
							Template temp = templates1.get(spTemplate.getSelectedItemPosition());
							Cursor c = dbManager.getAllFrames();
							String frameName, frameDesc;
							SharedPreferences appSettings = getSharedPreferences("AframeLite", Context.MODE_PRIVATE);
							if(c.moveToFirst()){
								// If a frame row exists, the name number is its _id plus one. With
								// prefix "F" and _id 3, the name is "F4"; with no rows the name is
								// "F1".
								int nextFrameNo = c.getInt(c.getColumnIndex("_id"))+1;
								frameName = appSettings.getString("framePrefix", "F") + nextFrameNo;
								frameDesc = "Frame No. "+frameName;
								dbManager.addFrame(frameName,frameDesc, temp);
							}else{
                                frameName = appSettings.getString("framePrefix", "F") + 1;
                                frameDesc = "Frame No. "+frameName;
                                dbManager.addFrame(frameName,frameDesc,temp);

							}
							// The list is rebuilt before it is read, so frameList includes the
							// frame just added.
							refreshFrameList();	
							// The first entry of the refreshed list is opened. Since the dialog is
							// reached only when no frames existed, that entry is the newly added
							// frame.
							Frame curFrame = frameList.get(0);
							Intent intent = new Intent(MainActivity.this, FrameEditActivity.class);
							ActivitiesBridge.setCurrentFrame(curFrame);	
							startActivity(intent);
						}
					};
					
					DialogInterface.OnClickListener dClose = new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Cancel only closes the dialog; no frame is added.
							dialogInterface.dismiss();							
						}
					};				
		                AlertDialog.Builder alert = new AlertDialog.Builder(this);
		                alert.setTitle("Select unit for New Frame");
		                alert.setView(spTemplate);
		                alert.setPositiveButton("OK", dListener);
		                alert.setNegativeButton("Cancel", dClose);
					// The spinner is the dialog's only content, so the choice is read from it when
					// OK is pressed.
					alert.create().show();			
				}else{
					Toast.makeText(MainActivity.this, "This is a demo version.\nTo create more Frames please get full version.", Toast.LENGTH_LONG).show();
				}
				return true;
			case R.id.menu_main_template:
				Intent intent = new Intent(this,TemplateActivity.class);
				startActivity(intent);
				return true;
		}
		// Menu items not handled above fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
