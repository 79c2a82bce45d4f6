/*
 * List adapter that shows each Frame of a supplied list as a row with its name, creation time and
 * a FrameView drawing. The adapter holds the list by reference, so changes to it appear after the
 * next notifyDataSetChanged. getView reuses recycled rows through the tagged ViewHolder, then
 * points the row's FrameView at the frame and database before asking it to redraw.
 */
package com.evbedor.aframe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.view.FrameView;
import com.evbedor.aframelite.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FrameListAdapter extends BaseAdapter {
	public DatabaseManager db;
	private final ArrayList<Frame> frameList;
	private final Context context;
		
	public FrameListAdapter(DatabaseManager db, Context context, ArrayList<Frame> frameList) {
		super();
		
		this.db = db;
		this.context = context;
		this.frameList = frameList;
	}
	
	@Override
	public int getCount() {
		return this.frameList.size();
	}

	@Override
	public Object getItem(int item) {		
		return this.frameList.get(item);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		 if (convertView == null) {
			 LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 convertView = mInflater.inflate(R.layout.activity_frame_list, null);
			 holder = new ViewHolder();
			 holder.txtName = (TextView) convertView.findViewById(R.id.frameName);
			 holder.txtDate = (TextView) convertView.findViewById(R.id.createdDate);
			 holder.frameView = (FrameView) convertView.findViewById(R.id.frameView); 
			
			 convertView.setTag(holder);
		 }
		 else 
			 holder = (ViewHolder) convertView.getTag();
		 
		 // Only a non-empty name is written; frameName must be non-null, or length() throws.
		 if (frameList.get(position).frameName.length() > 0)
				holder.txtName.setText(frameList.get(position).frameName);
		 
		 // The FrameView gets the frame, dimension drawing turned off and the database; invalidate
		 // then schedules a redraw with those settings.
		 holder.frameView.setCurFrame(frameList.get(position));
		 holder.frameView.setDrawDimension(false);
		 holder.frameView.setDb(db);		 
		 holder.frameView.invalidate();
		 
		 // A fixed US-locale pattern keeps digits and layout the same on every device locale;
		 // createdDate must be non-null for format to succeed.
		 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		String dateStr = df.format(frameList.get(position).createdDate);
		holder.txtDate.setText(dateStr); 
		
		return convertView;
	}
	
	static class ViewHolder {
		FrameView frameView;		
		TextView txtName, txtDate;
	}

}
