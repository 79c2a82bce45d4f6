/*
 * Feeds a settings list for one frame in which each row is either a separator drawn with an icon
 * or an item with a label and a value. Labels come from the strings added through addItem and
 * addSeperaterItem. Item values are chosen by absolute position: 1 to 4 show the name,
 * description, section count and today's date, and 6 to 16 show a zero formatted with the frame's
 * decimal count and unit for each quantity. The caller must therefore add rows in that fixed
 * order.
 */
package com.evbedor.aframelite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbedor.aframelite.obj.Frame;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

public class FrameSettingAdapter  extends BaseAdapter{

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPERATOR = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SEPERATOR + 1;
	private final ArrayList<String> mData = new ArrayList<String>();
	/**
	 * Positions in mData that are separators, looked up by getItemViewType.
	 */
	private TreeSet<Integer> mSeperaterSet = new TreeSet<Integer>();
	private LayoutInflater mInflater;
	public Context context;
	private Frame curFrame;

	public FrameSettingAdapter(Context _context,Frame _curFrame) {
		this.context=_context;
		this.curFrame=_curFrame;
		
		mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData.clear();
		mSeperaterSet.clear();
	}
	
	public void addItem(final String item){
		mData.add(item);
		notifyDataSetChanged();		
	}

	public void addSeperaterItem(final String item){
		mData.add(item);
		// Records the index of the item just appended, for example 0 for the first row.
		mSeperaterSet.add(mData.size()-1);
		notifyDataSetChanged();
	}
	
	@Override
    public int getItemViewType(int position) {
		return mSeperaterSet.contains(position) ? TYPE_SEPERATOR : TYPE_ITEM;
	}
	@Override
    public int getViewTypeCount() {
        // Two types stop the list from handing an item2 separator view to an item row, whose
        // holder would then lack tvValue.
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
	
	// ViewHolder class
	public static class ViewHolder {
		public TextView textView;        
        public ImageView imgV ;
        public TextView tvValue;
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {    	
        View _view = convertView;
        ViewHolder holder = null;
        int type = getItemViewType(position);
        if ( _view == null ) {        	        	
        	holder = new ViewHolder();
        	switch (type){
        	// Item rows use item1 with clear backgrounds on both texts; separators use item2 and
        	// have no tvValue.
        	case TYPE_ITEM:
        		_view = mInflater.inflate(R.layout.item1, null);
        		holder.textView=(TextView)_view.findViewById(R.id.text);
        		holder.tvValue= (TextView)_view.findViewById(R.id.textValue);
        		holder.textView.setBackgroundColor(Color.TRANSPARENT);	
        		holder.tvValue.setBackgroundColor(Color.TRANSPARENT);
	        	break;
        	case TYPE_SEPERATOR:
        		_view = mInflater.inflate(R.layout.item2, null);
        		holder.textView = (TextView)_view.findViewById(R.id.textSeperator);
        		holder.imgV =(ImageView)_view.findViewById(R.id.imgV);
	        	break;        		
        	}
        	_view.setTag(holder);
        	
        } else {
            holder = ( ViewHolder )_view.getTag();
        }
        
    	// Both types show their mData string as the label, so only item rows go through the
    	// position switch below.
    	holder.textView.setText(mData.get(position));
    	
        if (type == TYPE_ITEM){    
        	String formatTxt;      
        	    				
			// Values depend on position alone, so inserting a row shifts every later value; an
			// item row at a position with no case, such as one above 16, keeps whatever text its
			// recycled view had.
			switch(position){
				case 1: holder.tvValue.setText(curFrame.frameName);
						break;			
				case 2: holder.tvValue.setText(curFrame.frameDescription);
						break;
				case 3: holder.tvValue.setText(String.valueOf(curFrame.sections));
						break;
				case 4:
						// Get the Time Now...
						String currentDateTimeString = DateFormat.getDateInstance().format(new Date());
						holder.tvValue.setText(currentDateTimeString);
						break;
					
				// info of x, deflection , reaction , shear, moment, loads
				case 6:		formatTxt = "%." + curFrame.decX  + "f" + " " + curFrame.unitX ;
	    						holder.tvValue.setText(String.format(formatTxt, (float)0));
	    						break;
				case 7:		formatTxt = "%." + curFrame.decDeflection  + "f" + " " + curFrame.unitDeflection ;
	    						holder.tvValue.setText(String.format(formatTxt, (float)0));
	    						break;
				case 8:		formatTxt = "%." + curFrame.decReaction  + "f" + " " + curFrame.unitReaction ;
	    						holder.tvValue.setText(String.format(formatTxt, (float)0));
	    						break;
				case 9:		formatTxt = "%." + curFrame.decShear + "f" + " " + curFrame.unitShear;
	    						holder.tvValue.setText(String.format(formatTxt, (float)0));
	    						break;
				case 10:		formatTxt = "%." + curFrame.decMoment + "f" + " " + curFrame.unitMoment ;
								holder.tvValue.setText(String.format(formatTxt, (float)0));
								break;
				case 11:		formatTxt = "%." + curFrame.decLoadPoint + "f" + " " + curFrame.unitLoadPoint;
								holder.tvValue.setText(String.format(formatTxt, (float)0));
								break;
				case 12:		formatTxt = "%." + curFrame.decLoadDistributed + "f" + " " + curFrame.unitLoadDistributed;
								holder.tvValue.setText(String.format(formatTxt, (float)0));
								break;
				case 13:	formatTxt = "%." + curFrame.decLoadMoment + "f" + " " + curFrame.unitLoadMoment;
				holder.tvValue.setText(String.format(formatTxt, (float)0));
				break;
				
				
				case 14:		formatTxt = "%." + curFrame.decA + "f" + " " + curFrame.unitA;
								holder.tvValue.setText(String.format(formatTxt, (float)0));
								break;		
				case 15:		formatTxt = "%." + curFrame.decE + "f" + " " + curFrame.unitE;
								holder.tvValue.setText(String.format(formatTxt, (float)0));
								break;		
				case 16:		formatTxt = "%." + curFrame.decI + "f" + " " + curFrame.unitI;
								holder.tvValue.setText(String.format(formatTxt, (float)0));
								break;	
							
			}
			
        }else{
        	// The first separator shows the beam icon and every later separator shows the unit
        	// icon.
        	if (position ==0){
        		holder.imgV.setImageResource(R.drawable.beam_tag);
        	}else
        		holder.imgV.setImageResource(R.drawable.unit);
        	
        }

        return _view;
    }

	
}
