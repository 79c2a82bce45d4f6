/*
 * Application subclass that holds two process-wide values, a DatabaseManager and a list of
 * FrameData, through plain getters and setters; both stay null until set.
 */
package com.evbedor.aframe;

import android.app.Application;

import com.evbedor.aframe.data.DatabaseManager;

import java.util.ArrayList;

public class AframeApp extends Application {

	private DatabaseManager db;

	private ArrayList<FrameData> data; 
	
	public DatabaseManager getDB() {
		return db;
	}
	
	public void setDB(DatabaseManager aDb) {
		db = aDb;
	}
	
	public ArrayList<FrameData> getData() {
		return data;
	}
	
	public void setData(ArrayList<FrameData> aData) {
		data = aData;
	}
	
}
