package com.evbedor.aframe;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.evbedor.aframelite.R;

public class FrameList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame_list);
	}

	/**
	 * Returning true is what makes the inflated frame_list menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.frame_list, menu);
		return true;
	}

}
