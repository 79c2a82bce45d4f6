/*
 * List adapter for a frame settings screen. Callers append header strings with addSeperaterItem
 * and label strings with addItem, and each row shows its label plus a value taken from curFrame by
 * fixed position. The value lookup depends on position alone, so rows must be added in the order
 * the switch expects. Positions 1 to 4 are name, description, sections and today's date, and
 * positions 6 to 16 are the unit and decimal samples. Two view types let the list recycle header
 * and item views separately, each with its own holder.
 */
package com.evbedor.aframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframelite.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

public class FrameSettingAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPERATOR = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SEPERATOR + 1;

	private final ArrayList<String> mData = new ArrayList<String>();
	/**
	 * Positions in mData that are headers, each recorded as the last index at the time it is
	 * added.
	 */
	private TreeSet<Integer> mSeperaterSet = new TreeSet<Integer>();

	private LayoutInflater mInflater;
	public Context context;
	private Frame curFrame;
	
	public FrameSettingAdapter(Context context, Frame aFrame) {
		
		this.context = context;
		this.curFrame = aFrame;
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData.clear();
		mSeperaterSet.clear();
	}
	
	public void addItem(final String item) {
		mData.add(item);
		notifyDataSetChanged();
	}
	
	public void addSeperaterItem(final String item) {
        mData.add(item);
        // E.g. adding a header to an adapter that already has five entries records index 5.
        mSeperaterSet.add(mData.size() - 1);
        notifyDataSetChanged();
	}
	
	@Override
	public int getItemViewType(int position) {
        return mSeperaterSet.contains(position) ? TYPE_SEPERATOR :  TYPE_ITEM;
	}	
	
	@Override  
    public int getViewTypeCount() {  
        return TYPE_MAX_COUNT;  
    }   

	@Override
	public int getCount() {
        return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;  
        int type = getItemViewType(position);
        if (convertView == null) {  
            holder = new ViewHolder();  
				// Item rows use item1, with a label and a value; headers use item2, with a label
				// and an icon, and their tvValue stays null because only items read it.
				switch (type) {  
			        case TYPE_ITEM:
                        convertView = mInflater.inflate(R.layout.item1, null);  
			            holder.textView = (TextView)convertView.findViewById(R.id.text);  
			            holder.tvValue = (TextView)convertView.findViewById(R.id.textValue); 
			            
			            holder.textView.setBackgroundColor(Color.TRANSPARENT);
			            holder.tvValue.setBackgroundColor(Color.TRANSPARENT);
			            
			            break;  
			        case TYPE_SEPERATOR:  
                        convertView = mInflater.inflate(R.layout.item2, null);  

                        holder.textView = (TextView)convertView.findViewById(R.id.textSeperator);
                        holder.imgV = (ImageView)convertView.findViewById(R.id.imgV);
			            
			            break;  
	            }
          	convertView.setTag(holder);
        	
        } else {  
            holder = (ViewHolder)convertView.getTag();  
        }  

        // Label text comes from mData for both types; only the value column and the icon depend on
        // the frame or position.
        holder.textView.setText(mData.get(position));  
        
	  	// Items get a value by position below; headers get an icon, the beam icon at position 0
	  	// and the unit icon at any other position.
	  	if (type == TYPE_ITEM) {		        		        				        		
	  		switch (position){
	  			case 1:// name
	  				holder.tvValue.setText(curFrame.frameName);
	  				break;
	  			case 2:// description
	  				holder.tvValue.setText(curFrame.frameDescription);
	  				break;
	  			case 3:// sections
	  				holder.tvValue.setText(String.valueOf(curFrame.sections));
	  				break;
	  			// Shows today's date in the default locale's date style, not a date stored on the
	  			// frame.
	  			case 4:// current date
	  				String currentDateTimeString = DateFormat.getDateInstance().format(new Date());	
	  				holder.tvValue.setText(currentDateTimeString);
	  				break;	
	  			// Each unit row formats zero as a sample: decX sets the decimal places and unitX
	  			// is appended, e.g. decX 2 with unit m gives %.2f m and prints 0.00 m.
	  			case 6:// x
	  				String formatX = "%." + curFrame.decX + "f "
	  						+ curFrame.unitX;
	  				holder.tvValue.setText(String
	  						.format(formatX, 0f));
	  				break;
	  			case 7:// deflection
	  				String formatDeflection = "%."
	  						+ curFrame.decDeflection + "f "
	  						+ curFrame.unitDeflection;
	  				holder.tvValue.setText(String.format(
	  						formatDeflection, 0f));
	  				break;
	  			case 8:// reaction
	  				String formatReaction = "%."
	  						+ curFrame.decReaction + "f "
	  						+ curFrame.unitReaction;
	  				holder.tvValue.setText(String.format(
	  						formatReaction, 0f));
	  				break;
	  			case 9:// shear
	  				String formatShear = "%." + curFrame.decShear
	  						+ "f " + curFrame.unitShear;
	  				holder.tvValue.setText(String.format(
	  						formatShear, 0f));
	  				break;
	  			case 10:// moment
	  				String formatMoment = "%." + curFrame.decMoment
	  						+ "f " + curFrame.unitMoment;
	  				holder.tvValue.setText(String.format(
	  						formatMoment, 0f));
	  				break;
	  			case 11:// load point
	  				String formatLoadPoint = "%."
	  						+ curFrame.decLoadPoint + "f "
	  						+ curFrame.unitLoadPoint;
	  				holder.tvValue.setText(String.format(
	  						formatLoadPoint, 0f));
	  				break;
	  			case 12:// load distributed
	  				String formatLoadDis = "%."
	  						+ curFrame.decLoadDistributed + "f "
	  						+ curFrame.unitLoadDistributed;
	  				holder.tvValue.setText(String.format(
	  						formatLoadDis, 0f));
	  				break;
	  			case 13:// load moment
	  				String formatLoadMoment = "%."
	  						+ curFrame.decLoadMoment + "f "
	  						+ curFrame.unitLoadMoment;
	  				holder.tvValue.setText(String.format(
	  						formatLoadMoment, 0f));
	  				break;
	  			case 14:// A
	  				String formatA = "%." + curFrame.decA
	  						+ "f " + curFrame.unitA;
	  				holder.tvValue.setText(String.format(formatA, 0f));
	  				break;
	  			case 15:// E
	  				String formatE = "%." + curFrame.decE
	  						+ "f " + curFrame.unitE;
	  				holder.tvValue.setText(String.format(formatE, 0f));
	  				break;
	  			case 16:// I
	  				String formatI = "%." + curFrame.decI
	  						+ "f " + curFrame.unitI;
	  				holder.tvValue.setText(String.format(formatI, 0f));
	  				break;
	  	
	  		}
        	
        }
        else {
        	// with imageIcon
        	if (position == 0)
        		holder.imgV.setImageResource(R.drawable.beam_tag);
        	else
        		holder.imgV.setImageResource(R.drawable.unit);
        	
       	
        }

        return convertView;  
	}

	
	/**
	 * Shared holder for both layouts; tvValue is filled only for items and imgV only for headers.
	 */
	public static class ViewHolder {
		public TextView textView, tvValue;  
		public ImageView imgV;
	}
}
