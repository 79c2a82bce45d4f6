/*
 * Application subclass that keeps one list of FrameData and one DatabaseManager for the app's
 * lifetime. Both stay null until their setters run, and each getter returns the object last set.
 */
package com.evbedor.aframelite;

import android.app.Application;

import com.evbedor.aframelite.data.DatabaseManager;

import java.util.ArrayList;

public class AframeApp extends Application { 
	private ArrayList<FrameData> data; 
    private DatabaseManager db;
    
    public DatabaseManager getDB(){
    	return db;
    }
    
    public void setDB(DatabaseManager _db){
    	db=_db;
    }
    
	public ArrayList<FrameData> getData() {
		return data;
	}

	public void setData(ArrayList<FrameData> aData) {
		this.data = aData;
	}
	
}
