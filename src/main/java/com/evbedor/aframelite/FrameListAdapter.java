/*
 * Binds a list of frames to rows that each show the frame's name, a drawing of the frame and its
 * creation date. Each row's FrameView is given the frame, told to skip dimensions and handed the
 * shared database, then invalidated so it redraws.
 */
package com.evbedor.aframelite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.view.FrameView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FrameListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<Frame> frameList;
	public DatabaseManager db; 
	
	public FrameListAdapter(DatabaseManager _db, Context context, ArrayList<Frame> _frames) {
		db =_db; 
		this.context = context;
		this.frameList = _frames;
	}
	

	@Override
	public int getCount() {
		return frameList.size();
	}

	@Override
	public Object getItem(int position) {
		return frameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the three child views so a recycled row skips findViewById.
	 */
	static class ViewHolder{
		TextView txtName;
		FrameView frameView;
		TextView  txtDate;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	

		ViewHolder holder = null;
		//1. Inflate the layout
		  if (convertView == null) 
		  { 
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // Each row inflates the activity_frame_list layout, which must contain the frameName,
		    // createdDate and frameView ids.
		    convertView = inflater.inflate(R.layout.activity_frame_list, null);
		    holder =new ViewHolder(); 
		  
		    holder.txtName = (TextView) convertView.findViewById(R.id.frameName);
		    holder.txtDate= (TextView) convertView.findViewById(R.id.createdDate);
		    holder.frameView = (FrameView) convertView.findViewById(R.id.frameView);
		    
		    convertView.setTag(holder);		    
		  }else
		      holder = (ViewHolder) convertView.getTag();
		  
		  //2. Set view with layout
		  if (frameList.get(position).frameName.length()>0){
			  // Only non-empty names are written, so for an empty name the row keeps whatever text
			  // its view already had.
			  holder.txtName.setText(frameList.get(position).frameName);
		  }
		  		  
		  // The frame, drawing mode and database are all set before invalidate, so the redraw it
		  // schedules uses this row's frame.
		  holder.frameView.setCurFrame(frameList.get(position));
		  holder.frameView.setDrawDimension(false); // no dim
		  holder.frameView.setDb(db);
		  holder.frameView.invalidate();
		  
		  // Locale.US keeps the digits and separators of the fixed yyyy-MM-dd HH:mm:ss pattern
		  // independent of the device locale.
		  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		  String  formattedDate = df.format( frameList.get(position).createdDate );
		  holder.txtDate.setText(formattedDate);
		  
		return convertView;
	}
	
}
