/*
 * Feeds a ListView with member end forces from a list of strings added in order; rows added
 * through addSeperaterItem are recorded by index and shown as a header with unit labels. Item rows
 * ignore their stored string and show curFrame.members at position minus one, so the list is
 * expected to start with one header followed by one row per member. Each force is divided by the
 * frame's kShear or kMoment and written with 2 decimals. One ViewHolder class serves both layouts
 * and gets only the fields of the layout it was inflated for.
 */
package com.evbedor.aframe;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Element;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.util.FrameFunction;
import com.evbedor.aframelite.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class MemberForceAdapter extends BaseAdapter {

	// local store
	private final ArrayList<String> mData = new ArrayList<String>();
	
	private LayoutInflater mInflater;
	/**
	 * Positions of header rows; each is the index its string got in mData when it was added.
	 */
	private TreeSet<Integer> mSeperaterSet = new TreeSet<Integer>();
	private Frame curFrame;
	private FrameFunction ff;
	public Context context;

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPERATOR = 1;
	/**
	 * Two view types make ListView keep separate recycle pools; getItemViewType only returns 0 or
	 * 1, which stays below this count.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPERATOR + 1;
	
	public MemberForceAdapter(Context context, Frame curFrame) {
		this.context = context;
		this.curFrame = curFrame;
		ff = new FrameFunction(DatabaseManager.getInstance(context));
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSeperaterSet.clear();
		mData.clear();
	}
	
	public void addItem(String item) {
		mData.add(item);
		notifyDataSetChanged();
	}
	
	public void addSeperaterItem(String item) {
		mData.add(item);
		// mData.size()-1 is the index just added, so the first header added to an empty list is
		// position 0.
		mSeperaterSet.add(mData.size()-1);
		notifyDataSetChanged();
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
	
	@Override
	public int getItemViewType(int position) {
		return mSeperaterSet.contains(position)? TYPE_SEPERATOR : TYPE_ITEM;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	/**
	 * Holds the TextViews of either layout; fields of the other layout stay null, which getView
	 * checks to detect a recycled view of the wrong kind.
	 */
	public static class ViewHolder {
        public TextView textView;

        public TextView txtMem;
        public TextView txtAxial1;
        public TextView txtShear1;
    	public TextView txtMoment1;
    	public TextView txtAxial2;
    	public TextView txtShear2;
    	public TextView txtMoment2;
    	
        public TextView hd_axial1;
        public TextView hd_shear1;
        public TextView hd_moment1;
        public TextView hd_axial2;
        public TextView hd_shear2;
        public TextView hd_moment2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
	    int type = getItemViewType(position);
		// A new view gets a fresh holder stored as its tag; a recycled view brings back the holder
		// set when it was inflated.
		if (convertView == null) {
			Typeface.createFromAsset(context.getAssets(), "fonts/SegoeWP.ttf");
			holder = new ViewHolder();
	        switch (type) {
	        case TYPE_ITEM:
	        	convertView = inflateMemberEndForce(holder);
	            break;
	        case TYPE_SEPERATOR:
	            convertView = inflateMemberEndForceHeader(holder);
	            break;
	        }
	        convertView.setTag(holder);
			} else {
			    holder = (ViewHolder) convertView.getTag();
			}
		
		// update the view at this position
		switch (type) {
		case (TYPE_SEPERATOR):
			// If the recycled holder lacks header fields, a header layout is inflated into that
			// same holder and returned in place of the recycled view.
			if (holder.hd_axial1 == null) {
		    	convertView = inflateMemberEndForceHeader(holder);
		    }
		    holder.textView.setText("Member End Forces");
		    holder.hd_axial1.setText("Axial\n(" + curFrame.unitShear + ")");
		    holder.hd_shear1.setText("Shear\n(" + curFrame.unitShear + ")");
		    holder.hd_moment1.setText("Moment\n(" + curFrame.unitMoment + ")");
		    holder.hd_axial2.setText("Axial\n(" + curFrame.unitShear + ")");
		    holder.hd_shear2.setText("Shear\n(" + curFrame.unitShear + ")");
		    holder.hd_moment2.setText("Moment\n(" + curFrame.unitMoment + ")");
			break;
			
		case (TYPE_ITEM):
			if (holder.txtAxial1 == null) {
		    	convertView = inflateMemberEndForce(holder);
		    }
			// Position 0 is taken as the header, so position 1 shows member index 0; positions
			// outside the member list return the view without setting any text.
			int i = position - 1;
			if ((i < 0) || (i >= curFrame.members.size())) {
				break;
			}
			Element mem = curFrame.members.get(i);
		    holder.txtMem.setText(String.valueOf(mem.elementNo));
		    
			// Example: an axialFrom of 12500 with kShear 1000 passes 12.5 to arNumber with 2
			// decimals and the flag set to true.
			holder.txtAxial1.setText(ff.arNumber(mem.axialFrom / curFrame.kShear, 2, true));
			holder.txtShear1.setText(ff.arNumber(mem.shearFrom / curFrame.kShear, 2, true));
			holder.txtMoment1.setText(ff.arNumber(mem.momentFrom / curFrame.kMoment, 2, true));
			holder.txtAxial2.setText(ff.arNumber(mem.axialTo / curFrame.kShear, 2, true));
			holder.txtShear2.setText(ff.arNumber(mem.shearTo / curFrame.kShear, 2, true));
			holder.txtMoment2.setText(ff.arNumber(mem.momentTo / curFrame.kMoment, 2, true));
			break;
		}
		return convertView;
	}
	
	// inflatedView then findViewByID - separator view
    private View inflateMemberEndForceHeader(ViewHolder holder) {
    	// Fills the header fields of the given holder and tags the new view with it, so getView
    	// can read the same holder back later.
    	View convertView = mInflater.inflate(R.layout.member_forces_header, null);
    	holder.textView = (TextView) convertView.findViewById(R.id.txtHeader);
    	holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.title_text_size));
    	holder.hd_axial1 = (TextView) convertView.findViewById(R.id.txtUnitAxial1);
    	holder.hd_shear1 = (TextView) convertView.findViewById(R.id.txtUnitShear1);
    	holder.hd_moment1 = (TextView) convertView.findViewById(R.id.txtUnitMoment1);
    	holder.hd_axial2 = (TextView) convertView.findViewById(R.id.txtUnitAxial2);
    	holder.hd_shear2 = (TextView) convertView.findViewById(R.id.txtUnitShear2);
    	holder.hd_moment2 = (TextView) convertView.findViewById(R.id.txtUnitMoment2);
    	convertView.setTag(holder);
        return convertView;
    }
    
    // inflatedView then findViewByID - item view
    private View inflateMemberEndForce(ViewHolder holder) {
    	// Fills the item fields of the given holder and tags the view with it; the header fields
    	// of that holder are left as they were.
    	View convertView = mInflater.inflate(R.layout.member_force, null);
    	holder.txtMem = (TextView) convertView.findViewById(R.id.txtMem);
    	holder.txtAxial1 = (TextView) convertView.findViewById(R.id.txtAxial1);
    	holder.txtShear1 = (TextView) convertView.findViewById(R.id.txtShear1);
    	holder.txtMoment1 = (TextView) convertView.findViewById(R.id.txtMoment1);
    	holder.txtAxial2 = (TextView) convertView.findViewById(R.id.txtAxial2);
    	holder.txtShear2 = (TextView) convertView.findViewById(R.id.txtShear2);
    	holder.txtMoment2 = (TextView) convertView.findViewById(R.id.txtMoment2);
    	convertView.setTag(holder);
    	return convertView;
    }
}
