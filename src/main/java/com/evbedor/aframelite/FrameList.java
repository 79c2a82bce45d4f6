package com.evbedor.aframelite;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class FrameList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame_list);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.frame_list, menu);
		// Returning true lets the system show the inflated frame_list menu.
		return true;
	}

}
